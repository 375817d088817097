/*
 * Drives the mobile form where the applicant's attendance file is picked. After data binding it
 * can clear attfile, and for views where BillCommonService.sourceWF returns true it disables one
 * panel and hides another. The openselectperson operation opens wtbs_selectperson as a floating
 * form that carries the current applytyperadio value. That form closes back into closedCallBack
 * under the action id backAttfileInfo, and the returned map goes to
 * MobBusiTripBusiness.setAttFileInfo. The action id set in openSelectPerson and the one checked in
 * closedCallBack must stay identical, or the selection is dropped.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.original.common;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripBusiness;
import kd.wtc.wtam.common.constants.busitripbill.BusiTripConstants;
import kd.wtc.wtam.common.constants.busitripbill.BusiTripMConstants;
import kd.wtc.wtbs.business.bill.BillCommonService;

/**
 * @Description:   移动端添加申请人信息界面插件
 */
public class BusiTripMobChoseAttFilePlugin extends AbstractMobBillPlugIn implements BusiTripMConstants, BusiTripConstants {


    private MobBusiTripBusiness mobBusiTripBusiness = MobBusiTripBusiness.getInstance();

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // needCleanAttFile is set to TRUE by BusiTripMobDetailCommon.jumpToEdit. The null check
        // covers forms opened without it, where unboxing the Boolean would otherwise throw.
        Boolean needCleanAttFile = this.getView().getFormShowParameter().getCustomParam("needCleanAttFile");
        if (needCleanAttFile != null && needCleanAttFile) {
            getModel().setValue("attfile", null);
        }
        if (BillCommonService.getInstance().sourceWF(this.getView())){
            this.getView().setEnable(Boolean.FALSE, "flexpanelap5");
            getView().setVisible(Boolean.FALSE, "vectorap");
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if ("openselectperson".equals(operateKey)) {
            openSelectPerson();
        }
    }

    private void openSelectPerson(){
        String applyType = (String) getView().getModel().getValue("applytyperadio");
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtbs_selectperson");
        showParameter.setCustomParam("applytype", applyType);
        showParameter.setCloseCallBack(new CloseCallBack(this, "backAttfileInfo"));
        getView().showForm(showParameter);
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if ("backAttfileInfo".equals(actionId)) {
            // The last argument is true for every entity except wtam_busitripbill. The return data
            // is cast to a raw Map without a type check.
            mobBusiTripBusiness.setAttFileInfo(getView(), (Map) event.getReturnData(), !HRStringUtils.equals("wtam_busitripbill", this.getView().getEntityId()));
        }


    }
}
