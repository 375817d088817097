// Stand-in for the platform class kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum: a bill applied for oneself ("0") or for another ("1").
package kd.wtc.wtbs.common.enums.bill;

public enum BillApplyTypeEnum {
    SELF("0"), OTHER("1");

    private final String code;

    BillApplyTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
