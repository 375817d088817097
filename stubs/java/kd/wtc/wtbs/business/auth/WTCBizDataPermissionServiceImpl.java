// Stand-in for the platform class kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl: permissions are not rebuilt, the signed-in user holds every org.
package kd.wtc.wtbs.business.auth;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class WTCBizDataPermissionServiceImpl {
    private static final WTCBizDataPermissionServiceImpl INSTANCE = new WTCBizDataPermissionServiceImpl();

    public static WTCBizDataPermissionServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The orgs in which the signed-in user may view the entity's data. */
    public HasPermOrgResult getAllPermOrgs(String appId, String entityNum) {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), "15", appId, entityNum,
                "47150e89000000ac");
    }
}
