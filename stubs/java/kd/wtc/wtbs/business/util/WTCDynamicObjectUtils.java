// Stand-in for the platform class kd.wtc.wtbs.business.util.WTCDynamicObjectUtils: reads the id a basedata field of a row points at.
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {
    /** The id a basedata field points at, whether it holds the row or the id; 0 when empty. */
    public static long getBaseDataId(DynamicObject row, String key) {
        if (row == null) {
            return 0L;
        }
        Object value = row.get(key);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        return row.getLong(key);
    }
}
