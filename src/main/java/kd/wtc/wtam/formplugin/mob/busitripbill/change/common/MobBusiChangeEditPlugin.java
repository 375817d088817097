/*
 * Edits a change request against an existing trip bill on mobile. When the form is created new, it
 * copies header fields, rows and attachments from values passed by the opener. Once data is bound,
 * it saves the bound rows, both attachment lists and the source row trip times into the page cache
 * as Base64 or plain strings. The treatment-method group switches the page between two modes: "0"
 * adjusts actual trip times and "1" records that no trip happened and zeroes every time. Each
 * switch stashes the outgoing mode's rows and attachments and restores the other mode's. Before
 * save and submit it checks the attendance file; afterwards it opens the detail view or a success
 * page.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.change.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtam.business.busitripmobile.BusiTripBillUtil;
import kd.wtc.wtam.business.busitripmobile.MobBusiChangeHelper;
import kd.wtc.wtam.business.busitripmobile.MobBusiEntityRelationHelper;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripBusiness;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripHelper;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * @Description  出差申请单-移动端变更申请表单
 */
public class MobBusiChangeEditPlugin extends AbstractMobFormPlugin {

    /**
     * Page-cache key for the rows saved when the user switches to "1", restored when switching
     * back to "0".
     */
    public static final String NEWENTRYENTITY = "newentryentity";
    /**
     * Page-cache key for the rows as first bound, used as the template for the zeroed no-trip
     * rows.
     */
    public static final String OLDENTRYENTITY = "oldentryentity";
    /**
     * Page-cache key for the attachment list kept aside while the no-trip mode shows the original
     * attachments.
     */
    public static final String NEWATTACHMENT = "newattachment";
    /**
     * Page-cache key for the attachment list read from the stored bill when data is bound.
     */
    public static final String OLDATTACHMENT = "oldattachment";

    private static final Log logger = LogFactory.getLog(MobBusiChangeEditPlugin.class);

    private MobBusiTripBusiness mobBusiTripBusiness = MobBusiTripBusiness.getInstance();

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // Of these keys, click acts on panelup, paneldown and historyflex.
        addClickListeners(new String[]{"panelup", "paneldown", "lbl_up", "lbl_down", "historyflex","historyap"});
        addClickListeners(new String[]{"flextraveltool"});
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        MobileBillShowParameter formShowParameter = (MobileBillShowParameter) evt.getFormShowParameter();
        // The opener may pass the record id as businessKey; it is parsed as a long, so a
        // non-numeric value throws NumberFormatException before the form opens.
        Object customParam = formShowParameter.getCustomParam("businessKey");
        logger.info("MobBusiChangeDetailPlugin.preOpenForm.customParam:{}", customParam);
        if (customParam != null) {
            long pkId = Long.parseLong(formShowParameter.getCustomParam("businessKey").toString());
            // Setting pkId here makes the form load that stored record instead of a blank one.
            formShowParameter.setPkId(pkId);
        }
        formShowParameter.setCaption(ResManager.loadKDString("变更申请", "MobBusiChangeEditPlugin_0",
                "wtc-wtam-formplugin", new Object[0]));
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Fills the new bill from the opener's data; it does nothing unless the status is ADDNEW.
        setReturnValue();
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        IFormView view = getView();
        DynamicObject busiChangeBill = view.getModel().getDataEntity(true);
        DynamicObjectCollection busiChangeBillEntry = busiChangeBill.getDynamicObjectCollection("entryentity");
        // The rows are snapshotted as bound, before any mode switch changes them, so the no-trip
        // mode always starts from the original row set.
        String oldEntryEntityCache = SerializationUtils.serializeToBase64(busiChangeBillEntry);
        getView().getPageCache().put(OLDENTRYENTITY, oldEntryEntityCache);

