// Stand-in for the platform class kd.sdk.wtc.wtam.business.tp.TpInfoExpService: the extension point of the trip-row form.
package kd.sdk.wtc.wtam.business.tp;

public interface TpInfoExpService {
    /** A trip row came back to the bill. */
    default void onCallBackTpInfo(TpInfoParameterParam param) {
    }

    /** The trip-row form was filled from a row being edited. */
    default void setTpInfoValue(TpInfoParameterParam param) {
    }

    /** A change bill's row was filled from the original's row. */
    default void setChangeTpInfoValue(TpInfoParameterParam param) {
    }
}
