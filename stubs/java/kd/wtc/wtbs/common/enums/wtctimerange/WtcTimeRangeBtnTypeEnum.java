// Stand-in for the platform class kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum: the time methods of a range end (morning, afternoon, whole day, date and time).
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeBtnTypeEnum {
    HALF_UP(0), HALF_DOWN(1), DAY(2), CUSTOM(3);

    public final int code;
    public final String value;

    WtcTimeRangeBtnTypeEnum(int code) {
        this.code = code;
        this.value = String.valueOf(code);
    }

    public static WtcTimeRangeBtnTypeEnum getEnumByCode(int code) {
        for (WtcTimeRangeBtnTypeEnum item : values()) {
            if (item.code == code) {
                return item;
            }
        }
        return null;
    }

    public static WtcTimeRangeBtnTypeEnum getEnumByValue(String value) {
        for (WtcTimeRangeBtnTypeEnum item : values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return null;
    }

    public static String getValueByCode(int code) {
        WtcTimeRangeBtnTypeEnum item = getEnumByCode(code);
        return item == null ? null : item.value;
    }
}
