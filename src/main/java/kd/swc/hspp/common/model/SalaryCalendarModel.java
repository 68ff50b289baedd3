/*
 * Serializable state of one person's salary slip: identity, caption and period, calculation
 * currency with sign and scale, gross and net totals, a key string for detail data, remark, slip
 * view version, confirmation and viewed flags, month, and whether payout detail is shown.
 * SalarySlipDataService reads the view version id, sign, scale and net salary from it to build
 * rows. Its natural order is by id, with a null id sorted as 0.
 */
package kd.swc.hspp.common.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 核算人员的一份工资条
 */
public class SalaryCalendarModel implements Serializable, Comparable<SalaryCalendarModel> {

    private static final long serialVersionUID = 1L;

    /**
     * 工资条日历id
     */
    private Long id;

    /**
     * 标题
     */
    private String caption;

    /**
     * 期间，开始~结束
     */
    private String dateRange;

    /**
     * 核算币种
     */
    private Long calCurrencyId;

    /**
     * 货币符号
     */
    private String calSign;

    /**
     * 金额精度
     */
    private int scale;

    /**
     * 应发合计
     */
    private BigDecimal totalSalary;

    /**
     * 实发合计
     */
    private BigDecimal netSalary;

    /**
     * 明细数据的密钥
     */
    private String encryptKey;

    /**
     * 备注
     */
    private String remark;

    /**
     * 工资条视图版本
     */
    private Long salarySlipViewVersionId;

    /**
     * 是否需要确认
     */
    private boolean needConfirm;

    /**
     * 是否已确认
     */
    private boolean confirm;

    /**
     * 是否已查看
     */
    private boolean view;

    /**
     * 查询日期所在月 MM
     */
    private String month;

    /**
     * 是否展示发放明细
     */
    private boolean showPayFlow;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public Long getCalCurrencyId() {
        return calCurrencyId;
    }

    public void setCalCurrencyId(Long calCurrencyId) {
        this.calCurrencyId = calCurrencyId;
    }

    /**
     * May be null or empty, in which case formatAmount adds no prefix.
     */
    public String getCalSign() {
        return calSign;
    }

    public void setCalSign(String calSign) {
        this.calSign = calSign;
    }

    /**
     * Passed to BigDecimal.setScale with HALF_UP. Being a primitive int, it defaults to 0, so
     * amounts show with no decimals until it is set.
     */
    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public BigDecimal getTotalSalary() {
        return totalSalary;
    }

    public void setTotalSalary(BigDecimal totalSalary) {
        this.totalSalary = totalSalary;
    }

    /**
     * May be null, in which case SalarySlipDataService shows "-" instead of an amount.
     */
    public BigDecimal getNetSalary() {
        return netSalary;
    }

    public void setNetSalary(BigDecimal netSalary) {
        this.netSalary = netSalary;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * The id SalarySlipDataService uses to load the view that groups and orders the detail rows.
     */
    public Long getSalarySlipViewVersionId() {
        return salarySlipViewVersionId;
    }

    public void setSalarySlipViewVersionId(Long salarySlipViewVersionId) {
        this.salarySlipViewVersionId = salarySlipViewVersionId;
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

    public boolean isView() {
        return view;
    }

    public void setView(boolean view) {
        this.view = view;
    }

    /**
     * Held as text, unlike the Integer month in SalaryCalendarVO.
     */
    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public boolean isShowPayFlow() {
        return showPayFlow;
    }

    public void setShowPayFlow(boolean showPayFlow) {
        this.showPayFlow = showPayFlow;
    }

    /**
     * 按工资条日历id排序，即按生成的先后
     */
    @Override
    public int compareTo(SalaryCalendarModel other) {
        // Example: ids 5 and null compare as 5 against 0, so the slip with the null id sorts
        // first, and two null ids compare equal. equals is not overridden here, so a sorted set
        // treats distinct slips with equal ids as duplicates.
        return Long.compare(id == null ? 0L : id, other.id == null ? 0L : other.id);
    }
}
