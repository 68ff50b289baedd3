package kd.swc.hspp.business.bankcard;

/**
 * 银行卡
 */
public interface PerBankCardConstants {

    /**
     * 人员银行卡实体
     */
    String PERBANKCARD = "hrpi_perbankcard";

    /**
     * 银行卡卡片参数：银行卡id
     */
    String BANKCARDID = "bankcardid";

    /**
     * 银行卡卡片参数：开户银行名称
     */
    String BANKNAME = "bankname";

    /**
     * 银行卡卡片参数：账户名
     */
    String USERNAME = "username";

    /**
     * 银行卡卡片参数：银行账号
     */
    String BANKCARDNUM = "bankcardnum";

    /**
     * 银行卡卡片参数：用途名称
     */
    String CARDPURPOSE = "cardpurpose";
}
