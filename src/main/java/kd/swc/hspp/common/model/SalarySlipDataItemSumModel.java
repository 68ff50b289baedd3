/*
 * Mutable item node of the salary summary model: caption, empty and zero display flags, show flag,
 * style, a per-currency running total, the shown totals and the month rows. BuildDataEnum.AMOUNT
 * adds each non-empty month amount into currencyAmountMap by currency id. Month rows are appended
 * through addSalarySlipDataItemModelList. All three collections start empty, so adding to them
 * works without setup.
 */
package kd.swc.hspp.common.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 薪资汇总：一个项目及其各币种合计
 */
public class SalarySlipDataItemSumModel {

    private String key;

    /**
     * 项目名称
     */
    private String caption;

    /**
     * 值为空时是否展示
     */
    private boolean emptyDisplay;

    /**
     * 值为零时是否展示
     */
    private boolean zeroDisplay;

    /**
     * 是否展示
     */
    private Boolean show;

    /**
     * 样式
     */
    private SalarySlipDataStyleModel styleModel;

    /**
     * 各币种的合计
     */
    private Map<Long, BigDecimal> currencyAmountMap = new LinkedHashMap<>(4);

    /**
     * 展示的合计
     */
    private List<String> showValueList = new ArrayList<>(4);

    /**
     * 各月的行
     */
    private List<SalarySlipDataItemModel> salarySlipDataItemModelList = new ArrayList<>(16);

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
     * A primitive flag, so it is false until set.
     */
    public boolean isEmptyDisplay() {
        return emptyDisplay;
    }

    public void setEmptyDisplay(boolean emptyDisplay) {
        this.emptyDisplay = emptyDisplay;
    }

    /**
     * A primitive flag, so it is false until set.
     */
    public boolean isZeroDisplay() {
        return zeroDisplay;
    }

    public void setZeroDisplay(boolean zeroDisplay) {
        this.zeroDisplay = zeroDisplay;
    }

    public Boolean getShow() {
        return show;
    }

    public void setShow(Boolean show) {
        this.show = show;
    }

    public SalarySlipDataStyleModel getStyleModel() {
        return styleModel;
    }

    public void setStyleModel(SalarySlipDataStyleModel styleModel) {
        this.styleModel = styleModel;
    }

    /**
     * Returns the live map, so the merge in BuildDataEnum.AMOUNT updates this model directly.
     * LinkedHashMap keeps currencies in the order of their first amount: months with currency ids
     * 1, 2, 1 leave keys 1 then 2, with the two amounts for 1 summed.
     */
    public Map<Long, BigDecimal> getCurrencyAmountMap() {
        return currencyAmountMap;
    }

    public void setCurrencyAmountMap(Map<Long, BigDecimal> currencyAmountMap) {
        this.currencyAmountMap = currencyAmountMap;
    }

    /**
     * Filled separately from currencyAmountMap, and nothing here keeps the two in step.
     */
    public List<String> getShowValueList() {
        return showValueList;
    }

    public void setShowValueList(List<String> showValueList) {
        this.showValueList = showValueList;
    }

    public List<SalarySlipDataItemModel> getSalarySlipDataItemModelList() {
        return salarySlipDataItemModelList;
    }

    public void setSalarySlipDataItemModelList(List<SalarySlipDataItemModel> salarySlipDataItemModelList) {
        this.salarySlipDataItemModelList = salarySlipDataItemModelList;
    }

    /**
     * Appends in call order.
     */
    public void addShowValueList(String showValue) {
        showValueList.add(showValue);
    }

    /**
     * Appends in call order, so month rows keep the order in which they were added.
     */
    public void addSalarySlipDataItemModelList(SalarySlipDataItemModel itemModel) {
        salarySlipDataItemModelList.add(itemModel);
    }
}
