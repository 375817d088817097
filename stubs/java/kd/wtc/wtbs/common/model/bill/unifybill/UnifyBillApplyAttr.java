// Stand-in for the platform class kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr: the app, entity and attendance-file field of a bill page.
package kd.wtc.wtbs.common.model.bill.unifybill;

public class UnifyBillApplyAttr {
    private final String appId;
    private final String entityId;
    private final String attFileField;

    public UnifyBillApplyAttr(String appId, String entityId) {
        this(appId, entityId, null);
    }

    public UnifyBillApplyAttr(String appId, String entityId, String attFileField) {
        this.appId = appId;
        this.entityId = entityId;
        this.attFileField = attFileField;
    }

    public String getAttFileField() {
        return attFileField;
    }
}
