/*
 * Holds one bank card number read from an image. toString includes the full number, so logging the
 * object logs the number.
 */
package kd.swc.hspp.business.mservice.ocr.entity;

/**
 * 银行卡识别结果
 */
public class BankCardOrcInfo {

    /**
     * 卡号
     */
    private String cardNo;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    @Override
    public String toString() {
        return "BankCardOrcInfo{cardNo=" + cardNo + "}";
    }
}
