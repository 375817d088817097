// Stand-in for the platform class kd.wtc.wtbs.formplugin.util.WTCBillViewUtils: the bill pages' lock and the check of a query's date range.
package kd.wtc.wtbs.formplugin.util;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.mutex.DataMutex;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WTCBillViewUtils {
    /** Locks the row for the operation (strictly); false with the reason in errMsg when someone holds it. */
    public static boolean requireMutex(String id, String entityKey, String operationKey, StringBuilder errMsg) {
        return DataMutex.create().require(id, entityKey, operationKey, true, errMsg);
    }

    /** A range may span at most the parameter's days from its start to its end; open ends pass. */
    public static Tuple<Boolean, String> dateCheckSuccess(BillSystemParamRange range, Date start, Date end) {
        if (range == null || range.getMaxDays() <= 0 || start == null || end == null) {
            return Tuple.of(true, "");
        }
        int days = WTCDateUtils.daysBetween(start, end);
        if (days > range.getMaxDays()) {
            return Tuple.of(false, ResManager.loadKDString("查询的日期范围不能超过{0}天。", "WTCBillViewUtils_0",
                    "wtc-wtbs-formplugin", range.getMaxDays()));
        }
        return Tuple.of(true, "");
    }
}
