// Stand-in for the platform enum kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum: the bill layout, default ("0") or single-trip ("1").
package kd.wtc.wtbs.common.enums.bill;

public enum BillOpenStyleEnum {
    DEFAULT("0"), SINGLE("1");

    private final String code;

    BillOpenStyleEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
