// Stand-in for the platform class kd.wtc.wtbs.common.enums.WTCBillChangeEnum: bills that have change bills, with the form of each.
package kd.wtc.wtbs.common.enums;

public enum WTCBillChangeEnum {
    BUSTRIP("wtam_busitripbill", "wtam_busibillchange");

    private final String billFormId;
    private final String changeFormId;

    WTCBillChangeEnum(String billFormId, String changeFormId) {
        this.billFormId = billFormId;
        this.changeFormId = changeFormId;
    }

    /** The change form of a bill form, or null when the bill has none. */
    public static String changeFormOf(String billFormId) {
        for (WTCBillChangeEnum one : values()) {
            if (one.billFormId.equals(billFormId)) {
                return one.changeFormId;
            }
        }
        return null;
    }
}
