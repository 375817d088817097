/*
 * Shows a business-trip change bill read-only on mobile and routes its buttons. preOpenForm
 * resolves the bill id and forces view status. beforeBindData fills entry texts and shows panels
 * according to the workflow flag and bill status. click collapses or expands the entry cards and
 * opens the change-history page. beforeDoOperation replaces the modify and changerecord operations
 * with page navigation, and afterDoOperation moves to another page after a successful delete,
 * submit or unsubmit. The "pkId" custom parameter passed to the history page is the key
 * BusiTripHistoryPlugin reads.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.change.common;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtam.business.busitripmobile.BusiTripBillUtil;
import kd.wtc.wtam.business.busitripmobile.MobBusiEntityRelationHelper;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripBusiness;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripHelper;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

/**
 * 出差申请单变更表单插件,主要用于查看申请单详情
 *
 */
public class MobBusiChangeDetailPlugin extends AbstractMobBillPlugIn {
    private static final Log LOG = LogFactory.getLog(MobBusiChangeDetailPlugin.class);
    private MobBusiTripBusiness mobBusiTripBusiness = MobBusiTripBusiness.getInstance();

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Clicks on these controls are delivered to click(), which dispatches on the control key.
        this.addClickListeners("historyflex", "tblmodity", "tblchange", "panelup", "paneldown");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        MobileCommonServiceHelper.getInstance().preOpenForm(evt);
        MobileBillShowParameter formShowParameter = (MobileBillShowParameter) evt.getFormShowParameter();
        long pkId;
        // When no pk is set, the id comes from the "businessKey" custom parameter, which is cast
        // to Long. Otherwise the pk is parsed from its string form, so any numeric pk type works.
        if (formShowParameter.getPkId() == null && formShowParameter.getCustomParam("businessKey") != null) {
            pkId = (Long) formShowParameter.getCustomParam("businessKey");
        }else {
            pkId = Long.parseLong(formShowParameter.getPkId().toString());
        }
        LOG.info("MobBusiBillChangeDetaPlugin.preOpenForm.pkId:{}", pkId);
        // The page always opens in view status, however it was launched; the resolved id is
        // written back as the pk so that bill is loaded.
        formShowParameter.setBillStatus(BillOperationStatus.VIEW);
        formShowParameter.setCaption(ResManager.loadKDString("变更申请", "MobBusiChangeDetailPlugin_0", "wtc-wtam-formplugin", new Object[0]));
        formShowParameter.setPkId(pkId);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        IFormView view = this.getView();
        DynamicObject busiTripBill = this.getModel().getDataEntity();
        DynamicObjectCollection busiTripBillEntry = busiTripBill.getDynamicObjectCollection("entryentity");
        // Only change bills flagged isnottrip get their applied time forced to zero. Unit "A" gets
        // the day label and every other unit gets the hour label, for example "0.00" plus the day
        // label.
        if (busiTripBill.getBoolean("ischange")) {
            if (busiTripBill.getBoolean("isnottrip")) {
                String vaTime = "0.00";
                for (DynamicObject abandonment : busiTripBillEntry) {
                    if (HRStringUtils.equals(abandonment.getString("unit"), "A")) {
                        String unit = ResManager.loadKDString("天", "MobBusiChangeDetailPlugin_7", "wtc-wtam-formplugin", new Object[0]);
                        abandonment.set("strapplytime", vaTime + unit);
                    } else {
                        String unit = ResManager.loadKDString("小时", "MobBusiChangeDetailPlugin_8", "wtc-wtam-formplugin", new Object[0]);
                        abandonment.set("strapplytime", vaTime + unit);

                    }
                }

            }
        }
        MobBusiTripHelper.getInstance().setHeaderInfo(busiTripBill, view);
        String billStatus = busiTripBill.getString("billstatus");
        // Every action panel is hidden first, so the checks below only switch on what applies to
        // this bill.
        this.getView().setVisible(Boolean.FALSE, "approvalflex", "headerflex", "buttonflex", "changebuttonflex", "leftflex", "rightflex", "unsubmitbuttonflex");

