// Stand-in for the platform class kd.wtc.wtbs.common.model.bill.BillSystemParamRange: how many days a bill list's date query may span.
package kd.wtc.wtbs.common.model.bill;

public class BillSystemParamRange {
    private final int maxDays;

    public BillSystemParamRange(int maxDays) {
        this.maxDays = maxDays;
    }

    public int getMaxDays() {
        return maxDays;
    }
}
