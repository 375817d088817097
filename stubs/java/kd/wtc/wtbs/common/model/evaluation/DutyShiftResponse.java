// Stand-in for the platform class kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse: the shifts of attendance files by day.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import kd.wtc.wtbs.common.util.WTCDateUtils;

public class DutyShiftResponse {
    private final Map<String, Shift> shifts = new HashMap<>();

    private static String key(long attFileBoId, Date day) {
        return attFileBoId + "@" + WTCDateUtils.date2Str(day, "yyyy-MM-dd");
    }

    public void put(long attFileBoId, Date day, Shift shift) {
        shifts.put(key(attFileBoId, day), shift);
    }

    public Optional<Shift> getCurrShiftHis(long attFileBoId, Date day) {
        return Optional.ofNullable(shifts.get(key(attFileBoId, day)));
    }
}
