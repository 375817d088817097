// Stand-in for the platform class kd.sdk.wtc.wtam.business.tp.TpInfoParameterParam: what the trip-row extension point is given.
package kd.sdk.wtc.wtam.business.tp;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.IFormView;
import kd.bos.form.events.ClosedCallBackEvent;

public class TpInfoParameterParam {
    private final int rowIndex;
    private final IFormView view;
    private final ClosedCallBackEvent closedCallBackEvent;
    private final JSONObject entry;

    public TpInfoParameterParam(int rowIndex, IFormView view, ClosedCallBackEvent closedCallBackEvent) {
        this(rowIndex, view, closedCallBackEvent, null);
    }

    public TpInfoParameterParam(IFormView view, JSONObject entry) {
        this(0, view, null, entry);
    }

    public TpInfoParameterParam(IFormView view, JSONObject entry, int rowIndex) {
        this(rowIndex, view, null, entry);
    }

    private TpInfoParameterParam(int rowIndex, IFormView view, ClosedCallBackEvent event, JSONObject entry) {
        this.rowIndex = rowIndex;
        this.view = view;
        this.closedCallBackEvent = event;
        this.entry = entry;
    }
}
