// Stand-in for the platform class kd.wtc.wtbs.business.bill.BillStyleService: whether the system lays a bill type out in the single-trip style (settings "singlestyle.<type>").
package kd.wtc.wtbs.business.bill;

import kd.bos.standin.Settings;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

public class BillStyleService {
    private static final BillStyleService INSTANCE = new BillStyleService();

    public static BillStyleService getInstance() {
        return INSTANCE;
    }

    public boolean sysSingleStyle(BillTypeEnum billType) {
        return Settings.bool("singlestyle." + billType.name());
    }
}
