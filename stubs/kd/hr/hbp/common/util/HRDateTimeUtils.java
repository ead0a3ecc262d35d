// Stand-in for the host platform: date formatting, parsing and arithmetic.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HRDateTimeUtils {

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd". */
    public static Date parseDate(String text) throws ParseException {
        return new SimpleDateFormat(text.trim().length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text.trim());
    }

    public static Date truncateDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Whether the first date falls on a day before the second. */
    public static boolean dayBefore(Object date, Date other) {
        return truncateDate((Date) date).before(truncateDate(other));
    }

    public static int getYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR);
    }

    /** The difference from start to end in the unit: "d" days, "h" hours, "m" minutes. */
    public static long dateDiff(String unit, Date start, Date end) {
        long millis = truncate(unit, end) - truncate(unit, start);
        switch (unit) {
            case "h":
                return TimeUnit.MILLISECONDS.toHours(millis);
            case "m":
                return TimeUnit.MILLISECONDS.toMinutes(millis);
            default:
                return TimeUnit.MILLISECONDS.toDays(millis);
        }
    }

    private static long truncate(String unit, Date date) {
        return "d".equals(unit) ? truncateDate(date).getTime() : date.getTime();
    }
}
