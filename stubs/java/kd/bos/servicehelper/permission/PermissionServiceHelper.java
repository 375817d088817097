// Stand-in for the platform class kd.bos.servicehelper.permission.PermissionServiceHelper: permissions are not rebuilt, the signed-in user holds every org and permission item.
package kd.bos.servicehelper.permission;

import kd.bos.permission.api.HasPermOrgResult;

public class PermissionServiceHelper {
    /** The orgs the user holds the permission item in: permissions are not rebuilt, so the user is granted all of them. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNum,
                                                  String permItemId) {
        return new HasPermOrgResult(true, null);
    }

    /** Whether the user holds the permission item: permissions are not rebuilt, so a signed-in user is granted it. */
    public static boolean checkPermission(long userId, String appId, String entityNum, String permItemId) {
        return userId != 0L;
    }
}
