/*
 * Opens a saved self-service business-trip application read-only on mobile and routes its change
 * and modify actions. preOpenForm resolves the primary key and forces view status and the caption.
 * beforeBindData lets BusiTripMobDetailCommon set up the detail buttons. Change and modify are
 * cancelled as platform operations and, when the attendance-file check passes, handed to the
 * common helper instead.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.original.self;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtam.formplugin.mob.busitripbill.original.common.BusiTripMobDetailCommon;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

public class MobBusiTripSelfDetailPlugin extends AbstractMobBillPlugIn {

    private static final Log LOG = LogFactory.getLog(MobBusiTripSelfDetailPlugin.class);

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        BusiTripMobDetailCommon common = new BusiTripMobDetailCommon();
        common.handleDetailButton(getModel(), getView());
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners("tblchange");
        this.addClickListeners("tblmodity");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        MobileBillShowParameter formShowParameter = (MobileBillShowParameter)evt.getFormShowParameter();
        long pkId;
        // A null pkId with a businessKey parameter takes the key as a Long; otherwise the pkId's
        // string form is parsed, e.g. pkId "1024" gives 1024. The value is written back as the
        // pkId below.
        if (formShowParameter.getPkId() == null && formShowParameter.getCustomParam("businessKey") != null) {
            pkId = (Long)formShowParameter.getCustomParam("businessKey");
        } else {
            pkId = Long.parseLong(formShowParameter.getPkId().toString());
        }
        formShowParameter.setBillStatus(BillOperationStatus.VIEW);
        formShowParameter.setCaption(
            ResManager.loadKDString("{0}申请", "MobBusiTripSelfDetailPlugin_0", "wtc-wtam-formplugin",
                BillTypeEnum.EVECTIONBILL.getBillName()));
        formShowParameter.setPkId(pkId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        String operateKey = source.getOperateKey();
        if ("change".equals(operateKey)) {
            // Cancelling first means the platform operation never runs, even when the file check
            // fails and the method returns early.
            args.setCancel(true);
            if (!MobileCommonServiceHelper.getInstance()
                .judgeAttFile(this.getView(), BillTypeEnum.EVECTIONBILL.getBillName())) {
                return;
            }
            // 变更申请操作
            BusiTripMobDetailCommon common = new BusiTripMobDetailCommon();
            common.clickChange(getModel(), getView());
        } else if ("modify".equals(operateKey)) {
            // 修改申请操作
            args.setCancel(true);
            if (!MobileCommonServiceHelper.getInstance()
                .judgeAttFile(this.getView(), BillTypeEnum.EVECTIONBILL.getBillName())) {
                return;
            }
            BusiTripMobDetailCommon.jumpToEdit(false, getView(), getModel());
        }
    }

}
