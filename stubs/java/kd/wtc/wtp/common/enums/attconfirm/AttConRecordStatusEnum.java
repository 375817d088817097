// Stand-in for the platform class kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum: the confirmation state of a record, kept in its "status".
package kd.wtc.wtp.common.enums.attconfirm;

import kd.wtc.wtbs.common.enums.MultiLangEnumBridge;

public enum AttConRecordStatusEnum {
    GEN("1", "已生成", "AttConRecordStatusEnum_0"),
    SEND("2", "已发送", "AttConRecordStatusEnum_1"),
    CONFIRM("3", "已确认", "AttConRecordStatusEnum_2"),
    NOT_CONFIRM("4", "逾期未确认", "AttConRecordStatusEnum_3"),
    REVOKE("5", "已撤销", "AttConRecordStatusEnum_4");

    private final String code;
    private final MultiLangEnumBridge name;

    AttConRecordStatusEnum(String code, String name, String resourceId) {
        this.code = code;
        this.name = new MultiLangEnumBridge(name, resourceId, "wtc-wtp-common");
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getName() {
        return name;
    }

    public static AttConRecordStatusEnum getEnumByCode(String code) {
        for (AttConRecordStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
