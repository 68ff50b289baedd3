/*
 * Mutable group node of the salary summary model: key, caption, style, show flag and the item sum
 * models under it. The item list starts as an empty ArrayList, so adding works without setup. The
 * setter replaces that list by reference, and passing null there makes later adds throw
 * NullPointerException. show is a Boolean and stays null until set.
 */
package kd.swc.hspp.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 薪资汇总：一个分组
 */
public class SalarySlipDataGroupModel {

    private String key;

    /**
     * 分组名称
     */
    private String caption;

    /**
     * 样式
     */
    private SalarySlipDataStyleModel styleModel;

    /**
     * 是否展示
     */
    private Boolean show;

    /**
     * 分组下的项目
     */
    private List<SalarySlipDataItemSumModel> salarySlipDataItemSumModelList = new ArrayList<>(16);

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public SalarySlipDataStyleModel getStyleModel() {
        return styleModel;
    }

    public void setStyleModel(SalarySlipDataStyleModel styleModel) {
        this.styleModel = styleModel;
    }

    public Boolean getShow() {
        return show;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }

    public List<SalarySlipDataItemSumModel> getSalarySlipDataItemSumModelList() {
        return salarySlipDataItemSumModelList;
    }

    public void setSalarySlipDataItemSumModelList(List<SalarySlipDataItemSumModel> salarySlipDataItemSumModelList) {
        this.salarySlipDataItemSumModelList = salarySlipDataItemSumModelList;
    }

    /**
     * Appends in call order, which is the order in which the group keeps its items.
     */
    public void addSalarySlipDataItemSumModelList(SalarySlipDataItemSumModel itemSumModel) {
        salarySlipDataItemSumModelList.add(itemSumModel);
    }
}
