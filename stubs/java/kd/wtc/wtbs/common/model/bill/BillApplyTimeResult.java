// Stand-in for the platform class kd.wtc.wtbs.common.model.bill.BillApplyTimeResult: a worked-out duration in the type's unit and in the other unit.
package kd.wtc.wtbs.common.model.bill;

import java.math.BigDecimal;

public class BillApplyTimeResult {
    private final BigDecimal timeByUnit;
    private final BigDecimal otherTime;
    private final String unit;
    private final String desc;

    public BillApplyTimeResult(BigDecimal timeByUnit, BigDecimal otherTime, String unit, String desc) {
        this.timeByUnit = timeByUnit;
        this.otherTime = otherTime;
        this.unit = unit;
        this.desc = desc;
    }

    public BigDecimal getTimeByUnit() {
        return timeByUnit;
    }

    public BigDecimal getOtherTime() {
        return otherTime;
    }

    public String getUnit() {
        return unit;
    }

    public String getDesc() {
        return desc;
    }

    @Override
    public String toString() {
        return desc;
    }
}
