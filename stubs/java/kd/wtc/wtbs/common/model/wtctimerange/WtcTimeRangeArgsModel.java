// Stand-in for the platform class kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel: the arguments of the time-range control.
package kd.wtc.wtbs.common.model.wtctimerange;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

public class WtcTimeRangeArgsModel {
    private String type;
    private int startMethod;
    private int endMethod;
    private List<String> date;
    private List<Integer> applyTimeTypes;
    private int jumpStep;
    private String disableTip;
    private Date defaultStartTime;
    private Date defaultEndTime;

    public void setType(String type) {
        this.type = type;
    }

    public int getStartMethod() {
        return startMethod;
    }

    public void setStartMethod(int startMethod) {
        this.startMethod = startMethod;
    }

    public int getEndMethod() {
        return endMethod;
    }

    public void setEndMethod(int endMethod) {
        this.endMethod = endMethod;
    }

    public List<String> getDate() {
        return date;
    }

    public void setDate(List<String> date) {
        this.date = date;
    }

    public void setApplyTimeTypes(List<Integer> applyTimeTypes) {
        this.applyTimeTypes = applyTimeTypes;
    }

    public void setJumpStep(int jumpStep) {
        this.jumpStep = jumpStep;
    }

    public void setDisableTip(String disableTip) {
        this.disableTip = disableTip;
    }

    /** The allowed time methods as one text, e.g. "0,1,2,3" (the mobile date page reads it). */
    public String getApplyTimeType() {
        return applyTimeTypes == null ? null : applyTimeTypes.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    /** The minutes a picked time moves by, as the mobile date page reads it. */
    public int getMinuteStep() {
        return jumpStep;
    }

    /** The start the date page shows first. */
    public Date getDefaultStartTime() {
        return defaultStartTime;
    }

    public void setDefaultStartTime(Date defaultStartTime) {
        this.defaultStartTime = defaultStartTime;
    }

    public Date getDefaultEndTime() {
        return defaultEndTime;
    }

    public void setDefaultEndTime(Date defaultEndTime) {
        this.defaultEndTime = defaultEndTime;
    }
}
