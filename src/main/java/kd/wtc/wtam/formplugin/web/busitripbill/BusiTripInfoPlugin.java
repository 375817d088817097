/*
 * Handles a dialog for entering or editing one business-trip entry, which is opened from a parent
 * bill form and returns its data entity to that form. Binding fills the model from custom show
 * parameters and from the parent's matching entry row. Edits to the dates or the trip type rerun
 * the attendance checks, recompute the trip duration and required fields, and test the period
 * against the parent's other rows. The "comf" operation repeats these checks and is cancelled on
 * any failure; on success the entity goes back to the parent. The "singleStyle" parameter routes
 * tips to the parent view and copies the trip type into the parent's first entry row.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.IFormView;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.CityEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.wtc.wtam.business.tp.TpInfoExpService;
import kd.sdk.wtc.wtam.business.tp.TpInfoParameterParam;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.WtcTimeRangeControlService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.web.applybill.service.BustripBillPeriodService;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeEventEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.BillEntryEntityVo;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 出差信息
 */
public class BusiTripInfoPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    /**
     * Used only to log which extension class handles the trip-info hook in afterBindData.
     */
    private static final Log LOG = LogFactory.getLog(BusiTripInfoPlugin.class);
    /**
     * Bound to the wtam_busitripbill entity. In change mode it loads the stored bill that holds
     * the entry whose id is kept in the changecheck field.
     */
    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtam_busitripbill");

    /**
     * For a button whose operation key is "comf", runs the time-range check on the current data
     * entity before the click goes ahead. If the check fails, the click is cancelled, so the
     * operation never starts, and item2 of the result is shown as the tip.
     */
    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Button button = (Button) evt.getSource();
        String operationKey = button.getOperationKey();
        if ("comf".equals(operationKey)) {
            Tuples.Tuple2<Boolean, String> passTimeCheck = WtcTimeRangeControlService.getInstance().passCheckTime(getModel()
                .getDataEntity(true), ApplyBillCheckEnum.BUSTRIPFORM, BillTypeEnum.EVECTIONBILL.getBillName());
            if (!passTimeCheck.item1) {
                evt.setCancel(true);
                getView().showTipNotification(passTimeCheck.item2);
            }
        }
    }

    /**
     * The personid and attfile parameters are unboxed to primitive long, so both must be supplied:
     * a missing one throws NullPointerException. The editentry parameter is present only when an
     * existing row is edited; without it the form opens empty apart from person and attendance
     * file.
     */
    public void beforeBindData(EventObject eventObject) {
        JSONObject map = getView().getFormShowParameter().getCustomParam("editentry");
        long personId = (Long) getView().getFormShowParameter().getCustomParam("personid");
        long attfileBo = (Long) getView().getFormShowParameter().getCustomParam("attfile");
        getModel().setValue("personid", personId);
        getModel().setValue("attfile", attfileBo);
        if (map != null) {
            setTripValue(map, attfileBo);
        }
    }

    /**
     * Runs after binding. It applies change-mode enablement and hides the changecheck field. It
     * stores this page id in the parent's page cache under tripInfoPageId. Finally it marks the
     * model unchanged, so the values set during binding do not count as user edits.
     */
    public void afterBindData(EventObject evt) {
        getView().getFormShowParameter().getStatus();
        setChangeVisible();
        getView().setVisible(Boolean.FALSE, new String[]{"changecheck"});
        JSONObject map = getView().getFormShowParameter().getCustomParam("editentry");
        if (map != null) {
            // The editentry parameter wraps the row data in a nested object of the same name. Only
            // that inner object is passed to the extension.
            JSONObject jsonObject = map.getJSONObject("editentry");
            TpInfoParameterParam tpInfoParameterParam = new TpInfoParameterParam(getView(), jsonObject);
            // Hands the view and the row data to a TpInfoExpService extension through
            // invokeReplace, which lets the extension set field values after the default binding.
            WTCPluginProxy<TpInfoExpService> hrPluginProxy = WTCPluginProxyFactory.create(TpInfoExpService.class, "kd.sdk.wtc.wtam.business.tp.TpInfoExpService");
            // 【二开埋点】出差信息扩展方法调用赋值
            hrPluginProxy.invokeReplace(hrPlugin -> {
                LOG.info("【二开埋点】出差信息扩展方法调用赋值开始,调用扩展类：{}", hrPlugin.getClass().getName());
                hrPlugin.setTpInfoValue(tpInfoParameterParam);
            });
        }
        getView().getParentView().getPageCache().put("tripInfoPageId", getView().getPageId());
        getModel().setDataChanged(false);
    }

    /**
     * Only acts in change mode. It loads the stored bill containing the entry whose id is in
     * changecheck and picks that row. findFirst().get() throws when no row matches, so changecheck
     * must hold an existing entry id.
     */
    private void setChangeVisible() {
        if (this.isfromChange()) {
            Long attfile = this.getModel().getDataEntity().getLong("attfile");
            long parentEntryId = this.getModel().getDataEntity().getLong("changecheck");
            DynamicObject dynamicObject = this.serviceHelper.loadDynamicObject(new QFilter("entryentity.id", "=", parentEntryId));
            DynamicObject entryRow = dynamicObject.getDynamicObjectCollection("entryentity").stream().filter((et) -> {
                return (Long)et.getPkValue() == parentEntryId;
            }).findFirst().get();
            BustripEntityCheckService parentEntryCheck = new BustripEntityCheckService(attfile, entryRow, this.getView().getEntityId(), getAuthAppIdForFormPlugin(getView()));
            // The matching change setting decides editability: isvehicle governs traveltool, and
            // isdestination governs both from and to. When no setting matches, enablement is left
            // as it is.
            DynamicObject matchChangeSet = parentEntryCheck.getMatchChangeSet();
            if (matchChangeSet != null) {
                this.getView().setEnable(matchChangeSet.getBoolean("isvehicle"), new String[]{"traveltool"});
                this.getView().setEnable(matchChangeSet.getBoolean("isdestination"), new String[]{"to", "from"});
            }
        }

    }

    /**
     * The outer map carries rowindex, strapplytime and tripresontex. All other fields sit in its
     * nested editentry object. Basedata fields arrive as nested JSON objects and are reduced to
     * their id by getEntityId.
     */
    private void setTripValue(JSONObject map, long attfileBo) {
        JSONObject customParam = map.getJSONObject("editentry");
        Integer rowindex = map.getInteger("rowindex");
        Date startDate = customParam.getDate("startdate");
        String startDatestr = customParam.getString("startdatestr");
        Date endDate = customParam.getDate("enddate");
        String endDatestr = customParam.getString("enddatestr");
        String startMethod = customParam.getString("startmethod");
        String endMethod = customParam.getString("endmethod");
        Long tripTool = getEntityId(customParam, "traveltool");
        String unit = customParam.getString("unit");
        String strapplytime = map.getString("strapplytime");
        Date owndate = customParam.getDate("owndate");
        Long to = getEntityId(customParam, "to");
        Long from = getEntityId(customParam, "from");
        Long typeId = getEntityId(customParam, "busitriptype");
        Object tripResonTex = map.get("tripresontex");
        BigDecimal tripTime = customParam.getBigDecimal("triptime");
        // entryparentid must be present, because toString is called on it below to fill
        // changecheck.
        Long entryParentId = customParam.getLong("entryparentid");
        this.getModel().setValue("startdate", startDate);
        this.getModel().setValue("startdatestr", startDatestr);
        this.getModel().setValue("enddate", endDate);
        this.getModel().setValue("enddatestr", endDatestr);
        this.getModel().setValue("startmethod", startMethod);
        this.getModel().setValue("endmethod", endMethod);
        this.getModel().setValue("owndate", owndate);
        this.getModel().setValue("traveltool", tripTool);
        this.getModel().setValue("busitriptype", typeId);
        this.getModel().setValue("to", to);
        this.getModel().setValue("from", from);
        this.getModel().setValue("tripresontex", tripResonTex);
        this.getModel().setValue("rowindex", rowindex);
        this.getModel().setValue("unit", unit);
        // If the passed display text is empty, it is rebuilt from triptime and unit.
        this.getModel().setValue("strapplytime", tranApplyTime(strapplytime, unit, tripTime));
        this.getModel().setValue("triptime", tripTime);
        this.getModel().setValue("changecheck", entryParentId.toString());
        // Each link in the chain is checked in turn, because the parent view, its model, its data
        // entity or its entryentity property may be absent.
        boolean entryIsNotEmpty = getView().getParentView() != null && getView().getParentView().getModel() != null &&
                getView().getParentView().getModel().getDataEntity() != null && getView().getParentView().getModel().getDataEntity().containsProperty("entryentity") &&
                WTCCollections.isNotEmpty(getView().getParentView().getModel().getEntryEntity("entryentity"));
        // rowindex is 1-based and must be an Integer. For example, rowindex 3 needs at least 3
        // parent rows and copies the row at index 2 into this model.
        boolean rowIndexIsNotNull = map.containsKey("rowindex") && map.get("rowindex") instanceof Integer;
        if (entryIsNotEmpty && rowIndexIsNotNull) {
            DynamicObjectCollection entryEntity = getView().getParentView().getModel().getEntryEntity("entryentity");
            if (entryEntity.size() > (map.getInteger("rowindex") - 1)) {
                BillCommonService.writeInfo2Model(entryEntity.get(map.getInteger("rowindex") - 1), this.getModel().getDataEntity());
            }
        }

        // The parent is looked up by parent page id without its plugins. If it cannot be found,
        // the required-field setup below is skipped.
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentView == null) {
            return;
        }

        // A successful base-set check yields the list of required flags, and setBusiConfig applies
        // them to the controls. A failure leaves the controls as they were.
        BustripEntityCheckService billCommonCheckHelper = new BustripEntityCheckService(Long.valueOf(attfileBo), UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIPFORM, getModel().getDataEntity(true), parentView.getEntityId(), getAuthAppIdForFormPlugin(getView()));
        BillResponse billResponse = billCommonCheckHelper.checkBaseSet();
        if (billResponse.isSuccess()) {
            List<String> mustInput = billCommonCheckHelper.getMustInput();
            setBusiConfig(mustInput);
        }
    }

    /**
     * Returns strapplytime when it is not empty. Otherwise it appends a unit label to tripTime:
     * unit "A" gives the day label, any other value (null included) gives the hour label. For
     * example, 1.5 with unit "A" gives 1.5 followed by the day label, and a null tripTime is
     * concatenated as the text null.
     */
    private String tranApplyTime(String strapplytime, String unit, BigDecimal tripTime) {
        if (HRStringUtils.isEmpty(strapplytime)) {
            String unitStr = "";
            if (HRStringUtils.equals("A", unit)) {
                unitStr = ResManager.loadKDString("天", "BusiTripInfoPlugin_1", "wtc-wtam-formplugin",
                        new Object[0]);
            } else {
                unitStr = ResManager.loadKDString("小时", "BusiTripInfoPlugin_2", "wtc-wtam-formplugin",
                        new Object[0]);
            }
            return tripTime + unitStr;
        }
        return strapplytime;
    }

    /**
     * This is reached only when beforeDoOperation did not cancel "comf". The whole data entity
     * becomes the dialog's return value to the parent.
     */
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        if ("comf".equals(operateKey)) {
            this.getView().returnDataToParent(this.getView().getModel().getDataEntity());
        }
    }

    /**
     * Each flag both sets and clears its fields, so calling this again after a new base-set check
     * fully replaces the previous state. isplace governs both to and from. isneedenclosure is
     * written to the enclosuremode field as "1" or "0" instead of a control flag.
     */
    private void setBusiConfig(List<String> list) {
        if (list.contains("isreasonrequired")) {
            setMustInput("tripresontex", true);
        } else {
            setMustInput("tripresontex", false);
        }
        if (list.contains("isvehicle")) {
            setMustInput("traveltool", true);
        } else {
            setMustInput("traveltool", false);
        }
        if (list.contains("isplace")) {
            setMustInput("to", true);
            setMustInput("from", true);
        } else {
            setMustInput("to", false);
            setMustInput("from", false);
        }
        //是否附件
        if (list.contains("isneedenclosure")) {
            getModel().setValue("enclosuremode", "1");
        } else {
            getModel().setValue("enclosuremode", "0");
        }
    }

    /**
     * The control must exist on the form and be a FieldEdit, because it is cast and used without a
     * null check.
     */
    private void setMustInput(String controlKey, boolean isMustInput) {
        FieldEdit fieldEdit = getView().getControl(controlKey);
        fieldEdit.setMustInput(isMustInput);
    }

    /**
     * The attendance file, dates and type are read after the change, so they hold the new values.
     * Without a parent view nothing is done. The parent's applytyperadio decides whether the date
     * check also checks attendance-file authorization.
     */
    public void propertyChanged(PropertyChangedArgs changedArgs) {
        String name = changedArgs.getProperty().getName();
        long attfile = getModel().getDataEntity().getLong("attfile");
        Date startdate = getModel().getDataEntity().getDate("startdate");
        Date enddate = getModel().getDataEntity().getDate("enddate");
        DynamicObject busitriptype = getModel().getDataEntity().getDynamicObject("busitriptype");
        IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentView == null) {
            return;
        }
        Boolean applyType = parentView.getModel().getDataEntity().getBoolean("applytyperadio");
        switch (name) {
            // For date edits there are three stages, and each can stop the rest: the time-range
            // check, the date check that sets owndate, and the base-set check that fills the
            // duration and required flags and tests overlap.
            case "startdate":
            case "enddate":
                // 校验开始/结束时间合法性
                Tuples.Tuple2<Boolean, String> verifyTime = WtcTimeRangeControlService.getInstance().passCheckTime(getModel()
                        .getDataEntity(true), ApplyBillCheckEnum.BUSTRIPFORM, BillTypeEnum.EVECTIONBILL.getBillName());
                if (!verifyTime.item1) {
                    // Clearing inside beginInit/endInit keeps these writes from raising
                    // propertyChanged again. updateView then refreshes the display text, which
                    // init-mode writes do not push to the client.
                    this.getModel().beginInit();
                    voidApplyTime();
                    getModel().endInit();
                    this.getView().updateView("strapplytime");
                    return;
                }

                // Runs only when both dates are set. On failure it clears the duration text, shows
                // the first message, and sends the parent view's pending actions to the client.
                if (startdate != null && enddate != null) {
                    BustripEntityCheckService billCommonCheckHelper = new BustripEntityCheckService(Long.valueOf(attfile), UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIPFORM, getModel().getDataEntity(), parentView.getEntityId(), getAuthAppIdForFormPlugin(parentView));
                    billCommonCheckHelper.setNeedCheckAttFileAuth(applyType);
                    BillResponse billResponse = billCommonCheckHelper.checkStartDateAndEndDate();
                    if (billResponse.isSuccess()) {
                        Date ownDate = (Date) billResponse.getData();
                        getModel().setValue("owndate", ownDate);
                    } else {
                        voidApplyTime();
                        List<String> message = billResponse.getMessage();
                        getView().showTipNotification(message.get(0));
                        getView().sendFormAction(getView().getParentView());
                        break;
                    }
                }
                // Needs both dates and a trip type. On success the response data is a
                // BillApplyTimeResult, and a non-empty message is still shown as a tip. For
                // example, a result in unit "A" fills triptime in days and strapplytime with its
                // description.
                if (startdate != null && enddate != null && busitriptype != null) {
                    BustripEntityCheckService billCommonCheckHelper = new BustripEntityCheckService(Long.valueOf(attfile), UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIPFORM, getModel().getDataEntity(), parentView.getEntityId(), getAuthAppIdForFormPlugin(parentView));
                    billCommonCheckHelper.setFlagByBusTrip(true);
                    BillResponse billResponse = billCommonCheckHelper.checkBaseSet();
                    if (billResponse.isSuccess()) {
                        if (WTCCollections.isNotEmpty(billResponse.getMessage())) {
                            showTipsNotify(billResponse.getMessage().get(0));
                        }
                        BillApplyTimeResult timeResult = (BillApplyTimeResult) billResponse.getData();
                        getModel().setValue("triptime", timeResult.getTimeByUnit());
                        getModel().setValue("efftctime", timeResult.getOtherTime());
                        getModel().setValue("unit", timeResult.getUnit());
                        getModel().setValue("strapplytime", timeResult.getDesc());
                        // 设置必录
                        List<String> mustInput = billCommonCheckHelper.getMustInput();
                        setBusiConfig(mustInput);
                        // 暂存单重叠
                        List<BillEntryEntityVo> entryEntityVos = transform2VO(parentView.getModel()
                                .getEntryEntity("entryentity"), attfile);
                        BillEntryEntityVo thisVo = transformThisVo(getModel().getDataEntity(), parentView.getModel().getEntryEntity("entryentity").size());
                        billResponse = new BustripBillPeriodService().checkStagingBillRepeat(entryEntityVos, thisVo);
                        // In single mode the overlap result is not acted on. Instead the selected
                        // type is copied into the parent's first entry row, which is created when
                        // the parent has none.
                        if (!billResponse.isSuccess() && !isSingleTrip()) {
                            String errorMsg = ResManager.loadKDString("与已添加时段重叠，请重新输入。",
                                    "BusiTripInfoPlugin_3", "wtc-wtam-formplugin", new Object[0]);
                            getView().showTipNotification(errorMsg);
                            getView().sendFormAction(getView().getParentView());
                            break;
                        } else if (isSingleTrip()) {
                            // 紧凑版下将出差类型同步到父页面分录
                            IFormView parentView1 = getView().getParentView();
                            DynamicObjectCollection entryEntity = parentView1.getModel().getEntryEntity("entryentity");
                            if (entryEntity.isEmpty()) {
                                parentView1.getModel().createNewEntryRow("entryentity");
                            }

                            parentView1.getModel().setValue("busitriptype", busitriptype, 0);
                            getView().sendFormAction(getView().getParentView());
                        }
                    } else {
                        voidApplyTime();
                        List<String> message = billResponse.getMessage();
                        getView().showTipNotification(message.get(0));
                        getView().sendFormAction(getView().getParentView());
                        break;
                    }
                }
                break;
            // A new trip type clears the dates and duration and makes the four detail fields
            // optional. They become required again only when new dates pass the base-set check and
            // setBusiConfig runs. Each control is null-checked before use.
            case "busitriptype":
                // 出差形式变更事件
                changeTypeEvent();
                BasedataEdit tripControl = getView().getControl("traveltool");
                CityEdit fromControl = getView().getControl("from");
                CityEdit toControl = getView().getControl("to");
                TextEdit reasonControl = getView().getControl("tripresontex");
                if (tripControl != null) {
                    tripControl.setMustInput(false);
                }
                if (fromControl != null) {
                    fromControl.setMustInput(false);
                }
                if (toControl != null) {
                    toControl.setMustInput(false);
                }
                if (reasonControl != null) {
                    reasonControl.setMustInput(false);
                }
                if (isSingleTrip()) {
                    IFormView parentView1 = getView().getParentView();
                    DynamicObjectCollection entryEntity = parentView1.getModel().getEntryEntity("entryentity");
                    if (entryEntity.isEmpty()) {
                        parentView1.getModel().createNewEntryRow("entryentity");
                    }
                    parentView1.getModel().setValue("busitriptype", busitriptype, 0);
                    getView().sendFormAction(getView().getParentView());

                }
                // Runs after the fields are cleared, so the time-range control gets the new type
                // together with the emptied dates and methods.
                this.sendChangeTripTypeControl(changedArgs);
                break;
            // Any change to changecheck makes the trip type editable again.
            case "changecheck":
                getView().setEnable(true, new String[]{"busitriptype"});
        }

    }

    /**
     * The writes happen inside init mode, so clearing the dates does not reach the date branch of
     * propertyChanged. Only startdatestr and strapplytime are refreshed on the client afterwards.
     */
    private void changeTypeEvent() {
        IDataModel model = this.getModel();

        model.beginInit();
        model.setValue("startdate", null);
        model.setValue("enddate", null);
        model.setValue("startmethod", null);
        model.setValue("endmethod", null);
        model.setValue("startdatestr", "");
        model.setValue("enddatestr", "");

        this.voidApplyTime();
        model.endInit();
        this.getView().updateView("startdatestr");
        this.getView().updateView("strapplytime");
    }

    /**
     * Builds an ApplyTimeTypeParam that points at wtbd_traveltype and its applytimetype and
     * jumpstep fields. It adds the new type id, the attendance file, the current dates and
     * methods, and the disable tip. The service fills argsModel, which is sent to the wtctimerange
     * control as a CHANGE_TYPE event stamped with the current time.
     */
    private void sendChangeTripTypeControl(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        if (HRStringUtils.equals(name, "busitriptype")) {
            IDataModel model = this.getModel();
            // The first change row's new value is either a DynamicObject or null when the type is
            // cleared, so typeId can be null.
            Object newValue = args.getChangeSet()[0].getNewValue();
            Long typeId = newValue == null ? null : ((DynamicObject) newValue).getLong("id");
            DynamicObject dataEntity = model.getDataEntity(true);
            long attFileBoId = model.getDataEntity().getLong("attfile");
            Date startTime = dataEntity.getDate("startdate");
            Date endTime = dataEntity.getDate("enddate");
            WtcTimeRangeModel wtcTimeRangeModel = new WtcTimeRangeModel();
            WtcTimeRangeArgsModel argsModel = new WtcTimeRangeArgsModel();
            String startMethod = dataEntity.getString("startmethod");
            String endMethod = dataEntity.getString("endmethod");
            WtcTimeRangeControlService wtcTimeRangeControlService = WtcTimeRangeControlService.getInstance();
            ApplyTimeTypeParam param = new ApplyTimeTypeParam();
            param.setEntity("wtbd_traveltype");
            param.setApplyTimeTypeField("applytimetype");
            param.setJumpStepField("jumpstep");
            param.setTypeId(typeId);
            param.setAttFileBoId(attFileBoId);
            param.setOriStartTime(startTime);
            param.setOriEndTime(endTime);
            param.setOriStartBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByValue(startMethod));
            param.setOriEndBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByValue(endMethod));
            param.setDisableTip(wtcTimeRangeControlService.getDisableTip(BillTypeEnum.EVECTIONBILL.getBillName()));
            wtcTimeRangeControlService.setApplyTimeTypeData(param, argsModel);
            CustomControl customControl = getView().getControl("wtctimerange");
            wtcTimeRangeModel.setEvent(WtcTimeRangeEventEnum.CHANGE_TYPE.value);
            wtcTimeRangeModel.setArgs(argsModel);
            wtcTimeRangeModel.setTimestamp((new Date()).getTime());
            customControl.setData(wtcTimeRangeModel);
        }
    }

    /**
     * None of these field names matches a case in propertyChanged. Clearing them outside init mode
     * therefore starts no further checks.
     */
    private void voidApplyTime() {
        getModel().setValue("strapplytime", null);
        getModel().setValue("startdatestr", null);
        getModel().setValue("unit", null);
    }

    /**
     * Resolves the authorization app id for the given view. Callers pass either this dialog or its
     * parent view.
     */
    private String getAuthAppIdForFormPlugin(IFormView view) {
        return BillCommonService.getInstance().getAuthAppIdForFormPlugin(view);
    }

    /**
     * For "comf", the checks run only when a trip type is selected; with no type the operation is
     * not blocked here. Missing dates cancel the operation and send a GET_DATA event to the
     * wtctimerange control. Then the date check, the base-set check and, in change mode, the
     * change-set check each cancel on failure.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate operate = (FormOperate)args.getSource();
        String operateKey = operate.getOperateKey();
        if ("comf".equals(operateKey)) {
            DynamicObject type = getModel().getDataEntity().getDynamicObject("busitriptype");
            if (type != null) {
                Date startDate = getModel().getDataEntity().getDate("startdate");
                Date endDate = getModel().getDataEntity().getDate("enddate");
                Long attfile = getModel().getDataEntity().getLong("attfile");
                IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
                if (parentView == null) {
                    return;
                }

                Boolean applyType = parentView.getModel().getDataEntity().getBoolean("applytyperadio");
                if (startDate == null || endDate == null) {
                    this.showTipsNotify(ResManager.loadResFormat("请填写日期范围。", "BusiTripInfoPlugin_0", "wtc-wtam-formplugin", new Object[0]));
                    args.setCancel(true);
                    WtcTimeRangeModel wtcTimeRangeModel = new WtcTimeRangeModel();
                    wtcTimeRangeModel.setEvent(WtcTimeRangeEventEnum.GET_DATA.value);
                    wtcTimeRangeModel.setTimestamp(System.currentTimeMillis());
                    CustomControl customControl = this.getView().getControl("wtctimerange");
                    customControl.setData(wtcTimeRangeModel);
                    return;
                }

                // The same date check as propertyChanged. On success it sets owndate from the
                // response data before the base-set check runs.
                BustripEntityCheckService billCommonCheckHelper = new BustripEntityCheckService(attfile, UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIPFORM, this.getModel().getDataEntity(), parentView.getEntityId(), getAuthAppIdForFormPlugin(parentView));
                billCommonCheckHelper.setNeedCheckAttFileAuth(applyType);
                BillResponse billResponse = billCommonCheckHelper.checkStartDateAndEndDate();
                if (billResponse.isSuccess()) {
                    Date ownDate = (Date)billResponse.getData();
                    getModel().setValue("owndate", ownDate);
                } else {
                    String msg = billResponse.getMessage().get(0);
                    this.showTipsNotify(msg);
                    args.setCancel(true);
                    return;
                }

                billResponse = billCommonCheckHelper.checkBaseSet();
                if (billResponse.isSuccess()) {
                    // The current entry is compared with the stored entry named by changecheck,
                    // using the change rules loaded for that stored row.
                    if (this.isfromChange()) {
                        long parentEntryId = this.getModel().getDataEntity().getLong("changecheck");
                        DynamicObject dynamicObject = this.serviceHelper.loadDynamicObject(new QFilter("entryentity.id", "=", parentEntryId));
                        DynamicObject entryRow = dynamicObject.getDynamicObjectCollection("entryentity").stream().filter((et) -> {
                            return (Long)et.getPkValue() == parentEntryId;
                        }).findFirst().get();
                        BustripEntityCheckService parentEntryCheck = new BustripEntityCheckService(attfile, UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIPFORM, entryRow, this.getView().getEntityId(), getAuthAppIdForFormPlugin(getView()));
                        BillResponse changeResponse = parentEntryCheck.checkChangeSet(this.getModel().getDataEntity());
                        if (!changeResponse.isSuccess()) {
                            String msg = changeResponse.getMessage().get(0);
                            this.showTipsNotify(msg);
                            args.setCancel(true);
                            return;
                        }
                    }
                    // In single mode the operation proceeds after the base-set and change checks.
                    // It skips the duration write, the required-field check and the overlap check.
                    if (isSingleTrip()) {
                        return;
                    }

                    BillApplyTimeResult timeResult = (BillApplyTimeResult)billResponse.getData();
                    getModel().setValue("triptime", timeResult.getTimeByUnit());
                    getModel().setValue("efftctime", timeResult.getOtherTime());
                    getModel().setValue("unit", timeResult.getUnit());
                    getModel().setValue("strapplytime", timeResult.getDesc());
                    // 校验必录
                    List<String> mustInput = billCommonCheckHelper.getMustInput();
                    // checkMustInput may cancel without returning, so the overlap check below
                    // still runs and can show a second tip.
                    this.checkMustInput(mustInput, args);

                    // 暂存单重叠
                    List<BillEntryEntityVo> entryEntityVos = transform2VO(parentView.getModel()
                            .getEntryEntity("entryentity"), attfile);
                    BillEntryEntityVo thisVo = transformThisVo(getModel().getDataEntity(), parentView.getModel().getEntryEntity("entryentity").size());
                    billResponse = new BustripBillPeriodService().checkStagingBillRepeat(entryEntityVos, thisVo);
                    if (!billResponse.isSuccess()) {
                        String errorMsg = ResManager.loadKDString("与已添加时段重叠，请重新输入。",
                                "BusiTripInfoPlugin_3", "wtc-wtam-formplugin", new Object[0]);
                        this.showTipsNotify(errorMsg);
                        args.setCancel(true);
                        return;
                    }

                } else {
                    String msg = billResponse.getMessage().get(0);
                    this.showTipsNotify(msg);
                    args.setCancel(true);
                    return;
                }
            }
        }

    }

    /**
     * A rowindex of 0 marks an entry not yet in the parent and becomes size plus one; for example,
     * 3 parent rows give 4. An edited row keeps its own 1-based number, which matches the
     * numbering from transform2VO.
     */
    private static BillEntryEntityVo transformThisVo(DynamicObject dataEntity, int size) {
        BillEntryEntityVo billEntryEntityVo = new BillEntryEntityVo();
        billEntryEntityVo.setRowIndex(dataEntity.getInt("rowindex") == 0 ?
                size + 1 : dataEntity.getInt("rowindex"));
        billEntryEntityVo.setAttFileBoid(dataEntity.getLong("attfile"));
        billEntryEntityVo.setStartDate(dataEntity.getDate("startdate"));
        billEntryEntityVo.setEndDate(dataEntity.getDate("enddate"));
        billEntryEntityVo.setStartMethod(dataEntity.getString("startmethod"));
        billEntryEntityVo.setEndMethod(dataEntity.getString("endmethod"));
        billEntryEntityVo.setOwnDate(dataEntity.getDate("owndate"));
        return billEntryEntityVo;
    }

    /**
     * Numbers the parent rows from 1 in collection order. Every row gets the given attendance file
     * instead of a value read from the row.
     */
    private static List<BillEntryEntityVo> transform2VO(DynamicObjectCollection entryEntity, Long attfile) {
        List<BillEntryEntityVo> list = new ArrayList<>(4);
        int index = 1;
        for (DynamicObject entry : entryEntity) {
            BillEntryEntityVo billEntryEntityVo = new BillEntryEntityVo();
            billEntryEntityVo.setRowIndex(index);
            billEntryEntityVo.setAttFileBoid(attfile);
            billEntryEntityVo.setStartDate(entry.getDate("startdate"));
            billEntryEntityVo.setEndDate(entry.getDate("enddate"));
            billEntryEntityVo.setStartMethod(entry.getString("startmethod"));
            billEntryEntityVo.setEndMethod(entry.getString("endmethod"));
            billEntryEntityVo.setOwnDate(entry.getDate("owndate"));
            list.add(billEntryEntityVo);
            index++;
        }
        return list;
    }

    /**
     * The isfromchange parameter is unboxed directly, so it must be supplied whenever this is
     * called.
     */
    private boolean isfromChange() {
        return (Boolean)this.getView().getFormShowParameter().getCustomParam("isfromchange");
    }

    /**
     * Collects a label for each flagged field that is still empty (traveltool, from, to,
     * tripresontex). The labels are joined with "、" into one message, and the operation is
     * cancelled. For example, with isplace required and both places empty, two labels appear in
     * one tip.
     */
    private void checkMustInput(List<String> mustInput, BeforeDoOperationEventArgs args) {
        DynamicObject type = getModel().getDataEntity().getDynamicObject("busitriptype");
        List<String> list = Lists.newArrayListWithExpectedSize(4);
        if (mustInput.contains("isvehicle")) {
            DynamicObject dynamicObject = getModel().getDataEntity().getDynamicObject("traveltool");
            if (Objects.isNull(dynamicObject)) {
                list.add(ResManager.loadKDString("“交通工具”", "BusiTripInfoPlugin_7", "wtc-wtam-formplugin", new Object[0]));
            }
        }

        if (mustInput.contains("isplace")) {
            DynamicObject from = getModel().getDataEntity().getDynamicObject("from");
            DynamicObject to = getModel().getDataEntity().getDynamicObject("to");
            if (from == null) {
                list.add(ResManager.loadKDString("“出发地”", "BusiTripInfoPlugin_4", "wtc-wtam-formplugin", new Object[0]));
            }

            if (to == null) {
                // type is not null here, because beforeDoOperation only reaches this check after a
                // trip type is selected.
                list.add(ResManager.loadKDString("“目的地”", "BusiTripInfoPlugin_5", "wtc-wtam-formplugin", new Object[]{type.getString("name")}));
            }
        }

        if (mustInput.contains("isreasonrequired")) {
            String desc = getModel().getDataEntity().getString("tripresontex");
            if (HRStringUtils.isEmpty(desc)) {
                list.add(ResManager.loadKDString("“出差原因”", "BusiTripInfoPlugin_6", "wtc-wtam-formplugin", new Object[0]));
            }
        }

        if (!list.isEmpty()) {
            String join = String.join("、", list);
            this.showTipsNotify(ResManager.loadKDString("请按要求填写{0}。", "BusiTripInfoPlugin_8", "wtc-wtam-formplugin", new Object[]{join}));
            args.setCancel(true);
        }
    }

    /**
     * Returns the id of a nested basedata object, or null when the key is absent.
     */
    private Long getEntityId(JSONObject editEntry, String fieldTo) {
        JSONObject toEnt = editEntry.getJSONObject(fieldTo);
        if (toEnt != null) {
            return toEnt.getLong("id");
        }
        return null;
    }

    /**
     * Registers this plugin as the F7 listener for busitriptype and traveltool and as a click
     * listener for btnok. Both basedata controls must exist on the form.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit busiTripTypeEdit = getView().getControl("busitriptype");
        busiTripTypeEdit.addBeforeF7SelectListener(this);
        BasedataEdit tripTool = getView().getControl("traveltool");
        tripTool.addBeforeF7SelectListener(this);
        addClickListeners(new String[]{"btnok"});
    }

    /**
     * Under strict bill checking, the trip-type lookup uses the parent's org and is limited to the
     * allowed type ids. In change mode these are the types allowed for changing the stored entry;
     * otherwise they are the types allowed for the attendance file. Without strict checking the
     * lookup is left unfiltered.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if ("busitriptype".equals(name)) {
            if (!BillCommonService.billCheckIsStrict()) {
                return;
            }

            if (beforeF7SelectEvent.getFormShowParameter() instanceof ListShowParameter) {
                ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
                IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
                if (parentView != null) {
                    long orgId = parentView.getModel().getDataEntity().getLong("org.id");
                    formShowParameter.setUseOrgId(orgId);
                }
            }

            long attfileBo = getModel().getDataEntity().getLong("attfile");
            BustripEntityCheckService service = new BustripEntityCheckService(this.getView().getEntityId());
            Set<Long> enumTypeIdSet;
            if (this.isfromChange()) {
                long changecheck = getModel().getDataEntity().getLong("changecheck");
                enumTypeIdSet = service.getChangeEnumTypeIds(attfileBo, changecheck, ApplyBillCheckEnum.BUSTRIP, getAuthAppIdForFormPlugin(getView()));
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", enumTypeIdSet));
            } else {
                enumTypeIdSet = service.getEnumTypeIdSet(attfileBo, UnifyBillEnum.TP, getAuthAppIdForFormPlugin(getView()));
                beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in",enumTypeIdSet));
            }
        } else if ("traveltool".equals(name)) {
            if (beforeF7SelectEvent.getFormShowParameter() instanceof ListShowParameter) {
                ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
                IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
                if (parentView != null) {
                    formShowParameter.setUseOrgId(parentView.getModel().getDataEntity().getLong("org.id"));
                }
            }
        }

    }

    /**
     * In single mode tips are shown on the parent view; otherwise they are shown on this dialog.
     */
    private void showTipsNotify(String msg) {
        if (this.isSingleTrip()) {
            getView().getParentView().showTipNotification(msg);
        } else {
            getView().showTipNotification(msg);
        }

    }

    /**
     * Checking containsKey first avoids unboxing a null when singleStyle is absent. The parameter
     * must still be a Boolean when it is present.
     */
    private boolean isSingleTrip() {
        return getView().getFormShowParameter().getCustomParams().containsKey("singleStyle") && (Boolean)getView().getFormShowParameter().getCustomParam("singleStyle");
    }

}
