// Stand-in for the salary base library's pay flow of a slip: to a bank card or in cash.
package kd.swc.hsbp.common.dto.salary;

public class IssueFlowInfoDTO {

    private Boolean mustBankCard;
    private Long beBankId;
    private Long payRollacrelId;
    private Long payCurrencyId;
    private String receiverName;
    private String bankAccount;
    private String payAmount;

    public Boolean getMustBankCard() {
        return mustBankCard;
    }

    public void setMustBankCard(Boolean mustBankCard) {
        this.mustBankCard = mustBankCard;
    }

    public Long getBeBankId() {
        return beBankId;
    }

    public void setBeBankId(Long beBankId) {
        this.beBankId = beBankId;
    }

    public Long getPayRollacrelId() {
        return payRollacrelId;
    }

    public void setPayRollacrelId(Long payRollacrelId) {
        this.payRollacrelId = payRollacrelId;
    }

    public Long getPayCurrencyId() {
        return payCurrencyId;
    }

    public void setPayCurrencyId(Long payCurrencyId) {
        this.payCurrencyId = payCurrencyId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getBankAccount() {
        return bankAccount;
    }

    public void setBankAccount(String bankAccount) {
        this.bankAccount = bankAccount;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }
}
