// Stand-in for the platform class kd.hr.hbp.common.util.HRDynamicObjectUtils: copies the values of one row into another.
package kd.hr.hbp.common.util;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {
    /** Copies every value but the primary key from one row into another. */
    public static void copy(DynamicObject source, DynamicObject target) {
        for (Map.Entry<String, Object> value : source.getRawValues().entrySet()) {
            if (!"id".equals(value.getKey())) {
                target.set(value.getKey(), source.get(value.getKey()));
            }
        }
    }
}
