// Stand-in for the platform class kd.wtc.wtbs.common.util.SystemParamQueryUtil: the bill parameters, from the settings file.
package kd.wtc.wtbs.common.util;

import kd.bos.standin.Settings;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;

public class SystemParamQueryUtil {
    public static BillSystemParam getBillSystemParam() {
        return new BillSystemParam(Settings.text("systemdes"), Settings.integer("attachmentmaxnum"),
                Settings.integer("attachmentmaxsize"));
    }
}
