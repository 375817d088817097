// Stand-in for the platform class kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeTypeEnum: the time-range control editable or read-only.
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeTypeEnum {
    EDIT("edit"), VIEW("view");

    public final String value;

    WtcTimeRangeTypeEnum(String value) {
        this.value = value;
    }
}
