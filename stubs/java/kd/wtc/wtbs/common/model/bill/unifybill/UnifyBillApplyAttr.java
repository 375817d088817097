// Stand-in for the platform class kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr: the app and bill entity an attendance bill is applied in.
package kd.wtc.wtbs.common.model.bill.unifybill;

public class UnifyBillApplyAttr {
    private final String appId;
    private final String entityId;

    public UnifyBillApplyAttr(String appId, String entityId) {
        this.appId = appId;
        this.entityId = entityId;
    }

    public String getAppId() {
        return appId;
    }

    public String getEntityId() {
        return entityId;
    }
}