        // 单明细切换显示
        MobBusiChangeHelper.getInstance().setHeaderInfo(busiChangeBill, view);
        // The page starts expanded, so the expand button is hidden; the collapse button is hidden
        // too when there is at most one row, since nothing would be folded.
        getView().setVisible(Boolean.FALSE, "paneldown");
        if (busiChangeBillEntry.size() <= 1) {
            getView().setVisible(Boolean.FALSE, "panelup");
        }

        // 序号设置
        for (int index = 0; index < busiChangeBillEntry.size(); index++) {
            // seqtext is one-based: row index 0 shows 1, index 1 shows 2.
            this.getModel().setValue("seqtext", index + 1, index);
        }

        // 总时长设置
        DynamicObject mainEntity = getView().getModel().getDataEntity();
        setTripTotal(mainEntity);

        // 附件设置
        Map<String, Object> map = getView().getFormShowParameter().getCustomParam("wtam_busitripbill");
        long pkId;
        // pkId is taken from the custom parameter only when the opener also passed the bill map;
        // otherwise the model's own id is used.
        if (map != null && getView().getFormShowParameter().getCustomParam("pkId") != null) {
            pkId = (Long) getView().getFormShowParameter().getCustomParam("pkId");
        } else {
            pkId = this.getModel().getDataEntity().getLong("id");
        }

