// Stand-in for the platform class kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper: common texts of the attendance bills.
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;

public class BillUnifyKDStringHelper {
    public static String changeRepeat(String billName) {
        return ResManager.loadKDString("该{0}单已变更，不能重复变更。", "BillUnifyKDStringHelper_0", "wtc-wtbs-business", billName);
    }

    /** The bill is the one open already. */
    public static String repeat(String billNo) {
        return ResManager.loadKDString("单据{0}已打开。", "BillUnifyKDStringHelper_1", "wtc-wtbs-business", billNo);
    }
}
