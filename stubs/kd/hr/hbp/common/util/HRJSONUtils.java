// Stand-in for the HR base library's JSON utilities: a custom parameter read as a Long.
package kd.hr.hbp.common.util;

public class HRJSONUtils {

    /** A Long from a number or a text of digits; null when the parameter is missing or empty. */
    public static Long getLongValOfCustomParam(Object param) {
        if (param == null || "".equals(param)) {
            return null;
        }
        return param instanceof Number ? ((Number) param).longValue() : Long.valueOf(String.valueOf(param));
    }
}
