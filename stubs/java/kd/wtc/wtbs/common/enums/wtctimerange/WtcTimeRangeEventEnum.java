// Stand-in for the platform class kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeEventEnum: the events the time-range control sends and takes.
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeEventEnum {
    INIT("init"), RANGE_CHANGE("rangeChange"), SET_CHOOSE_TIME("setChooseTime"),
    CHOOSE_TIME_RESPONSE("chooseTimeResponse"), CHANGE_TYPE("changeType"), GET_DATA("getData");

    public final String value;

    WtcTimeRangeEventEnum(String value) {
        this.value = value;
    }
}
