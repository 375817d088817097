// Stand-in for the platform class kd.wtc.wtp.common.enums.attconfirm.AttConRecordOverHandleTypeEnum: what generation does where a record of the same range exists: skip the person, or replace the record (it becomes invalid).
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConRecordOverHandleTypeEnum {
    SKIP("1"),
    COVER("2");

    private final String code;

    AttConRecordOverHandleTypeEnum(String code) {
        this.code = code;
    }

    public static AttConRecordOverHandleTypeEnum getEnumByCode(String code) {
        for (AttConRecordOverHandleTypeEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
