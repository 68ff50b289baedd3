/*
 * Month numbers 1 to 12 with localized labels loaded through ResManager.
 */
package kd.swc.hspp.common.constants;

import kd.bos.dataentity.resource.ResManager;

/**
 * 月份
 */
public enum MonthEnum {

    JANUARY(1, "1月"), FEBRUARY(2, "2月"), MARCH(3, "3月"), APRIL(4, "4月"), MAY(5, "5月"), JUNE(6, "6月"),
    JULY(7, "7月"), AUGUST(8, "8月"), SEPTEMBER(9, "9月"), OCTOBER(10, "10月"), NOVEMBER(11, "11月"),
    DECEMBER(12, "12月");

    private final int month;
    private final String show;

    MonthEnum(int month, String show) {
        this.month = month;
        this.show = show;
    }

    /**
     * 月份的展示文字，没有对应的月份时为空串
     */
    public static String getShowByMonth(int month) {
        // The resource key is "MonthEnum_" plus the number; for example, 3 gives MonthEnum_3 with
        // default text 3月. A month outside 1 to 12 returns an empty string.
        for (MonthEnum monthEnum : values()) {
            if (monthEnum.month == month) {
                return ResManager.loadKDString(monthEnum.show, "MonthEnum_" + month, "swc-hspp-common");
            }
        }
        return "";
    }
}
