// Stand-in for the salary base library's string utilities.
package kd.swc.hsbp.common.util;

public class SWCStringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean equals(String one, String other) {
        return one == null ? other == null : one.equals(other);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }
}
