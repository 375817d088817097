// Stand-in for the platform class kd.wtc.wtbs.common.model.evaluation.Shift: a day's shift: off day, start and end time, end on the next day.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;

public class Shift {
    private final boolean offNonPlan;
    private final Date lastShiftStartDate;
    private final Date lastShiftEndDate;
    private final String lastRefEndDay;

    public Shift(boolean offNonPlan, Date lastShiftStartDate, Date lastShiftEndDate, String lastRefEndDay) {
        this.offNonPlan = offNonPlan;
        this.lastShiftStartDate = lastShiftStartDate;
        this.lastShiftEndDate = lastShiftEndDate;
        this.lastRefEndDay = lastRefEndDay;
    }

    /** An off day without a planned shift. */
    public boolean getOffNonPlan() {
        return offNonPlan;
    }

    /** The start time (of 1970-01-01). */
    public Date getLastShiftStartDate() {
        return lastShiftStartDate;
    }

    /** The end time (of 1970-01-01). */
    public Date getLastShiftEndDate() {
        return lastShiftEndDate;
    }

    /** The RefDateType code of the end time. */
    public String getLastRefEndDay() {
        return lastRefEndDay;
    }
}
