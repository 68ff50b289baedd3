/*
 * Two payout card kinds, bank and cash, each with the string code that getType returns.
 */
package kd.swc.hspp.business.salaryslip.pojo;

/**
 * 发放明细卡片类型
 */
public enum SalaryCardTypeEnum {

    /**
     * 银行卡
     */
    BANK_TYPE("bank"),
    /**
     * 现金
     */
    CASH_TYPE("cash");

    private final String type;

    SalaryCardTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
