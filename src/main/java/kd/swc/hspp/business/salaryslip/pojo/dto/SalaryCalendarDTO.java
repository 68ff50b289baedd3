/*
 * Holds the display fields of one slip entry on the salary calendar: id, caption, period text,
 * confirmation and viewed flags, currency sign and shown amount. It has only plain accessors, with
 * no validation or defaults, so the booleans start false and the strings start null until set.
 * SalaryCalendarVO lists instances of it under one month.
 */
package kd.swc.hspp.business.salaryslip.pojo.dto;

/**
 * 工资条日历上的一份工资条
 */
public class SalaryCalendarDTO {

    /**
     * Kept as a String, whereas SalaryCalendarModel holds its id as a Long. Any conversion between
     * them happens outside this class.
     */
    private String id;

    /**
     * 标题
     */
    private String caption;

    /**
     * 期间
     */
    private String dateRange;

    /**
     * 是否需要确认
     */
    private boolean needConfirm;

    /**
     * 是否已确认
     */
    private boolean confirm;

    /**
     * 确认状态的展示文字
     */
    private String showConfirm;

    /**
     * 是否已查看
     */
    private boolean view;

    /**
     * 货币符号
     */
    private String currencySign;

    /**
     * 展示金额
     */
    private String pay;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getDateRange() {
        return dateRange;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public boolean isNeedConfirm() {
        return needConfirm;
    }

    public void setNeedConfirm(boolean needConfirm) {
        this.needConfirm = needConfirm;
    }

    public boolean isConfirm() {
        return confirm;
    }

    public void setConfirm(boolean confirm) {
        this.confirm = confirm;
    }

    /**
     * Stored apart from the confirm flag, and nothing here keeps the two in step.
     */
    public String getShowConfirm() {
        return showConfirm;
    }

    public void setShowConfirm(String showConfirm) {
        this.showConfirm = showConfirm;
    }

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public void setCurrencySign(String currencySign) {
        this.currencySign = currencySign;
    }

    /**
     * The amount is held as text, and the currency sign is kept in its own field.
     */
    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }
}
