// Stand-in for the form platform's string utilities.
package kd.bos.dataentity.utils;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static String join(Object[] values, String separator) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            joined.append(i == 0 ? "" : separator).append(values[i]);
        }
        return joined.toString();
    }
}
