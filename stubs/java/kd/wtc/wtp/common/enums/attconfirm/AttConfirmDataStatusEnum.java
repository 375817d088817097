// Stand-in for the platform class kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum: whether a record is in force, kept in its "datastatus".
package kd.wtc.wtp.common.enums.attconfirm;

import kd.wtc.wtbs.common.enums.MultiLangEnumBridge;

public enum AttConfirmDataStatusEnum {
    EFFECT("1", "生效", "AttConfirmDataStatusEnum_0"),
    INVALID("2", "已失效", "AttConfirmDataStatusEnum_1"),
    DISCARD("3", "已弃用", "AttConfirmDataStatusEnum_2");

    private final String code;
    private final MultiLangEnumBridge name;

    AttConfirmDataStatusEnum(String code, String name, String resourceId) {
        this.code = code;
        this.name = new MultiLangEnumBridge(name, resourceId, "wtc-wtp-common");
    }

    public String getCode() {
        return code;
    }

    public MultiLangEnumBridge getName() {
        return name;
    }

    public static AttConfirmDataStatusEnum getEnumByCode(String code) {
        for (AttConfirmDataStatusEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
