package kd.wtc.wtam.common.constants.busitripbill;

/**
 * Names of the trip bill entities and of their entry, shared by the trip bill plugins.
 */
public interface BusiTripConstants {
    /** The trip bill for another person. */
    String BILL_OTHER = "wtam_busitripbill";
    /** The self-service trip bill. */
    String BILL_SELF = "wtam_busitripselfbill";
    /** The change bill for another person. */
    String CHANGE_OTHER = "wtam_busibillchange";
    /** The self-service change bill. */
    String CHANGE_SELF = "wtam_busiselfbillchange";
    /** The entry of the trip rows. */
    String ENTRY = "entryentity";
}
