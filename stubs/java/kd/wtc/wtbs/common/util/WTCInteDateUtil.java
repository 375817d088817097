// Stand-in for the platform class kd.wtc.wtbs.common.util.WTCInteDateUtil: dates in the user's format (yyyy-MM-dd, with HH:mm for times).
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WTCInteDateUtil {
    public static String formatDateBySysTzAndUserFmt(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static String formatBySysTzAndUserFmt(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
    }
}