        // Any value of the flag but FALSE shows the workflow panels.
        Object flagWorkFlow = this.getView().getFormShowParameter().getCustomParam("flagWorkFlow");
        if (flagWorkFlow != null && !Boolean.FALSE.equals(flagWorkFlow)) {
            this.getView().setVisible(Boolean.TRUE, "leftflex");
            this.getView().setVisible(Boolean.TRUE, "rightflex");
            // Editable bills get the action buttons. Otherwise the panel shown depends on status:
            // "C" shows the change buttons, and "D" or "B" show the unsubmit buttons.
            boolean editable = MobileCommonServiceHelper.getInstance().isEditable(this.getModel());
            if (editable) {
                this.getView().setVisible(Boolean.TRUE, "approvalflex", "headerflex", "buttonflex");
            } else {
                this.getView().setVisible(Boolean.TRUE, "approvalflex", "headerflex");
                if ("C".equals(billStatus)) {
                    this.getView().setVisible(Boolean.TRUE, "changebuttonflex");
                } else if ("D".equals(billStatus) || "B".equals(billStatus)) {
                    this.getView().setVisible(Boolean.TRUE, "unsubmitbuttonflex");
                }
            }
        }
        // These status checks run after the workflow branch and take precedence. Status "A" or "G"
        // shows the header and buttons, and "A" also hides the approval panel even if the workflow
        // branch showed it.
        if ("A".equals(billStatus) || "G".equals(billStatus)) {
            this.getView().setVisible(Boolean.TRUE, "headerflex", "buttonflex");
        }
        if ("A".equals(billStatus)) {
            this.getView().setVisible(Boolean.FALSE, "approvalflex");
        }

        // The collapse control appears only when there is more than one entry; the expand control
        // starts hidden because all cards start expanded.
        boolean showUp = busiTripBillEntry.size() > 1;
        this.getView().setVisible(showUp, "panelup");
        this.getView().setVisible(Boolean.FALSE, "paneldown");

        for (int index = 0; index < busiTripBillEntry.size(); index++) {
            // seqtext is a 1-based display number, so row index 0 shows 1.
            this.getModel().setValue("seqtext", index + 1, index);
        }

        // The same isnottrip flag drives both labels: adjustment with the "after change" caption,
        // or void with the "original" caption.
        boolean treatMethod = this.getModel().getDataEntity().getBoolean("isnottrip");
        Label treatMethodLab = this.getView().getControl("treatmethodlab");
        Label changeLab = this.getView().getControl("changelab");

        if (!treatMethod) {
            treatMethodLab.setText(ResManager.loadKDString("单据调整", "MobBusiChangeDetailPlugin_1",
                    "wtc-wtam-formplugin", new Object[0]));
            changeLab.setText(ResManager.loadKDString("【变更后】", "MobBusiChangeDetailPlugin_2", "wtc-wtam-formplugin", new Object[0]));
        } else {
            treatMethodLab.setText(ResManager.loadKDString("单据作废", "MobBusiChangeDetailPlugin_3",
                    "wtc-wtam-formplugin", new Object[0]));
            changeLab.setText(ResManager.loadKDString("【原】", "MobBusiChangeDetailPlugin_4", "wtc-wtam-formplugin", new Object[0]));
        }

