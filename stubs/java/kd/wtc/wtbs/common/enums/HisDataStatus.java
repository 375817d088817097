// Stand-in for the platform class kd.wtc.wtbs.common.enums.HisDataStatus: the state of a versioned row.
package kd.wtc.wtbs.common.enums;

import kd.bos.dataentity.resource.ResManager;

public enum HisDataStatus {
    DELETE("已删除", "HisDataStatus_3");

    private final String name;
    private final String resourceId;

    HisDataStatus(String name, String resourceId) {
        this.name = name;
        this.resourceId = resourceId;
    }

    public String getName() {
        return ResManager.loadKDString(name, resourceId, "wtc-wtbs-common");
    }
}
