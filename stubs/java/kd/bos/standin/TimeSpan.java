// Stand-in platform: how the attendance stand-ins read a range of dates and time methods as instants.
package kd.bos.standin;

import java.util.Date;

import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * A start in the afternoon begins at 12:00, an end in the morning ends at 12:00, a whole day runs from 00:00 to
 * the next 00:00, and date-and-time ends are taken as they are.
 */
public final class TimeSpan {
    public static final long HALF_DAY = 12L * 3600000L;

    public final long start;
    public final long end;

    public TimeSpan(Date startDate, String startMethod, Date endDate, String endMethod) {
        start = at(startDate, startMethod, true);
        end = at(endDate, endMethod, false);
    }

    private static long at(Date date, String method, boolean isStart) {
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(method)) {
            return date.getTime();
        }
        long day = WTCDateUtils.getZeroDate(date).getTime();
        if (WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(method)) {
            return day + (isStart ? HALF_DAY : 2 * HALF_DAY);
        }
        if (WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(method)) {
            return day + (isStart ? 0L : HALF_DAY);
        }
        return isStart ? day : WTCDateUtils.getZeroDate(WTCDateUtils.addDays(date, 1)).getTime();
    }

    public boolean overlaps(TimeSpan other) {
        return start < other.end && other.start < end;
    }
}
