/*
 * Drives the read-only mobile detail page of a business trip bill filed for another person.
 * preOpenForm resolves which bill to load, forces view status and sets the caption; beforeBindData
 * sets the detail buttons and hides the button area when the model is not editable. The change and
 * modify operations are always cancelled and handled here instead: an attachment check first, then
 * a permission check for change or a file rights check for modify, before moving to the change or
 * edit page. A confirmed file rights box also leads to the edit page.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.original.other;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtam.business.busitripmobile.CheckWtamPermissionHelper;
import kd.wtc.wtam.formplugin.mob.busitripbill.common.BusiTripMobCommon;
import kd.wtc.wtam.formplugin.mob.busitripbill.original.common.BusiTripMobDetailCommon;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

public class MobBusiTripOtherDetailPlugin extends AbstractMobBillPlugIn {

    /**
     * Logs only the resolved bill id in preOpenForm.
     */
    private static final Log LOG=LogFactory.getLog(MobBusiTripOtherDetailPlugin.class);

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 控制详情页按钮
        BusiTripMobDetailCommon common = new BusiTripMobDetailCommon();
        // Buttons are set first; hiding buttonflex afterwards overrides them for a bill that is
        // not editable.
        common.handleDetailButton(getModel(), getView());
        if (!MobileCommonServiceHelper.getInstance().isEditable(getModel())) {
            getView().setVisible(false, "buttonflex");
        }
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
        MobileCommonServiceHelper.getInstance().preOpenForm(evt);
        MobileBillShowParameter formShowParameter=(MobileBillShowParameter)evt.getFormShowParameter();
        long pkId;
        // The businessKey custom param is used only when no pkId is given and must hold a long;
        // otherwise the pkId's text form is parsed, so a pkId of "123" gives 123.
        if (formShowParameter.getPkId()==null&&formShowParameter.getCustomParam("businessKey")!=null){
            pkId = (long)formShowParameter.getCustomParam("businessKey");
        }else {
            pkId= Long.parseLong(formShowParameter.getPkId().toString());
        }
        LOG.info("MobBusiTripDetailPlugin.preOpenForm.pkId:{}",pkId);
        // 单据状态设置为查看态
        formShowParameter.setBillStatus(BillOperationStatus.VIEW);
        formShowParameter.setCaption(ResManager.loadKDString("为他人申请{0}", "MobBusiTripOtherDetailPlugin_0", "wtc-wtam-formplugin",BillTypeEnum.EVECTIONBILL.getBillName()));
        // Writing the resolved id back lets a page opened by businessKey load the same bill as one
        // opened by pkId.
        formShowParameter.setPkId(pkId);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source=(FormOperate) args.getSource();
        final String operateKey=source.getOperateKey();
        if("change".equals(operateKey)){
            // Cancelling first means the standard change operation never runs, whichever branch
            // follows.
            args.setCancel(true);
            if (!MobileCommonServiceHelper.getInstance().judgeAttFile(this.getView(),BillTypeEnum.EVECTIONBILL.getBillName())) {
                return;
            }

            // 判断变更权限
            boolean isChaPerm = CheckWtamPermissionHelper.getInstance().checkPermission("4730fc9f000029ae",getView());
            if (isChaPerm) {
                BusiTripMobDetailCommon common = new BusiTripMobDetailCommon();
                common.clickChange(getModel(),this.getView());
            } else {
                this.getView().showTipNotification(ResManager.loadKDString(
                    "无“为他人{0}申请”的“变更”权限，请联系管理员。", "MobBusiTripOtherDetailPlugin_1", "wtc-wtam-formplugin",
                    BillTypeEnum.EVECTIONBILL.getBillName()));
            }
        }else if("modify".equals(operateKey)){
            args.setCancel(true);
            if (!MobileCommonServiceHelper.getInstance().judgeAttFile(this.getView(),BillTypeEnum.EVECTIONBILL.getBillName())) {
                return;
            }

            // On a failed rights check the box is shown and confirmCallBack continues to the edit
            // page on Yes.
            if (!BusiTripMobCommon.handleCheckAttFileRight(this.getView(), this.getModel())) {
                BusiTripMobCommon.showAttFileRightChangeBox(this);
                return;
            }
            // Passes false here, while the confirm path passes true after the attachment is to be
            // cleared.
            BusiTripMobDetailCommon.jumpToEdit(false, this.getView(), this.getModel());
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only a confirmed file right box leads to the edit page, with the file cleared.
        if ("CONFIRM_TYPE_ATT_RIGHT".equals(messageBoxClosedEvent.getCallBackId())
                && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            BusiTripMobDetailCommon.jumpToEdit(true, this.getView(), this.getModel());
        }
    }
}