        DynamicObject tripBill = MobBusiTripHelper.getInstance().loadDynamicObject(new QFilter("id", "=", pkId));
        if (Objects.nonNull(tripBill)){
            // ischange decides which entity the attachments are read from: the current entity when
            // true, otherwise the original entity paired with this change entity.
            boolean isChange = tripBill.getBoolean("ischange");
            List<Map<String, Object>> oldAttachment;
            if (isChange) {
                oldAttachment = AttachmentServiceHelper.getAttachments(getView().getEntityId(), pkId, "attachmentpanel");
            } else {
                oldAttachment = AttachmentServiceHelper.getAttachments(MobBusiEntityRelationHelper
                        .getChangeEntityOriginalentity(getView().getEntityId()), pkId, "attachmentpanel");
            }
            String oldAttachCache = SerializationUtils.serializeToBase64(oldAttachment);
            // Both attachment keys start with the same list; NEWATTACHMENT is overwritten only
            // when the user switches to "1".
            getView().getPageCache().put(OLDATTACHMENT, oldAttachCache);
            getView().getPageCache().put(NEWATTACHMENT, oldAttachCache);

            // 处理方式设置
            setTreatMethodGroup();

            // 实际出差时长缓存
            long parentId = map != null ? pkId : tripBill.getLong("parent");
            setTripTimeCache(parentId);

            judgeTreatMethod();
        }
        // 显示分录表头
        mobBusiTripBusiness.showEntryCardHeader(getView());
    }

    /**
     * 实际出差时长缓存
     */
    private void setTripTimeCache(long parentId) {
        // Reads the source bill's rows so the "0" mode can restore their trip times by position.
        DynamicObject sourceBillDy = MobBusiTripHelper.getInstance().loadDynamicObject(new QFilter("id", "=", parentId));
        if (sourceBillDy != null) {
            DynamicObjectCollection entityColl = sourceBillDy.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entityColl.size(); index++) {
                BigDecimal tripTime = entityColl.get(index).getBigDecimal("triptime");
                // Stored under keys such as triptime0 and triptime1, matching rows by index rather
                // than by any row id.
                getView().getPageCache().put("triptime" + index, tripTime.toPlainString());
            }
        }
    }

    private void setTreatMethodGroup() {
        // Maps the stored flag into the radio group: true selects "1" (no trip), false selects "0"
        // (adjust times).
        boolean isnottrip = this.getModel().getDataEntity().getBoolean("isnottrip");
        if (isnottrip) {
            this.getModel().setValue("treatmethodgroup", "1");
        } else {
            this.getModel().setValue("treatmethodgroup", "0");
        }
    }

    private void setTripTotal(DynamicObject mainEntity) {
        // Builds the total-time display into the triptotaltimeflex container in apply mode.
        BusiTripBillUtil.tripTotalTimeLineFeed(mainEntity, getView(), "triptotaltimeflex", "apply");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        super.propertyChanged(evt);
        String name = evt.getProperty().getName();
        // Re-runs the mode switch each time the user changes the treatment method.
        if ("treatmethodgroup".equals(name)) {
            judgeTreatMethod();
        }
    }

    /**
     * Switches the page between the two modes using the page-cache snapshots, so switching back
     * and forth keeps the user's edits and attachments from each mode.
     */
    private void judgeTreatMethod() {
        Object treatmethodgroup = this.getModel().getValue("treatmethodgroup");
        Label treatMethodTipsLabel = getView().getControl("treatmethodtips");
        // An empty or missing value counts as "0", so a bill with no choice yet shows the adjust
        // mode.
        if ("0".equals(treatmethodgroup) || "".equals(treatmethodgroup) || treatmethodgroup == null) {
            String newEntryEntityCache = getView().getPageCache().get(NEWENTRYENTITY);
            // NEWENTRYENTITY exists only after the "1" branch has run once; on the first pass in
            // "0" the bound rows are left as they are.
            if (HRStringUtils.isNotEmpty(newEntryEntityCache)) {
                DynamicObjectCollection newEntryEntity = SerializationUtils.deSerializeFromBase64(newEntryEntityCache);
                for (int index = 0; index < newEntryEntity.size(); index++) {
                    DynamicObject entity = newEntryEntity.get(index);
                    // 实际出差时长缓存
                    String tripTimeStr = getView().getPageCache().get("triptime" + index);
                    if (HRStringUtils.isNotEmpty(tripTimeStr)) {
                        // Cached source times are rounded to two places half-up, e.g. a cached
                        // "1.005" becomes 1.01 and the row shows "1.01" followed by the day or
                        // hour label.
                        BigDecimal tripTime = new BigDecimal(tripTimeStr).setScale(2, RoundingMode.HALF_UP);
                        entity.set("triptime", tripTime);
                        this.getModel().setValue("triptime", tripTime, index);

                        String unit;
                        // Unit "A" gets the day label; any other unit, including none, gets the
                        // hour label.
                        if (HRStringUtils.equals(entity.getString("unit"), "A")) {
                            unit = ResManager.loadKDString("天", "MobBusiChangeDetailPlugin_7",
                                    "wtc-wtam-formplugin", new Object[0]);
                        } else {
                            unit = ResManager.loadKDString("小时", "MobBusiChangeDetailPlugin_8",
                                    "wtc-wtam-formplugin", new Object[0]);
                        }
                        entity.set("strapplytime", tripTime.toPlainString() + unit);
                        this.getModel().setValue("strapplytime", tripTime.toPlainString() + unit, index);
                    }
                }

                // The restored collection is set on both data-entity views so that later reads and
                // the card entry see the same rows.
                this.getModel().getDataEntity().set("entryentity", newEntryEntity);
                this.getModel().getDataEntity(true).set("entryentity", newEntryEntity);
            }

            DynamicObject mainEntity = getView().getModel().getDataEntity(true);
            setTripTotal(mainEntity);

            // In adjust mode the attachment area is always shown and editable, even if the cards
            // are collapsed.
            getView().setVisible(Boolean.TRUE, new String[]{"attachmentflex"});
            getView().setEnable(Boolean.TRUE, new String[]{"attachmentpanel"});

            flexVisible(Boolean.TRUE);
            treatMethodTipsLabel.setText(ResManager.loadKDString("实际{0}时间与原{1}单申请的时间不一致，请填写实际{2}时间。",
                    "MobBusiChangeEditPlugin_1", "wtc-wtam-formplugin",
                    new Object[]{BillTypeEnum.EVECTIONBILL.getBillName(), BillTypeEnum.EVECTIONBILL.getBillName(), BillTypeEnum.EVECTIONBILL.getBillName()}));
            // Keeps the stored flag in step with the radio choice, so the value saved matches the
            // mode shown.
            this.getModel().setValue("isnottrip", Boolean.FALSE);
            getView().updateView("entryentity");

            String newAttachCache = getView().getPageCache().get(NEWATTACHMENT);
            List<Map<String, Object>> newAttachment = SerializationUtils.deSerializeFromBase64(newAttachCache);
            AttachmentPanel panel = getControl("attachmentpanel");
            // Rebinds the attachments the user had in adjust mode before switching to "1", or the
            // bill's original list if they never switched.
            panel.bindData(newAttachment);
        } else if ("1".equals(treatmethodgroup)) {
            DynamicObjectCollection newEntryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            String newEntryEntityCache = SerializationUtils.serializeToBase64(newEntryEntity);
            // The user's current adjust-mode rows are stashed so a later switch to "0" can restore
            // them.
            getView().getPageCache().put(NEWENTRYENTITY, newEntryEntityCache);

            // The attachment area is hidden only while the cards are collapsed; otherwise it stays
            // visible but read-only.
            if ("up".equals(getView().getPageCache().get("updown"))) {
                getView().setVisible(Boolean.FALSE, new String[]{"attachmentflex"});
            }
            getView().setEnable(Boolean.FALSE, new String[]{"attachmentpanel"});

            flexVisible(Boolean.FALSE);
            treatMethodTipsLabel.setText(ResManager.loadKDString("实际没有{0}，无需维护{1}信息，原{2}单做失效处理。",
                    "MobBusiChangeEditPlugin_2", "wtc-wtam-formplugin",
                    new Object[]{BillTypeEnum.EVECTIONBILL.getBillName(), BillTypeEnum.EVECTIONBILL.getBillName(), BillTypeEnum.EVECTIONBILL.getBillName()}));
            this.getModel().setValue("isnottrip", Boolean.TRUE);

            String oldEntryEntityCache = getView().getPageCache().get(OLDENTRYENTITY);
            DynamicObjectCollection oldEntryEntity = SerializationUtils.deSerializeFromBase64(oldEntryEntityCache);
            // In no-trip mode every row shows zero time, e.g. "0.00" followed by the day label for
            // unit "A".
            String vaTime = "0.00";
            for (DynamicObject abandonment : oldEntryEntity) {
                if (HRStringUtils.equals(abandonment.getString("unit"), "A")) {
                    String unit = ResManager.loadKDString("天", "MobBusiChangeDetailPlugin_7", "wtc-wtam-formplugin", new Object[0]);
                    abandonment.set("strapplytime", vaTime + unit);
                } else {
                    String unit = ResManager.loadKDString("小时", "MobBusiChangeDetailPlugin_8", "wtc-wtam-formplugin", new Object[0]);
                    abandonment.set("strapplytime", vaTime + unit);
                }

                abandonment.set("triptime", new BigDecimal("0.00"));
            }

            // The rows are replaced wholesale by the snapshot taken at bind time, discarding
            // adjust-mode edits from the model (they survive in NEWENTRYENTITY).
            this.getModel().getDataEntity().set("entryentity", oldEntryEntity);
            this.getModel().getDataEntity(true).set("entryentity", oldEntryEntity);

            for (int index = 0; index < oldEntryEntity.size(); index++) {
                // The model value is zeroed per row as well as on the entity objects, so the
                // displayed field and the entity agree.
                this.getModel().setValue("triptime", 0.00D, index);
            }

            // 总时长设置
            if (getView().getPageCache().get("det") == null) {
                BusiTripBillUtil.tripTotalTimeLineFeed(getView().getModel().getDataEntity(true), getView(), "triptimeflex", "apply");
            }
            getView().getPageCache().put("det", "1");

            // Sequence numbers are rewritten because the row collection was just replaced.
            for (int index = 0; index < oldEntryEntity.size(); index++) {
                this.getModel().setValue("seqtext", index + 1, index);
            }
            this.getView().updateView("entryentity");

            AttachmentPanel panel = getControl("attachmentpanel");
            // Attachments uploaded in adjust mode are stashed, then the panel shows the bill's
            // original list while in no-trip mode.
            List<Map<String, Object>> newAttachment = panel.getAttachmentData();
            String newAttachCache = SerializationUtils.serializeToBase64(newAttachment);
            getView().getPageCache().put(NEWATTACHMENT, newAttachCache);

            String oldAttachCache = getView().getPageCache().get(OLDATTACHMENT);
            List<Map<String, Object>> oldAttachment = SerializationUtils.deSerializeFromBase64(oldAttachCache);
            panel.bindData(oldAttachment);
        }

        // Runs after either branch, and also when the group holds some other value, so the date
        // strings on the final rows are always reformatted.
        MobBusiTripHelper.dateStrCut(this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity"), this.getModel());
    }

    /**
     * true shows the adjust container and hides the collapse and invalid containers; false does
     * the reverse.
     */
    private void flexVisible(Boolean isVisible) {
        getView().setVisible(!isVisible, new String[]{"updownflex"});
        getView().setVisible(!isVisible, new String[]{"invalidflex"});
        getView().setVisible(isVisible, new String[]{"adjustflex"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        DynamicObjectCollection entryEntity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        CardEntry cardEntry = this.getView().getControl("entryentity");
        if ("panelup".equals(key)) {
            // Collapsing hides every card except the first; index 0 always stays visible.
            for (int index = 0; index < entryEntity.size(); index++) {
                if (index != 0) {
                    cardEntry.setChildVisible(false, index, "cardviewpanel");
                }
            }
            getView().setVisible(Boolean.FALSE, new String[]{"attachmentflex"});
            getView().setVisible(Boolean.TRUE, new String[]{"paneldown"});
            getView().setVisible(Boolean.FALSE, new String[]{"panelup"});
            // The updown value is read by judgeTreatMethod to decide whether the attachment area
            // should stay hidden.
            getView().getPageCache().put("updown", "up");
        } else if ("paneldown".equals(key)) {
            for (int index = 0; index < entryEntity.size(); index++) {
                if (index != 0) {
                    cardEntry.setChildVisible(true, index, "cardviewpanel");
                }
            }
            getView().setVisible(Boolean.TRUE, new String[]{"attachmentflex"});
            getView().setVisible(Boolean.TRUE, new String[]{"panelup"});
            getView().setVisible(Boolean.FALSE, new String[]{"paneldown"});
            getView().getPageCache().put("updown", "down");
        } else if ("historyflex".equals(key)) {
            // Opens the history form as a floating panel over this page.
            MobileFormShowParameter showParameter = new MobileFormShowParameter();
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            showParameter.setFormId("wtam_busitriphistory");

            Object pkId = getView().getFormShowParameter().getCustomParam("pkId");
            logger.info("MobBusiChangeDetailPlugin.click.pkId1:{}", pkId);
            // A passed-in pkId of 0 is treated like a missing one, so the history form falls back
            // to this bill's own id.
            if (pkId != null && Long.parseLong(pkId.toString()) != 0L) {
                showParameter.setCustomParam("pkId", pkId);
                logger.info("MobBusiChangeDetailPlugin.click.pkId2:{}", pkId);
            } else {
                showParameter.setCustomParam("pkId", this.getModel().getDataEntity().getLong("id"));
                logger.info("MobBusiChangeDetailPlugin.click.pkId3:{}", this.getModel().getDataEntity().getLong("id"));
            }

            getView().showForm(showParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        if ("back_changever".equals(actionId)) {
            // The returned map is handed to the business helper, which applies the chosen change
            // version to this view.
            Map<String, String> returnData = (Map<String, String>) event.getReturnData();
            mobBusiTripBusiness.setChangEver(getView(), returnData);
        }
    }

    /**
     * Validates the attendance file before save or submit. On failure the operation is cancelled
     * and only the first message is shown; a missing attendance file fails the check.
     */
    private boolean checkPlan(BeforeDoOperationEventArgs args) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // The attendance file's boid is passed to the check, or null when no file is chosen.
        DynamicObject attFile = dataEntity.getDynamicObject("attfilebasef7");

        // 获取授权id
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());
        // The check runs with the TP unified-bill type, the trip apply-bill check and this form's
        // id, under the app id authorised for the view.
        BustripEntityCheckService billCommonCheckHelper = new BustripEntityCheckService(
                attFile == null ? null : attFile.getLong("boid"), UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIP, null,
                this.getView().getFormShowParameter().getFormId(),appId);
        BillResponse billResponse =  billCommonCheckHelper.checkAttfile();
        if (!billResponse.isSuccess()){
            args.setCancel(true);
            List<String> message = billResponse.getMessage();
            if (message != null && !message.isEmpty()) {
                getView().showTipNotification(message.get(0));
            }
            return false;
        }
        return true;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // Save and submit both run the attendance-file check first; a failed check returns at
        // once, so the mandatory-field check is skipped.
        switch (operateKey) {
            case "save":
                if (!checkPlan(args)) {
                    return;
                }
                // Checks the required fields and may cancel the operation through args.
                MobBusiTripBusiness.getInstance().customMustInputVal(args, this.getModel(), this.getView());
                DynamicObjectCollection dynCollection = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                if (dynCollection != null && !dynCollection.isEmpty() && dynCollection.get(0) != null) {
                    // The first row's trip time is only logged; it does not affect the operation.
                    Object trip = dynCollection.get(0).get("triptime");
                    logger.info("BusiTripMobDetailsPlugin.beforeDoOperation.trip:{}", trip);
                }
                break;
            case "submit":
                if (!checkPlan(args)) {
                    return;
                }
                String entityId = this.getView().getEntityId();
                logger.info("BusiTripMobDetailsPlugin.beforeDoOperation.entityId:{}", entityId);

                // Submit also calls setSubmit on the view before the mandatory-field check, which
                // save does not.
                MobBusiTripBusiness.getInstance().setSubmit(getView());
                MobBusiTripBusiness.getInstance().customMustInputVal(args, this.getModel(), this.getView());

                DynamicObjectCollection dynColl = this.getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                if (dynColl != null && !dynColl.isEmpty() && dynColl.get(0) != null) {
                    Object trip = dynColl.get(0).get("triptime");
                    logger.info("BusiTripMobDetailsPlugin.beforeDoOperation.trip:{}", trip);
                }
                break;
            default:
                break;
        }
    }

    // region 事件处理方法

    /**
     * 新增时根据传入的出差单数据填充变更单
     */
    private void setReturnValue() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        logger.info("MobBusiChangeDetailPlugin.setReturnValue.status:{}", status);
        if (OperationStatus.ADDNEW == status) {
            // The opener passes the source bill's data as a map whose entryentity value is a JSON
            // array.
            Map<String, Object> map = formShowParameter.getCustomParam("wtam_busitripbill");
            logger.info("MobBusiChangeDetailPlugin.setReturnValue.map:{}", map);
            if (map == null) {
                return;
            }
            long parentId = 0;
            DynamicObject parentDy;
            try {
                // A non-numeric parent or a failed load is logged and leaves parentDy null, which
                // only skips the write-back of parent row data below.
                parentId = Long.parseLong(String.valueOf(map.get("parent")));
                parentDy = new HRBaseServiceHelper("wtam_busibillchange").loadDynamicObject(new QFilter("id", "=", parentId));
            } catch (Exception e) {
                logger.warn("MobBusiChangeEditPlugin.setReturnValue.getParentPkIdError:{}", e.getMessage());
                parentDy = null;
            }
            // Header fields are copied straight from the map; the parent id is stored as given,
            // not as the parsed number.
            this.getModel().setValue("billstyle", map.get("billstyle"));
            this.getModel().setValue("attfile", map.get("attfile"));
            this.getModel().setValue("attfilebasef7", map.get("attfilebasef7"));
            this.getModel().setValue("personid", map.get("personid"));
            this.getModel().setValue("parent", map.get("parent"));
            this.getModel().setValue("org", map.get("org"));

            JSONArray entrys = (JSONArray) map.get("entryentity");
            for (int i = 0; i < entrys.size(); i++) {
                // Each JSON element gets a new row, and its values are written at index i,
                // following the order of the array.
                this.getModel().createNewEntryRow("entryentity");
                JSONObject jsonObject = entrys.getJSONObject(i);
                this.getModel().setValue("busitriptype", jsonObject.getJSONObject("busitriptype").getLong("id"), i);

                JSONObject to = jsonObject.getJSONObject("to");
                JSONObject from = jsonObject.getJSONObject("from");
                // From and to places are optional; a missing object leaves the field null.
                this.getModel().setValue("to", to != null ? to.getLong("id") : null, i);
                this.getModel().setValue("from", from != null ? from.getLong("id") : null, i);

                this.getModel().setValue("startdatestr", jsonObject.getString("startdatestr"), i);
                this.getModel().setValue("enddatestr", jsonObject.getString("enddatestr"), i);
                this.getModel().setValue("startmethod", jsonObject.getString("startmethod"), i);
                this.getModel().setValue("endmethod", jsonObject.getString("endmethod"), i);
                this.getModel().setValue("enclosuremode", jsonObject.getString("enclosuremode"), i);
                this.getModel().setValue("triptime", jsonObject.getBigDecimal("triptime"), i);
                this.getModel().setValue("efftctime", jsonObject.getBigDecimal("efftctime"), i);
                this.getModel().setValue("unit", jsonObject.getString("unit"), i);
                this.getModel().setValue("entryparentid", jsonObject.getLong("id"), i);
                this.getModel().setValue("startdate", jsonObject.getDate("startdate"), i);
                this.getModel().setValue("enddate", jsonObject.getDate("enddate"), i);

                // 出差工具
                JSONObject tool = jsonObject.getJSONObject("traveltool");
                // The travel tool is referenced by its masterid, and 0 is written when the JSON
                // has no tool.
                long toolId = tool != null ? tool.getLong("masterid") : 0L;
                this.getModel().setValue("traveltool", toolId, i);

                // 申请事由
                OrmLocaleValue ormLocaleValue = (OrmLocaleValue) this.getModel().getValue("tripresontex", i);
                JSONObject reasonJson = jsonObject.getJSONObject("tripresontex");
                BusiTripBillUtil.setLangValue(reasonJson, ormLocaleValue);

                // 申请时长
                OrmLocaleValue strApplyTimeValue = (OrmLocaleValue) this.getModel().getValue("strapplytime", i);
                JSONObject strApplyTimeJson = jsonObject.getJSONObject("strapplytime");
                BusiTripBillUtil.setLangValue(strApplyTimeJson, strApplyTimeValue);

                // 回写原单分录信息
                if (parentDy != null && parentDy.containsProperty("entryentity")
                        && WTCCollections.isNotEmpty(parentDy.getDynamicObjectCollection("entryentity"))
                        && parentDy.getDynamicObjectCollection("entryentity").size() > i) {
                    DynamicObjectCollection entryEntity = parentDy.getDynamicObjectCollection("entryentity");
                    DynamicObjectCollection targetEntry = this.getModel().getEntryEntity("entryentity");
                    if (WTCCollections.isNotEmpty(targetEntry) && targetEntry.size() > i) {
                        BillCommonService.writeInfo2Model(entryEntity.get(i), targetEntry.get(i), this.getModel(), i);
                    }
                }
            }

            Object pkId = this.getView().getFormShowParameter().getCustomParam("pkId");
            // When the opener passes a nonzero pkId, that change bill's billno is shown on the new
            // form.
            if (pkId != null && Long.parseLong(pkId.toString()) != 0L) {
                DynamicObject busiChange = MobBusiChangeHelper.getInstance().loadDynamicObject(new QFilter("id", "=", pkId));
                if (busiChange != null) {
                    this.getModel().setValue("billno", busiChange.getString("billno"));
                }
            }
        }
    }

    /**
     * 保存后回显详情页，提交后打开成功页
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "save":
                DynamicObjectCollection busSaveChangeBillEntry = this.getView().getModel().getDataEntity().getDynamicObjectCollection("entryentity");
                // Date strings are reformatted whether or not the save succeeded.
                MobBusiTripHelper.dateStrCut(busSaveChangeBillEntry, this.getModel());

                boolean isSuccess = args.getOperationResult().isSuccess();
                if (isSuccess) {
                    // The detail form opened is the one paired with this change entity.
                    BusiTripBillUtil.showBusTripDetail(MobBusiEntityRelationHelper.getChangeEntityDetail(this.getView().getEntityId()), this.getModel(), this.getView());
                }
                break;
            case "submit":
                DynamicObjectCollection busChangeBillEntry = this.getView().getModel().getDataEntity().getDynamicObjectCollection("entryentity");
                MobBusiTripHelper.dateStrCut(busChangeBillEntry, this.getModel());

                boolean isSuccessSub = args.getOperationResult().isSuccess();
                if (isSuccessSub) {
                    String applyName = ResManager.loadKDString("{0}变更申请", "MobBusiChangeEditPlugin_3",
                            "wtc-wtam-formplugin", new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()});
                    String applyFormId = MobBusiEntityRelationHelper.getChangeEntityDetail(this.getView().getEntityId());
                    // The success page links to the paired detail form and this bill's id.
                    BillContainerService.getInstance().openSuccessPage(this.getView(), applyName, applyFormId, this.getModel().getDataEntity().getLong("id"));
                }
                break;
            default:
                break;
        }
    }
    // endregion

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        OperationStatus status = getView().getFormShowParameter().getStatus();
        // Attachments are copied only for a new bill opened with a pkId parameter.
        if (status.equals(OperationStatus.ADDNEW)) {
            Long parentId = getView().getFormShowParameter().getCustomParam("pkId");
            if (parentId != null) {
                copyAttachment(parentId);
            }
        }
    }

    private void copyAttachment(Long parentId) {
        OperationStatus status = getView().getFormShowParameter().getStatus();
        if (status.equals(OperationStatus.ADDNEW)) {
            // A fresh global id is assigned to the new bill before binding, so the copied
            // attachments can point to it before the bill itself is saved.
            Long pkValue = DB.genGlobalLongId();
            getModel().getDataEntity().set("id", pkValue);
            HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_attachment");
            // Source attachments are matched by finterid against the parent id as a string.
            QFilter filter = new QFilter("finterid", "=", parentId.toString());
            logger.info("MobBusiChangeDetailPlugin.copyAttachment.parentId:{}", parentId);
            logger.info("MobBusiChangeDetailPlugin.copyAttachment.pkValue:{}", pkValue);
            DynamicObject[] originalAttachments = helper.loadDynamicObjectArray(new QFilter[]{filter});
            logger.info("MobBusiChangeDetailPlugin.copyAttachment.originalAttachments:{}", originalAttachments);
            // With no source attachments it returns early, but the new id assigned above remains
            // on the bill.
            if (originalAttachments == null || originalAttachments.length == 0) {
                return;
            }

            DynamicObject[] attachments = new DynamicObject[originalAttachments.length];
            for (int i = 0; i < originalAttachments.length; i++) {
                DynamicObject attachment = originalAttachments[i];
                DynamicObject newAttachment = helper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(attachment, newAttachment);
                // Each copy is rebound to this form's entity and to the new bill id; all copies
                // are then saved in one call.
                newAttachment.set("fbilltype", getView().getEntityId());
                newAttachment.set("finterid", pkValue);
                attachments[i] = newAttachment;
            }
            helper.save(attachments);
        }
    }
}
