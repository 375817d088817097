// Stand-in for the platform class kd.wtc.wtbs.common.util.WTCDateUtils: date arithmetic, parsing and formatting.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class WTCDateUtils {
    public static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** Whole days from the first date's day to the second's. */
    public static int daysBetween(Date start, Date end) {
        long millis = getZeroDate(end).getTime() - getZeroDate(start).getTime();
        return (int) Math.round(millis / (double) TimeUnit.DAYS.toMillis(1));
    }

    /** The date at 00:00. */
    public static Date getZeroDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The latest end date the platform knows: 2999-12-31. */
    public static Date getMaxEndDate() {
        return fixed("2999-12-31");
    }

    /** The earliest date the platform knows: 1900-01-01. */
    public static Date getMinEndDate() {
        return fixed("1900-01-01");
    }

    public static Date parseDate(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text);
    }

    private static Date fixed(String text) {
        try {
            return parseDate(text, "yyyy-MM-dd");
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    /** The day of the first date at the time of day of the second. */
    public static Date getDate(Date day, Date time) {
        Calendar at = Calendar.getInstance();
        at.setTime(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getZeroDate(day));
        calendar.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, at.get(Calendar.SECOND));
        return calendar.getTime();
    }
}
