/*
 * One payout detail entry: the card type code, the currency sign and paid amount as strings, the
 * card itself, and whether the eye toggle is offered. type is a free string, and nothing here
 * restricts it to the SalaryCardTypeEnum codes. showEye is a Boolean, so it stays null until set,
 * and it is separate from the card's own openEye state.
 */
package kd.swc.hspp.business.salaryslip.pojo.vo;

import kd.swc.hspp.business.salaryslip.pojo.dto.SalaryCardDTO;

/**
 * 发放明细
 */
public class SalaryCardVO {

    /**
     * 卡片类型，见 SalaryCardTypeEnum
     */
    private String type;

    /**
     * 货币符号
     */
    private String currencySign;

    /**
     * 发放金额
     */
    private String pay;

    /**
     * 卡片
     */
    private SalaryCardDTO card;

    /**
     * 是否可切换眼睛
     */
    private Boolean showEye;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    public void setCurrencySign(String currencySign) {
        this.currencySign = currencySign;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public SalaryCardDTO getCard() {
        return card;
    }

    public void setCard(SalaryCardDTO card) {
        this.card = card;
    }

    public Boolean getShowEye() {
        return showEye;
    }

    public void setShowEye(Boolean showEye) {
        this.showEye = showEye;
    }
}
