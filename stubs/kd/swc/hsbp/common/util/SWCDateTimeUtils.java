// Stand-in for the salary base library's date utilities.
package kd.swc.hsbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SWCDateTimeUtils {

    /** The date in the pattern; null for a null date. */
    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        return format.parse(text);
    }

    /** A date as yyyy-MM-dd, or as yyyy-MM for the month's first day. */
    public static Date parseDate(String text) throws ParseException {
        return parseDate(text, text.length() > 7 ? "yyyy-MM-dd" : "yyyy-MM");
    }

    public static int getYear(Date date) {
        return field(date, Calendar.YEAR);
    }

    /** The month, 1 to 12. */
    public static int getMonth(Date date) {
        return field(date, Calendar.MONTH) + 1;
    }

    private static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
