// Stand-in for the platform class kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum: the bill layout: "1" single-trip (else the default layout).
package kd.wtc.wtbs.common.enums.bill;

public enum BillOpenStyleEnum {
    SINGLE("1");

    private final String code;

    BillOpenStyleEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
