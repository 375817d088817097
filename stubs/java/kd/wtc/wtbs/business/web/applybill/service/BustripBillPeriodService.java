// Stand-in for the platform class kd.wtc.wtbs.business.web.applybill.service.BustripBillPeriodService: overlap of a trip row with the other rows of the bill being edited.
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.standin.TimeSpan;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillEntryEntityVo;

public class BustripBillPeriodService {
    /** Fails when the row's time overlaps that of another row (by row index) of the same attendance file. */
    public BillResponse checkStagingBillRepeat(List<BillEntryEntityVo> rows, BillEntryEntityVo row) {
        if (row == null || row.getStartDate() == null || row.getEndDate() == null) {
            return BillResponse.success();
        }
        TimeSpan span = new TimeSpan(row.getStartDate(), row.getStartMethod(), row.getEndDate(), row.getEndMethod());
        for (BillEntryEntityVo other : rows) {
            if (other.getRowIndex() == row.getRowIndex() || other.getStartDate() == null || other.getEndDate() == null
                    || other.getAttFileBoid() != row.getAttFileBoid()) {
                continue;
            }
            if (span.overlaps(new TimeSpan(other.getStartDate(), other.getStartMethod(), other.getEndDate(), other.getEndMethod()))) {
                return BillResponse.fail(ResManager.loadKDString("与第{0}行的时段重叠。", "BustripBillPeriodService_0",
                        "wtc-wtbs-business", other.getRowIndex()));
            }
        }
        return BillResponse.success();
    }
}
