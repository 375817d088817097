/*
 * Lists the two units a trip duration is counted in, each with a stored code and a display text
 * looked up through ResManager.
 */
package kd.wtc.wtam.common.model;

import kd.bos.dataentity.resource.ResManager;

/**
 * 出差时长的单位：天(A)、小时(B)
 */
public enum BusiTimeTypeEnum {
    DAY("A", "天", "BusiTimeTypeEnum_0"),
    HOUR("B", "小时", "BusiTimeTypeEnum_1");

    private final String code;
    private final String description;
    private final String key;

    BusiTimeTypeEnum(String code, String description, String key) {
        this.code = code;
        this.description = description;
        this.key = key;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        // The Chinese description is passed as the default text and key as the resource id within
        // wtc-wtam-common.
        return ResManager.loadKDString(description, key, "wtc-wtam-common");
    }
}
