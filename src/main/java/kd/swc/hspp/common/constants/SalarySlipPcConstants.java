package kd.swc.hspp.common.constants;

/**
 * PC端工资条页面的缓存标识
 */
public interface SalarySlipPcConstants {

    /**
     * 当前工资条的明细行（未加密）
     */
    String CACHE_KEY_DETAIL_DATA = "cache_key_detail_data";

    /**
     * 当前工资条的发放明细卡片（未加密）
     */
    String CACHE_KEY_CARD_DATA = "cache_key_card_data";

    /**
     * 当前工资条的头部汇总（未加密）
     */
    String CACHE_KEY_SUMMARY_DATA = "cache_key_summary_data";
}