        MobBusiTripHelper.dateStrCut(busiTripBillEntry, this.getModel());

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        CardEntry cardEntry = this.getView().getControl("entryentity");
        if ("panelup".equals(key)) {
            // Each direction has its own throttle key, so a quick collapse followed by an expand
            // is not blocked.
            boolean isDoubleClick = CommonUtils.setNotDoubleClick(this.getView(), "panelup");
            if (isDoubleClick) {
                return;
            }
            // The loop starts at index 1, so the first card stays visible when the list is
            // collapsed.
            for (int index = 1; index < entryEntity.size(); index++) {
                cardEntry.setChildVisible(false, index, "cardviewpanel");
            }
            this.getView().setVisible(Boolean.FALSE, "flexdownup");
            this.getView().setVisible(Boolean.TRUE, "paneldown");
            this.getView().setVisible(Boolean.FALSE, "panelup");
        } else if ("paneldown".equals(key)) {
            boolean isDoubleClick = CommonUtils.setNotDoubleClick(this.getView(), "paneldown");
            if (isDoubleClick) {
                return;
            }
            for (int index = 1; index < entryEntity.size(); index++) {
                cardEntry.setChildVisible(true, index, "cardviewpanel");
            }
            this.getView().setVisible(Boolean.TRUE, "flexdownup");
            this.getView().setVisible(Boolean.TRUE, "panelup");
            this.getView().setVisible(Boolean.FALSE, "paneldown");
        } else if ("historyflex".equals(key)) {
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setFormId("wtam_busitriphistory");
            // The history page reads "pkId" as a String or Long; a Long is passed here.
            showParameter.setCustomParam("pkId", getModel().getDataEntity().getLong("id"));
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        //修改申请
        if (HRStringUtils.equals("modify", operateKey)) {
            // The standard operation is cancelled in both branches; the work is done by opening
            // another page instead.
            args.setCancel(Boolean.TRUE);
            // If the attendance-file check returns false, nothing further happens.
            if (!MobileCommonServiceHelper.getInstance().judgeAttFile(this.getView(), BillTypeEnum.EVECTIONBILL.getBillName())) {
                return;
            }
            MobileBillShowParameter formShowParameter = (MobileBillShowParameter) this.getView().getFormShowParameter();
            //移除互斥数据
            mobBusiTripBusiness.releaseMutexIfIsCurrentUser((Long) formShowParameter.getPkId(), getView().getEntityId());
            showBusiTripBillMob(MobBusiEntityRelationHelper.getChangeEntityChangeedit(this.getView().getEntityId()));

        } else if (HRStringUtils.equals("changerecord", operateKey)) {
            //变更申请
            args.setCancel(true);
            if (!MobileCommonServiceHelper.getInstance().judgeAttFile(this.getView(), BillTypeEnum.EVECTIONBILL.getBillName())) {
                return;
            }
            // The bill is re-queried by id, so the void and new-bill checks use the stored record
            // rather than the values on this page.
            final long id = this.getModel().getDataEntity().getLong("id");
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_busitripbill");
            DynamicObject dynamicObject = helper.queryOne(id);
            if (dynamicObject.getBoolean("isnottrip")) {
                this.getView().showTipNotification(ResManager.loadKDString("已销差的数据不能变更。", "MobBusiChangeDetailPlugin_5", "wtc-wtam-formplugin", new Object[0]));
                return;
            }
            boolean isnewbill = dynamicObject.getBoolean("isnewbill");
            // A bill whose isnewbill is false is refused with the repeated-change message.
            if (!isnewbill) {
                this.getView().showTipNotification(BillUnifyKDStringHelper.changeRepeat(BillTypeEnum.EVECTIONBILL.getBillName()));
                return;
            }
            Map<String, Object> returnMap = BusiTripBillUtil.getReturnMap(this.getModel().getDataEntity(true));
            BillCommonService commonService = new BillCommonService();
            BillApplyTypeEnum billApplyTypeEnum = commonService.billChangeOpenType(this.getModel().getDataEntity(true));
            // Bills that billChangeOpenType classifies as SELF open the self-change form; all
            // other cases open the general change-detail form.
            String targetFormId = BillApplyTypeEnum.SELF == billApplyTypeEnum ? "wtam_buchangeselfmob" : "wtam_busichangedetail";

            Map<String, Object> customParams = new HashMap<>(2);
            customParams.put("wtam_busitripbill", returnMap);
            customParams.put("pkId", id);
            BillContainerService.getInstance().openChangePage(this.getView(), targetFormId, customParams);
        } else {
            // For any other operation, each row's startdatestr and enddatestr are written back
            // through setValue, so the model sets them row by row before the operation runs.
            DynamicObject busiTripBill = this.getModel().getDataEntity();
            DynamicObjectCollection busiTripBillEntry = busiTripBill.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < busiTripBillEntry.size(); index++) {
                this.getModel().setValue("startdatestr", busiTripBillEntry.get(index).getString("startdatestr"), index);
                this.getModel().setValue("enddatestr", busiTripBillEntry.get(index).getString("enddatestr"), index);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Navigation happens only when the operation succeeded; a failed result leaves the page as
        // it is.
        if ("delete".equals(operateKey) && operationResult.isSuccess()) {
            BillContainerService.getInstance().returnSource(this.getView());
        } else if ("submit".equals(operateKey) && operationResult.isSuccess()) {
            String applyName = ResManager.loadKDString("{0}申请",
                    "MobBusiChangeDetailPlugin_6", "wtc-wtam-formplugin", new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()});
            String applyFormId = MobBusiEntityRelationHelper.getChangeEntityDetail(this.getView().getEntityId());
            BillContainerService.getInstance().openSuccessPage(this.getView(), applyName, applyFormId,
                    this.getModel().getDataEntity().getLong("id"));
        } else if ("unsubmit".equals(operateKey) && operationResult.isSuccess()) {
            String targetFormId = MobBusiEntityRelationHelper.getChangeEntityDetail(this.getView().getEntityId());
            long pkId = this.getModel().getDataEntity(true).getLong("id");
            Map<String, Object> customParams = new HashMap<>(2);
            // flagWorkFlow FALSE makes beforeBindData skip the workflow panels on the reopened
            // detail page.
            customParams.put("flagFromMyBill", Boolean.TRUE);
            customParams.put("flagWorkFlow", Boolean.FALSE);
            BillContainerService.getInstance().openDetailPage(this.getView(), targetFormId, pkId, customParams);
        }
    }


    /**
     * Opens the edit form for this bill's id. The "pkId" custom parameter carries the parent bill
     * id, or the bill's own id when "parent" is null, and isAbnormal is passed as false.
     */
    private void showBusiTripBillMob(String formId) {
        long pkId = this.getModel().getDataEntity().getLong("id");
        Map<String, Object> customParams = new HashMap<>(2);
        customParams.put("isAbnormal", Boolean.FALSE);
        long parentId = (this.getModel().getDataEntity().get("parent") != null ? this.getModel().getDataEntity().getLong("parent") : this.getModel().getDataEntity().getLong("id"));
        customParams.put("pkId", parentId);

        BillContainerService.getInstance().openEditPage(this.getView(), formId, pkId, customParams);
    }
}
