/*
 * Controls the shared mobile trip detail page. Before binding it fills header info, numbers each
 * entry row with a 1-based seqtext, and sets the starting state of the panelup/paneldown toggle.
 * click later flips that toggle to collapse every card but the first, or to expand them again.
 * Before any operation it writes each row's startdatestr and enddatestr back through the model.
 * After a successful delete, submit or unsubmit it returns to the source page, opens a success
 * page, or reopens the detail page outside workflow mode.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.original.common;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtam.business.busitripmobile.MobBusiEntityRelationHelper;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripBusiness;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripHelper;
import kd.wtc.wtam.formplugin.mob.busitripbill.change.common.CommonUtils;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

/**
 * @description: 移动端出差单公用详情界面控制插件。
 */
public class MobBusiTripDetailPlugin extends AbstractMobBillPlugIn {
    private static final Log LOG = LogFactory.getLog(MobBusiTripDetailPlugin.class);

    private MobBusiTripBusiness mobBusiTripBusiness = MobBusiTripBusiness.getInstance();


    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Only panelup and paneldown have branches in click. The other registered keys reach click
        // but match nothing there.
        this.addClickListeners("panelup","paneldown","lbl_up","lbl_down","tblchange");
    }
    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        IFormView view = this.getView();
        DynamicObject busiTripBill = this.getModel().getDataEntity();
        DynamicObjectCollection busiTripBillEntry = busiTripBill.getDynamicObjectCollection("entryentity");
        MobBusiTripHelper.getInstance().setHeaderInfo(busiTripBill, view);
        // With one row or none there is nothing to collapse, so panelup is hidden. paneldown
        // always starts hidden because the expand branch is the one that shows every card.
        if (busiTripBillEntry.size() <=1){
            this.getView().setVisible(Boolean.FALSE, "panelup");
        }
        this.getView().setVisible(Boolean.FALSE, "paneldown");

        for (int i = 0; i < busiTripBillEntry.size(); i++) {
            // The row index argument writes seqtext per row: rows 0, 1 and 2 get 1, 2 and 3.
            this.getModel().setValue("seqtext",i+1,i);
        }
        MobBusiTripHelper.dateStrCut(busiTripBillEntry,this.getModel());
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control)evt.getSource();
        String key = source.getKey();
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        CardEntry cardEntry = this.getView().getControl("entryentity");
        if ("panelup".equals(key)){
            // When setNotDoubleClick returns true for this key, the click is ignored and no
            // visibility changes.
            boolean isDoubleClick = CommonUtils.setNotDoubleClick(getView(), "panelup");
            if (isDoubleClick) {
                return;
            }
            // Row 0 is skipped so the first card stays visible. With three rows, rows 1 and 2 lose
            // their cardviewpanel. The toggle then swaps panelup for paneldown and hides
            // flexdownup.
            for (int i = 0; i < entryEntity.size(); i++) {
                if (i==0){ continue; }
                cardEntry.setChildVisible(false,i,"cardviewpanel");
            }
            this.getView().setVisible(Boolean.FALSE, "flexdownup");
            this.getView().setVisible(Boolean.TRUE, "paneldown");
            this.getView().setVisible(Boolean.FALSE, "panelup");

        }else if ("paneldown".equals(key)){
            boolean isDoubleClick = CommonUtils.setNotDoubleClick(getView(), "paneldown");
            if (isDoubleClick) {
                return;
            }
            // Mirror of the collapse branch. Rows from index 1 regain cardviewpanel, flexdownup
            // shows again, and the toggle returns to panelup.
            for (int i = 0; i < entryEntity.size(); i++) {
                if (i==0){ continue; }
                cardEntry.setChildVisible(true,i,"cardviewpanel");
            }
            this.getView().setVisible(Boolean.TRUE, "flexdownup");
            this.getView().setVisible(Boolean.TRUE, "panelup");
            this.getView().setVisible(Boolean.FALSE, "paneldown");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        DynamicObject busiTripBill = this.getModel().getDataEntity();
        DynamicObjectCollection busiTripBillEntry = busiTripBill.getDynamicObjectCollection("entryentity");
        // Runs for every operation key before the submit-specific handling. Each row's date
        // strings are read from the data entity and set again through the model.
        for (int i = 0; i < busiTripBillEntry.size(); i++) {
            this.getModel().setValue("startdatestr",busiTripBillEntry.get(i).getString("startdatestr"),i);
            this.getModel().setValue("enddatestr",busiTripBillEntry.get(i).getString("enddatestr"),i);
        }
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Here submit always runs customMustInputVal, without the strict-check condition used by
        // BusiTripMobEidtPlugin, and save gets no handling.
        if ("submit".equals(operateKey)){
            this.mobBusiTripBusiness.setSubmit(this.getView());
            this.mobBusiTripBusiness.customMustInputVal(args,this.getModel(),this.getView());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if ("delete".equals(operateKey) && operationResult.isSuccess()) {
            //如果详情界面删除了单据，则返回源单界面
            BillContainerService.getInstance().returnSource(this.getView());
        } else if ("submit".equals(operateKey) && operationResult.isSuccess()) {
            String applyName = ResManager.loadKDString("{0}申请", "MobBusiTripDetailPlugin_0",
                    "wtc-wtam-formplugin", BillTypeEnum.EVECTIONBILL.getBillName());
            // The success page and the reopened detail page both use the detail form id mapped
            // from the current entity.
            String applyFormId = MobBusiEntityRelationHelper.getOriginalEntityDetail(this.getView().getEntityId());
            BillContainerService.getInstance().openSuccessPage(this.getView(), applyName, applyFormId,
                    this.getModel().getDataEntity().getLong("id"));
        } else if ("unsubmit".equals(operateKey) && operationResult.isSuccess()) {
            String targetFormId = MobBusiEntityRelationHelper.getOriginalEntityDetail(this.getView().getEntityId());
            long pkId = this.getModel().getDataEntity(true).getLong("id");
            Map<String, Object> customParams = new HashMap<String, Object>(2);
            // Reopening after unsubmit passes flagWorkFlow=FALSE, so the workflow panels are hidden.
            customParams.put("flagWorkFlow",Boolean.FALSE);
            // flagFromMyBill TRUE goes to the reopened page along with flagWorkFlow; this class
            // never reads it.
            customParams.put("flagFromMyBill", Boolean.TRUE);
            BillContainerService.getInstance().openDetailPage(this.getView(), targetFormId, pkId, customParams);
        }
    }
}
