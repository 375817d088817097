// Stand-in for the platform class kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel: what the form sends the time-range control.
package kd.wtc.wtbs.common.model.wtctimerange;

public class WtcTimeRangeModel {
    private String event;
    private long timestamp;
    private WtcTimeRangeArgsModel args;

    public void setEvent(String event) {
        this.event = event;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public WtcTimeRangeArgsModel getArgs() {
        return args;
    }

    public void setArgs(WtcTimeRangeArgsModel args) {
        this.args = args;
    }
}
