/*
 * Picks a card background image path by checking whether the bank name contains one of five
 * keywords, in declaration order. The first match wins, and any other name, including null, gets
 * the default image.
 */
package kd.swc.hspp.common.constants;

/**
 * 银行卡背景：按开户银行名称中的关键字
 */
public enum BankCardStyleEnum {

    ICBC("工商银行", "/images/mobile/business_pic/bankcard_icbc_327_180.png"),
    CCB("建设银行", "/images/mobile/business_pic/bankcard_ccb_327_180.png"),
    ABC("农业银行", "/images/mobile/business_pic/bankcard_abc_327_180.png"),
    BOC("中国银行", "/images/mobile/business_pic/bankcard_boc_327_180.png"),
    CMB("招商银行", "/images/mobile/business_pic/bankcard_cmb_327_180.png");

    /**
     * 其他银行的背景
     */
    private static final String DEFAULT_IMG = "/images/mobile/business_pic/hr_yhkbg_327_150.png";

    private final String keyword;
    private final String img;

    BankCardStyleEnum(String keyword, String img) {
        this.keyword = keyword;
        this.img = img;
    }

    public static String getBankCardImgByBankName(String bankName) {
        for (BankCardStyleEnum style : values()) {
            // This is a substring match, so a name containing two keywords takes the image of the
            // earlier constant.
            if (bankName != null && bankName.contains(style.keyword)) {
                return style.img;
            }
        }
        return DEFAULT_IMG;
    }
}
