// Stand-in for the platform class kd.wtc.wtp.common.enums.attconfirm.AttConDayTypeEnum: the kind of days a confirmation time is counted in (natural days).
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConDayTypeEnum {
    NORMAL
}
