// Stand-in for the platform class kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum: how a confirm record's range is set, kept in its "type".
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConRecordTypeEnum {
    BY_DATE("1"),
    BY_PERIOD("2");

    private final String code;

    AttConRecordTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static AttConRecordTypeEnum getEnumByCode(String code) {
        for (AttConRecordTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
