// Stand-in for the platform class kd.wtc.wtbs.common.enums.bill.BillTypeEnum: the kinds of attendance bills and their names.
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {
    EVECTIONBILL("出差", "BillTypeEnum_0");

    private final String name;
    private final String key;

    BillTypeEnum(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getBillName() {
        return ResManager.loadKDString(name, key, "wtc-wtbs-common");
    }
}
