// Stand-in for the platform class kd.bos.servicehelper.permission.PermissionServiceHelper: permissions are not rebuilt, the signed-in user holds every org.
package kd.bos.servicehelper.permission;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    /** The orgs the user holds the permission item in, for the app and entity: all of them. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
                                                  String permItemId) {
        return new HasPermOrgResult(true, null);
    }
}
