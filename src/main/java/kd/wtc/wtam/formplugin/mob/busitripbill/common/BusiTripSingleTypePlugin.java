/*
 * Hides the time summary panels on the mobile trip and trip change forms when TripBillStyleService
 * reports the bill as single-style. The static map gives, for each supported form id, the
 * container keys to hide, and other forms are left unchanged.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.common;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.wtc.wtam.business.busitrip.TripBillStyleService;

/**
 * 单类别的情况下前端默认不展示工时汇总区域
 */
public class BusiTripSingleTypePlugin extends AbstractMobBillPlugIn {

    /**
     * 记录页面单据id以及对于需要隐藏的控件id
     */
    private static Map<String,String[]> pageSumTimeMap = new HashMap<>(4);
    static {
        pageSumTimeMap.put("wtam_buchangeselfdetail", new String[]{"flexpanelap6"});
        pageSumTimeMap.put("wtam_buchangeselfmob",new String[]{"flexpanelap","flexpanelap81"});
        pageSumTimeMap.put("wtam_busitripselfdetail",new String[]{"flexpanelap"});
        pageSumTimeMap.put("wtam_busitripselfbillmob",new String[]{"flexpanelap8"});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String formId = this.getView().getFormShowParameter().getFormId();
        // Example: on wtam_buchangeselfmob, a single-style bill hides both flexpanelap and
        // flexpanelap81.
        if(TripBillStyleService.singleStyle(this.getModel().getDataEntity(true)) && pageSumTimeMap.containsKey(formId)){
            String[] sumTimeControlId = pageSumTimeMap.get(formId);
            if(sumTimeControlId != null && sumTimeControlId.length > 0){
                this.getView().setVisible(false,sumTimeControlId);
            }
        }
    }
}
