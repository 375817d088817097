// Stand-in for the platform class kd.wtc.wtp.common.enums.attconfirm.AttConRecordDataSourceEnum: where a record or a push came from, kept in its "gensource" or "datasource".
package kd.wtc.wtp.common.enums.attconfirm;

public enum AttConRecordDataSourceEnum {
    MANUAL_ADD("1");

    private final String code;

    AttConRecordDataSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
