/*
 * One month row under an item in the salary summary model. caption holds the month, show is set by
 * BuildDataEnum.isShow, and showValueList receives one display string for each BuildDataEnum.exec
 * call. The list starts empty, so exec can append to it at once, and the setter swaps the
 * reference.
 */
package kd.swc.hspp.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 薪资汇总：项目一个月的行
 */
public class SalarySlipDataItemModel {

    private String key;

    /**
     * 月份 yyyy.MM
     */
    private String caption;

    /**
     * 是否展示
     */
    private Boolean show;

    /**
     * 展示的值
     */
    private List<String> showValueList = new ArrayList<>(4);

    /**
     * 样式
     */
    private SalarySlipDataStyleModel styleModel;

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

    /**
     * Null until isShow or setShow runs.
     */
    public Boolean getShow() {
        return show;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }

    public List<String> getShowValueList() {
        return showValueList;
    }

    public void setShowValueList(List<String> showValueList) {
        this.showValueList = showValueList;
    }

    public SalarySlipDataStyleModel getStyleModel() {
        return styleModel;
    }

    public void setStyleModel(SalarySlipDataStyleModel styleModel) {
        this.styleModel = styleModel;
    }
}
