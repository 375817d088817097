package kd.wtc.wtam.common.constants.busitripbill;

/**
 * Mobile trip bill names: the page-cache keys the date page answer is kept under, and the card child controls.
 */
public interface BusiTripMConstants {
    /**
     * These cache keys equal the entry field names of the same dates and methods.
     */
    String CACHE_START_METHOD = "startmethod";
    String CACHE_END_METHOD = "endmethod";
    String CACHE_START_DATE = "startdate";
    String CACHE_END_DATE = "enddate";
    /** The card row label "行程N" and the delete button of a card. */
    String CARD_HEADER = "seqtext";
    String CARD_DELETE = "deleteentrybtn";
}
