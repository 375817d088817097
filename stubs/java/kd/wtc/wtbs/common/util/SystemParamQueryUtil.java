// Stand-in for the platform class kd.wtc.wtbs.common.util.SystemParamQueryUtil: the bill parameters, from the settings file.
package kd.wtc.wtbs.common.util;

import kd.bos.standin.Settings;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;

public class SystemParamQueryUtil {
    public static BillSystemParam getBillSystemParam() {
        return new BillSystemParam(Settings.text("systemdes"), Settings.integer("attachmentmaxnum"),
                Settings.integer("attachmentmaxsize"));
    }

    /** How many days a bill list's date query may span (settings "billqueryrange.<bill kind>"; 0 for no limit). */
    public static BillSystemParamRange getBillSystemParamRange(BillSystemParamConfigEnum bill) {
        return new BillSystemParamRange(Settings.integer("billqueryrange." + bill.name()));
    }
}
