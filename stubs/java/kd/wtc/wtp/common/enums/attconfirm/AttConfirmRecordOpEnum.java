// Stand-in for the platform class kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum: the operations on confirm records, each with its own service.
package kd.wtc.wtp.common.enums.attconfirm;

import kd.bos.dataentity.resource.ResManager;

public enum AttConfirmRecordOpEnum {
    ADD("生成", "AttConfirmRecordOpEnum_0"),
    PUSH("推送", "AttConfirmRecordOpEnum_1"),
    ROLLBACK("回退", "AttConfirmRecordOpEnum_2"),
    PROXY("代确认", "AttConfirmRecordOpEnum_3"),
    COMFIRM("确认", "AttConfirmRecordOpEnum_4");

    private final String name;
    private final String resourceId;

    AttConfirmRecordOpEnum(String name, String resourceId) {
        this.name = name;
        this.resourceId = resourceId;
    }

    /** The operation's name as the result dialog shows it. */
    public String getOpName() {
        return ResManager.loadKDString(name, resourceId, "wtc-wtp-common");
    }
}
