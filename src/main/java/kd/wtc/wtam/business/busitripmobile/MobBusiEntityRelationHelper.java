package kd.wtc.wtam.business.busitripmobile;

import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtam.common.constants.busitripbill.BusiTripConstants;

/**
 * Which mobile form shows which trip bill entity: the edit and detail forms of an original bill, the change edit
 * and detail forms of a change bill, and the original entity of a change entity.
 */
public final class MobBusiEntityRelationHelper implements BusiTripConstants {
    /**
     * Each map answers only its own keys. Any other entity id, including one from another map,
     * returns null.
     */
    private static final Map<String, String> ORIGINAL_EDIT = new HashMap<>(4);
    private static final Map<String, String> ORIGINAL_DETAIL = new HashMap<>(4);
    private static final Map<String, String> CHANGE_EDIT = new HashMap<>(4);
    private static final Map<String, String> CHANGE_DETAIL = new HashMap<>(4);
    private static final Map<String, String> CHANGE_ORIGINAL = new HashMap<>(4);

    static {
        ORIGINAL_EDIT.put(BILL_SELF, "wtam_busitripselfbillmob");
        ORIGINAL_EDIT.put(BILL_OTHER, "wtam_busitripbillmob");
        ORIGINAL_DETAIL.put(BILL_SELF, "wtam_busitripselfdetail");
        ORIGINAL_DETAIL.put(BILL_OTHER, "wtam_busitripdetail");
        CHANGE_EDIT.put(CHANGE_SELF, "wtam_buchangeselfmob");
        CHANGE_EDIT.put(CHANGE_OTHER, "wtam_busichangedetail");
        CHANGE_DETAIL.put(CHANGE_SELF, "wtam_buchangeselfdetail");
        CHANGE_DETAIL.put(CHANGE_OTHER, "wtam_buchangedetail");
        // A change entity maps back to the original entity of the same kind: self to self, other
        // to other.
        CHANGE_ORIGINAL.put(CHANGE_SELF, BILL_SELF);
        CHANGE_ORIGINAL.put(CHANGE_OTHER, BILL_OTHER);
    }

    private MobBusiEntityRelationHelper() {
    }

    /** The mobile edit form of a trip bill entity. */
    public static String getOriginalEntityEdit(String entityId) {
        return ORIGINAL_EDIT.get(entityId);
    }

    /** The mobile detail form of a trip bill entity. */
    public static String getOriginalEntityDetail(String entityId) {
        return ORIGINAL_DETAIL.get(entityId);
    }

    /** The mobile change edit form of a change bill entity. */
    public static String getChangeEntityChangeedit(String entityId) {
        return CHANGE_EDIT.get(entityId);
    }

    /** The mobile detail form of a change bill entity. */
    public static String getChangeEntityDetail(String entityId) {
        return CHANGE_DETAIL.get(entityId);
    }

    /** The trip bill entity a change bill entity changes. */
    public static String getChangeEntityOriginalentity(String entityId) {
        return CHANGE_ORIGINAL.get(entityId);
    }
}
