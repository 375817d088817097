/*
 * Drives the mobile card-entry page of a business trip bill. It opens mobile selection pages for
 * dates, trip type and travel tool, and writes their results back through MobBusiTripBusiness in
 * closedCallBack. It also validates each edited entry row. When a row's dates or start/end methods
 * change, timeChange first compares the row with values held in the page cache and runs the date
 * and overlap checks; only if it returns false does checkTimeAndType compute the apply time and
 * required fields. Changing the trip type instead clears the row's time fields so they must be
 * picked again, and getCardEntry chooses which card entry control receives the row-level
 * visibility changes.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.CityEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtam.business.busitrip.BusiTripBillKDStringHelper;
import kd.wtc.wtam.business.busitripmobile.BusiTripBillUtil;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripBusiness;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripHelper;
import kd.wtc.wtam.common.constants.busitripbill.BusiTripConstants;
import kd.wtc.wtam.common.constants.busitripbill.BusiTripMConstants;
import kd.wtc.wtam.formplugin.mob.busitripbill.original.common.BusiTripMobEditCommon;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.WtcTimeRangeControlService;
import kd.wtc.wtbs.business.mobile.ComComponentsHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.service.BustripBillPeriodService;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.components.TypeSelCusStyleEnum;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.BillEntryEntityVo;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class BusiTripMobEntryInfoPlugin extends AbstractMobBillPlugIn implements BeforeF7SelectListener,
        BusiTripMConstants, BusiTripConstants {

    /**
     * Shared logger; the check paths log request inputs, results and timings at info level.
     */
    private static final Log LOG = LogFactory.getLog(BusiTripMobEntryInfoPlugin.class);
    /**
     * Singleton business helper that reads and writes the entry rows behind every selection page
     * and entry operation on this form.
     */
    private MobBusiTripBusiness mobBusiTripBusiness = MobBusiTripBusiness.getInstance();

    /**
     * Registers clicks on the flex panels that open the mobile pickers, and F7 interception for
     * the city, travel tool and trip type fields.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // These four keys are the only ones click() acts on; every other key falls to its default
        // branch.
        addClickListeners(new String[]{"startdateflex", "enddateflex", "flexbusitriptype", "flextraveltool"});
        BasedataEdit from = this.getControl("from");
        from.addBeforeF7SelectListener(this);
        BasedataEdit to = this.getControl("to");
        to.addBeforeF7SelectListener(this);
        // The travel tool and trip type editors are null-checked because not every form that uses
        // this plugin places them, while from/to are expected on all of them.
        BasedataEdit travelTool = this.getView().getControl("traveltool");
        if(travelTool != null){
            travelTool.addBeforeF7SelectListener(this);
        }
        BasedataEdit busiTripType = this.getControl("busitriptype");
        if(busiTripType != null){
            busiTripType.addBeforeF7SelectListener(this);
        }
    }

    /**
     * After data is bound, re-applies the required markers for rows that already carry a trip
     * type, so reopening a saved bill shows the same markers that editing produced.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        Object attFile = this.getModel().getDataEntity(true).get("attfile");
        // Without an attendance file the type check has no context, so every marker is left in its
        // default state.
        if (attFile == null) {
            return;
        }
        DynamicObjectCollection busChangeBillEntry = this.getView().getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentity");
        CardEntry entryGrid = getCardEntry();
        for (int index = 0; index < busChangeBillEntry.size(); index++) {
            DynamicObject dy = busChangeBillEntry.get(index);
            if (dy.get("busitriptype") != null) {
                // Required markers are only recomputed when the bill check is strict; otherwise
                // rows with a type keep whatever visibility they already have.
                if (BillCommonService.billCheckIsStrict()) {
                    setMust(index, entryGrid);
                }
            } else {
                // A row without a trip type has no rules to read, so both the travel-tool and
                // reason markers are hidden for it.
                entryGrid.setChildVisible(false, index, "istravelrequire", "isreasonrequire");
            }
        }
    }

    /**
     * Recomputes which fields are mandatory for one row from its trip type settings and toggles
     * the row's two markers to match, without touching its time values.
     */
    private void setMust(int focusRow, CardEntry entryGrid) {
        DynamicObject mainEntity = this.getView().getModel().getDataEntity(true);
        DynamicObject dataEntity = mainEntity.getDynamicObjectCollection("entryentity").get(focusRow);
        // All three of start date, end date and trip type must be set, because checkBaseSet
        // evaluates the type against the chosen period; a partly filled row is left unchanged.
        if (dataEntity.get("startdate") != null && dataEntity.get("enddate") != null && dataEntity.get("busitriptype") != null) {
            BustripEntityCheckService checkTypeHelper = getCheckHelper(dataEntity);
            BillResponse typeResponse = checkTypeHelper.checkBaseSet();
            if (typeResponse.isSuccess() && checkTypeHelper.getMustInput() != null) {
                List<String> mustInput = checkTypeHelper.getMustInput();
                // The raw must-input list from the check is converted into field keys before it is
                // matched against "tripresontex" and "traveltool" and passed to setFieldMustInput.
                List<String> mustInpConvert = BusiTripBillUtil.setMustInpConvert(mustInput);
                if (mustInpConvert.contains("tripresontex")) {
                    entryGrid.setChildVisible(true, focusRow, "isreasonrequire");
                } else {
                    entryGrid.setChildVisible(false, focusRow, "isreasonrequire");
                }
                BusiTripBillUtil.setFieldMustInput(mustInpConvert, this.getView());
                if (mustInpConvert.contains("traveltool")) {
                    entryGrid.setChildVisible(true, focusRow, "istravelrequire");
                } else {
                    entryGrid.setChildVisible(false, focusRow, "istravelrequire");
                }
            }
        }
    }

    /**
     * Reacts only to the row's time fields and its trip type; the focus row of the card entry is
     * taken as the row that was edited.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        CardEntry entryGrid = getCardEntry();
        int focusRow = entryGrid.getEntryState().getFocusRow();
        switch (name) {
            case "startmethod":
            case "endmethod":
            case "startdate":
            case "enddate":
                // A true result means the row no longer matches the cached selection or its date
                // check failed, so the type and time calculation is skipped for this change.
                if (timeChange(focusRow)) {
                    return;
                }
                checkTimeAndType(focusRow, entryGrid);
                break;
            case "busitriptype":
                changeTypeEvent(focusRow);
                break;
        }
    }


    /**
     * Clears every time-related field on the row, because apply time, unit and dates computed for
     * the old trip type may not hold for the new one.
     */
    private void changeTypeEvent(int index) {
        IDataModel model = this.getModel();
        // Wrapping the clears in beginInit/endInit keeps them from re-entering propertyChanged's
        // date branch, which would otherwise run timeChange on half-cleared rows.
        model.beginInit();
        model.setValue("startmethod", null, index);
        model.setValue("endmethod", null, index);
        model.setValue("triptime", null, index);

        model.setValue("efftctime", null, index);
        model.setValue("unit", null, index);
        model.setValue("strapplytime", null, index);

        model.setValue("startdate", null, index);
        model.setValue("enddate", null, index);
        model.setValue("owndate", null, index);
        model.endInit();

        // The display strings are set outside the init block; propertyChanged has no case for
        // them, so they trigger no checks.
        model.setValue("startdatestr", "", index);
        model.setValue("enddatestr", "", index);
        this.getView().updateView("entryentity");
        // entryentity1 only exists on forms that use the change entry card, so it is refreshed
        // only when the control is present.
        Control entryentitychange = this.getView().getControl("entryentity1");
        if(entryentitychange != null){
            this.getView().updateView("entryentity1");
        }

        // Recomputes the bill's total trip time now that this row's time has been cleared.
        BusiTripMobEditCommon.setTripTotal(model.getDataEntity(true), this.getView());

        CardEntry entryGrid = getCardEntry();
        int focusRow = entryGrid.getEntryState().getFocusRow();
        // With the times cleared, nothing is known yet about mandatory fields, so both markers are
        // hidden until checkTimeAndType runs again.
        entryGrid.setChildVisible(false, focusRow, "istravelrequire");
        entryGrid.setChildVisible(false, focusRow, "isreasonrequire");
        this.getView().updateView("istravelrequire");
        this.getView().updateView("isreasonrequire");
    }

    /**
     * Runs the trip type check for the focus row and, on success, writes the computed apply time
     * back into the row and refreshes the required markers and the bill total.
     */
    private void checkTimeAndType(int focusRow, CardEntry entryGrid) {
        DynamicObject mainEntity = this.getView().getModel().getDataEntity(true);
        DynamicObject dataEntity = mainEntity.getDynamicObjectCollection("entryentity").get(focusRow);
        // Does nothing until dates and type are all present, so the first date pick on a new row
        // produces no tip.
        if (dataEntity.get("startdate") != null && dataEntity.get("enddate") != null && dataEntity.get("busitriptype") != null) {
            BustripEntityCheckService checkTypeHelper = getCheckHelper(dataEntity);

            long startCost = System.currentTimeMillis();
            BillResponse typeResponse = checkTypeHelper.checkBaseSet();
            LOG.info("BusiTripMobCommonPlugin.propertyChanged.BUSITRIPTYPE. startTime={},endtime={}", startCost, System.currentTimeMillis());

            if (typeResponse.isSuccess()) {
                // On success the response data holds the apply time result: a description string,
                // the time in the type's unit, another time value and the unit itself, written to
                // strapplytime, triptime, efftctime and unit.
                BillApplyTimeResult timeResult = (BillApplyTimeResult) typeResponse.getData();
                LOG.info("BusiTripMobCommonPlugin.propertyChanged.timeResult:{}", timeResult);

                this.getView().getModel().setValue("strapplytime", timeResult.getDesc(), focusRow);
                this.getView().getModel().setValue("triptime", timeResult.getTimeByUnit(), focusRow);
                this.getView().getModel().setValue("efftctime", timeResult.getOtherTime(), focusRow);
                this.getView().getModel().setValue("unit", timeResult.getUnit(), focusRow);

                // Must-input rules are optional in the result; when absent, the markers keep their
                // previous state but the total is still recalculated.
                if (checkTypeHelper.getMustInput() != null) {
                    List<String> mustInput = checkTypeHelper.getMustInput();
                    LOG.info("BusiTripMobCommonPlugin.propertyChanged.mustInput:{}", mustInput);
                    List<String> mustInpConvert = BusiTripBillUtil.setMustInpConvert(mustInput);
                    LOG.info("BusiTripMobCommonPlugin.propertyChanged.mustInpConvert:{}", mustInpConvert);
                    BusiTripBillUtil.setFieldMustInput(mustInpConvert, this.getView());
                    if (mustInpConvert.contains("traveltool")) {
                        entryGrid.setChildVisible(true, focusRow, "istravelrequire");
                    } else {
                        entryGrid.setChildVisible(false, focusRow, "istravelrequire");
                    }
                    if (mustInpConvert.contains("tripresontex")) {
                        entryGrid.setChildVisible(true, focusRow, "isreasonrequire");
                    } else {
                        entryGrid.setChildVisible(false, focusRow, "isreasonrequire");
                    }
                }
                LOG.info("BusiTripMobCommonPlugin.propertyChanged.setTripTotal:{}", mainEntity);
                BusiTripMobEditCommon.setTripTotal(mainEntity, this.getView());
            } else {
                // Only the first message of a failed check is shown, and the row's time fields are
                // left as they were.
                LOG.info("BusiTripMobCommonPlugin.propertyChanged.BUSITRIPTYPE.Message:{}", typeResponse.getMessage().get(0));
                this.getView().showTipNotification(typeResponse.getMessage().get(0));
            }
        }
    }

    /**
     * Routes taps on the flex panels to the matching mobile selection page, each opened with a
     * callback id that closedCallBack later dispatches on.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();

        String key = control.getKey();
        switch (key) {
            case "startdateflex":
            case "enddateflex":
                // A person must be chosen on the header first; otherwise a localized error naming
                // the bill type is shown and no page opens.
                if (this.getView().getModel().getDataEntity().get("personid") == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9{0}\u4eba\u5458\u3002", "BusiTripMobEntryInfoPlugin_0",
                            "wtc-wtam-formplugin", new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()}));
                    break;
                }
                // Dates cannot be picked before a trip type exists, because the date page's time
                // granularity and defaults come from the type.
                if (this.getView().getModel().getValue("busitriptype") == null) {
                    String tip = WtcTimeRangeControlService.getInstance().getDisableTip(BillTypeEnum.EVECTIONBILL.getBillName());
                    this.getView().showTipNotification(tip);
                    return;
                }
                // The date page receives the clicked row's current values and type-driven
                // defaults, and returns through the "back_selectdate" callback.
                Map<String, Object> dateparams = setSelectDateParams();
                CloseCallBack closeCallBackStartdate = new CloseCallBack(this, "back_selectdate");
                ComComponentsHelper.getInstance().openMultiSelectDate(this.getView(), TypeSelCusStyleEnum.BUSITRIP.getEvent(), dateparams, closeCallBackStartdate);
                break;
            case "flexbusitriptype":
                if (this.getView().getModel().getDataEntity().get("personid") == null) {
                    this.getView().showErrorNotification(ResManager.loadKDString("\u8bf7\u9009\u62e9{0}\u4eba\u5458\u3002",
                            "BusiTripMobEntryInfoPlugin_1",
                            "wtc-wtam-formplugin", new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()}));
                    break;
                }

                String entityId = this.getView().getEntityId();
                // Trip types available to this form are queried for the current view; an empty
                // list shows a tip instead of opening an empty picker.
                List<Map<String, String>> params = mobBusiTripBusiness.queryBusTripType(this.getView(), entityId);
                if (params.size() == 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("\u65e0{0}\u7c7b\u578b\u6570\u636e\u3002",
                            "BusiTripMobEntryInfoPlugin_2",
                            "wtc-wtam-formplugin",
                            new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()}));
                    break;
                }
                CloseCallBack typeCallBack = new CloseCallBack(this, "back_type");
                ComComponentsHelper.getInstance().openTypePage(this.getView(),
                        ResManager.loadKDString("\u8bf7\u9009\u62e9",
                                "BusiTripMobEntryInfoPlugin_3",
                                "wtc-wtam-formplugin"), TypeSelCusStyleEnum.BUSITRIP.getEvent(), params, typeCallBack);
                break;
            case "flextraveltool":
                clickTravelTool();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the travel tool picker, or shows a tip when no travel tool data is returned, with the
     * result coming back through "back_traveltool".
     */
    private void clickTravelTool() {
        List<Map<String, String>> travelToolParams = mobBusiTripBusiness.queryTravelTool(this.getView());
        if (travelToolParams.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("\u65e0\u4ea4\u901a\u5de5\u5177\u6570\u636e\u3002",
                    "BusiTripMobEntryInfoPlugin_4",
                    "wtc-wtam-formplugin"));
        } else {
            CloseCallBack typeCallBack = new CloseCallBack(this, "back_traveltool");
            ComComponentsHelper.getInstance().openNoHelpTypePage(this.getView(),
                    ResManager.loadKDString("\u8bf7\u9009\u62e9", "BusiTripMobEntryInfoPlugin_5",
                            "wtc-wtam-formplugin"), TypeSelCusStyleEnum.BUSITRAVEL.getEvent(), travelToolParams, typeCallBack);
        }
    }

    /**
     * Builds the parameters for the date selection page of the clicked entry row.
     */
    private Map<String, Object> setSelectDateParams() {
        // The attendance file id is read from the header and defaults to 0 further down when the
        // header has none.
        DynamicObject mainDataEntity = this.getView().getModel().getDataEntity();
        Long attFileBo = null;
        if (mainDataEntity != null && mainDataEntity.getDynamicObject("attfile") != null) {
            attFileBo = mainDataEntity.getDynamicObject("attfile").getLong("id");
        }
        // The clicked row is serialized to Base64 so the date page can rebuild the whole row
        // without another query.
        DynamicObject dynamicObject = mobBusiTripBusiness.getEntryClickRowData(this.getView());
        String entryEntityStr = SerializationUtils.serializeToBase64(dynamicObject);

        // The original times and start/end methods of the row go into the parameter, together with
        // the trip type entity and its fields for apply-time type and jump step, so the range
        // service can work out the allowed selection.
        ApplyTimeTypeParam applyTimeTypeParam = new ApplyTimeTypeParam();
        applyTimeTypeParam.setOriStartTime(dynamicObject.getDate("startdate"));
        applyTimeTypeParam.setOriEndTime(dynamicObject.getDate("enddate"));
        applyTimeTypeParam.setOriStartBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByValue(dynamicObject.getString("startmethod")));
        applyTimeTypeParam.setOriEndBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByValue(dynamicObject.getString("endmethod")));
        applyTimeTypeParam.setEntity("wtbd_traveltype");
        applyTimeTypeParam.setApplyTimeTypeField("applytimetype");
        applyTimeTypeParam.setJumpStepField("jumpstep");
        applyTimeTypeParam.setTypeId(WTCDynamicObjectUtils.getBaseDataId(dynamicObject, "busitriptype"));
        applyTimeTypeParam.setDisableTip(WtcTimeRangeControlService.getInstance().getDisableTip(BillTypeEnum.EVECTIONBILL.getBillName()));
        attFileBo = attFileBo == null ? 0 : attFileBo;
        applyTimeTypeParam.setAttFileBoId(attFileBo);
        WtcTimeRangeArgsModel argsModel = new WtcTimeRangeArgsModel();
        // setApplyTimeTypeData fills argsModel with the start/end methods, apply-time type, minute
        // step and default times that the page then receives.
        WtcTimeRangeControlService.getInstance().setApplyTimeTypeData(applyTimeTypeParam, argsModel);
        Map<String, Object> customParams = new HashMap<>(4);
        customParams.put("startmethod", WtcTimeRangeBtnTypeEnum.getValueByCode(argsModel.getStartMethod()));
        customParams.put("endmethod", WtcTimeRangeBtnTypeEnum.getValueByCode(argsModel.getEndMethod()));
        customParams.put("APPLY_TIME_TYPE", argsModel.getApplyTimeType());
        customParams.put("APPLY_TIME_STEP", argsModel.getMinuteStep());
        // Each default time is sent twice: as a day-only "yyyy-MM-dd" string, and as a "yyyy-MM-dd
        // HH:mm" string turned into display text according to the start or end method already
        // placed in the map.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDateFormatHHmm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date defaultStartTime = argsModel.getDefaultStartTime();
        // When the service gives no default time, the date and its display key are simply left out
        // of the map.
        if (defaultStartTime != null) {
            customParams.put("startdate", simpleDateFormat.format(defaultStartTime));
            customParams.put("startdatestr", MobBusiTripHelper.dateTransformation(simpleDateFormatHHmm.format(defaultStartTime),
                    (String) customParams.get("startmethod")));
        }
        Date defaultEndTime = argsModel.getDefaultEndTime();
        if (defaultEndTime != null) {
            customParams.put("enddate", simpleDateFormat.format(defaultEndTime));
            customParams.put("enddatestr", MobBusiTripHelper.dateTransformation(simpleDateFormatHHmm.format(defaultEndTime),
                    (String) customParams.get("endmethod")));
        }
        customParams.put("attFileBo", attFileBo);
        customParams.put("entryentity", entryEntityStr);
        return customParams;
    }

    /**
     * City fields only get their caption replaced; the travel tool and trip type fields cancel the
     * standard F7 list and open the same mobile pages as the flex panels.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        if ("from".equals(propertyName) || "to".equals(propertyName)) {
            CityEdit cityEdit = (CityEdit) beforeF7SelectEvent.getSource();
            cityEdit.setCaption(new LocaleString(ResManager.loadKDString("\u57ce\u5e02", "BusiTripMobEntryInfoPlugin_6",
                    "wtc-wtam-formplugin", new Object[0])));
        }
        // travel tool and trip type open the mobile selection pages instead of the F7 list
        else if (HRStringUtils.equals("traveltool", propertyName)){
            clickTravelTool();
            beforeF7SelectEvent.setCancel(true);
        }
        else if ("busitriptype".equals(propertyName)){
            // Clicking the flexbusitriptype container sends the request through click(), so the
            // person check and empty-type tip apply here too.
            Container control = this.getControl("flexbusitriptype");
            control.click();
            beforeF7SelectEvent.setCancel(true);
        }
    }

    /**
     * Dispatches the result of each selection page by its action id to the business helper, which
     * writes the chosen values onto the current row; unknown ids are ignored.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        Map<String, String> returnData;
        switch (actionId) {
            case "back_type":
                // Selection pages return a string map, which the business helper interprets.
                returnData = (Map<String, String>) event.getReturnData();
                mobBusiTripBusiness.setType(this.getView(), returnData);
                break;
            case "back_selectdate":
                returnData = (Map<String, String>) event.getReturnData();
                mobBusiTripBusiness.setSelectDates(this.getView(), returnData);
                break;
            case "back_traveltool":
                returnData = (Map<String, String>) event.getReturnData();
                mobBusiTripBusiness.setTravelTool(this.getView(), returnData);
                break;
            default:
        }
    }

    /**
     * Before entry deletion and save, hands control to the business helper so that it can adjust
     * the rows before the operation runs.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "mob_deleteentry":
                mobBusiTripBusiness.deleteEntry(this.getView());
                break;
            case "save":
                MobBusiTripBusiness.getInstance().setSubmit(this.getView());
                break;
            default:
        }
    }

    /**
     * After an entry is added or removed, refreshes the card header and either hides the new row's
     * markers or recalculates the bill total.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "newentry":
                mobBusiTripBusiness.showEntryCardHeader(this.getView());
                CardEntry cardEntry = getCardEntry();
                // The new row is taken to be the last one; with three rows after the add, lastRow
                // is 2.
                int lastRow = cardEntry.getEntryData().getDataEntitys().length - 1;
                cardEntry.setChildVisible(false, lastRow, "istravelrequire", "isreasonrequire");
                break;
            case "deleteentry":
                mobBusiTripBusiness.showEntryCardHeader(this.getView());
                DynamicObject mainEntity = this.getView().getModel().getDataEntity(true);
                // Removing a row changes the overall trip time, so the total line is rebuilt.
                setTripTotal(mainEntity);
                break;
            // mob_deleteentry was already handled in beforeDoOperation, so nothing more happens
            // after it.
            case "mob_deleteentry":
            default:
                break;
        }
    }

    /**
     * Returns the card entry control for the current form; if the expected control is absent the
     * result is null and callers that use it would fail.
     */
    private CardEntry getCardEntry() {
        CardEntry cardEntry;
        String entityId = this.getView().getEntityId();
        // trip bills use the normal entry card, other forms use the change entry card
        if ("wtam_busitripbill".equals(entityId) || "wtam_busitripselfbill".equals(entityId)) {
            cardEntry = this.getControl("entryentity");
        } else {
            cardEntry = this.getControl("entryentity1");
        }
        return cardEntry;
    }

    /**
     * Rebuilds the trip total display in "triptotaltimeflex" using the "apply" mode of the shared
     * utility.
     */
    private void setTripTotal(DynamicObject mainEntity) {
        BusiTripBillUtil.tripTotalTimeLineFeed(mainEntity, this.getView(), "triptotaltimeflex", "apply");
    }

    // returns true when the row's time no longer matches the page cache or the date check fails
    private boolean timeChange(int focusRow) {
        // Rows missing a start or end date skip every check and return false, leaving
        // checkTimeAndType to ignore them too.
        DynamicObject mainEntity = this.getView().getModel().getDataEntity(true);
        DynamicObject dataEntity = mainEntity.getDynamicObjectCollection("entryentity").get(focusRow);
        if (dataEntity.get("startdate") != null && dataEntity.get("enddate") != null) {
            // The page cache holds the most recently selected methods and dates; the row's dates
            // are compared with the cached values as millisecond timestamps stored as strings.
            String startMethod = this.getView().getPageCache().get(CACHE_START_METHOD);
            String endMethod = this.getView().getPageCache().get(CACHE_END_METHOD);
            String startStr = this.getView().getPageCache().get(CACHE_START_DATE);
            String endStr = this.getView().getPageCache().get(CACHE_END_DATE);
            // Any missing cache entry or mismatch returns true, so a half-applied selection does
            // not trigger the type check.
            if (startMethod == null || !startMethod.equals(dataEntity.get("startmethod"))) {
                return true;
            }
            if (endMethod == null || !endMethod.equals(dataEntity.get("endmethod"))) {
                return true;
            }
            if (startStr == null || dataEntity.getDate("startdate").getTime() != Long.parseLong(startStr)) {
                return true;
            }
            if (endStr == null || (dataEntity.getDate("enddate").getTime() != Long.parseLong(endStr))) {
                return true;
            }
            BustripEntityCheckService checkDateHelper = getCheckHelper(dataEntity);

            LOG.info("BusiTripMobCommonPlugin.propertyChanged.DATE.starttime:{}", System.currentTimeMillis());
            // The date check both validates the period and, on success, returns the date the row
            // belongs to, which is written to owndate.
            BillResponse dateResponse = checkDateHelper.checkStartDateAndEndDate();
            LOG.info("BusiTripMobCommonPlugin.propertyChanged.DATE.endtime:{}", System.currentTimeMillis());
            if (!dateResponse.isSuccess()) {
                LOG.info("BusiTripMobCommonPlugin.propertyChanged.Message:{}", dateResponse.getMessage().get(0));
                this.getView().showTipNotification(dateResponse.getMessage().get(0));
                return true;
            }
            Date ownData = (Date) dateResponse.getData();
            LOG.info("BusiTripMobCommonPlugin.propertyChanged.ownData:{}", ownData);
            getView().getModel().setValue("owndate", ownData, focusRow);

            // overlapping rows only raise a tip, the type check still runs
            BillResponse billResponse = checkStagingBillRepeat(focusRow);
            if (!billResponse.isSuccess()) {
                getView().showTipNotification(BusiTripBillKDStringHelper.checkTime());
                return false;
            }
        }
        return false;
    }

    /**
     * Compares the focus row's period with every other row on the bill, using 1-based row indexes;
     * with three rows and focus row 1, the current row gets index 2 and the list holds indexes 1
     * and 3.
     */
    private BillResponse checkStagingBillRepeat(int focusRow) {
        DynamicObjectCollection coll = getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        DynamicObject dataEntity = getView().getModel().getDataEntity(true);
        // All rows share the header's attendance file id, since a bill belongs to a single
        // attendance file.
        long attFileId = WTCDynamicObjectUtils.getBaseDataId(dataEntity,"attfile");
        List<BillEntryEntityVo> list = Lists.newArrayListWithExpectedSize(coll.size());

        BillEntryEntityVo curVo = new BillEntryEntityVo();
        for (int index = 0; index < coll.size(); index++) {
            DynamicObject entry = coll.get(index);
            BillEntryEntityVo billEntryEntityVo = new BillEntryEntityVo();
            billEntryEntityVo.setRowIndex(index + 1);
            billEntryEntityVo.setStartDate(entry.getDate("startdate"));
            billEntryEntityVo.setAttFileBoid(attFileId);
            billEntryEntityVo.setStartMethod(entry.getString("startmethod"));
            billEntryEntityVo.setEndDate(entry.getDate("enddate"));
            billEntryEntityVo.setEndMethod(entry.getString("endmethod"));
            billEntryEntityVo.setOwnDate(entry.getDate("owndate"));
            if (index == focusRow) {
                curVo = billEntryEntityVo;
            }else {
               list.add(billEntryEntityVo);
            }
        }
        // A bill with only one row has nothing to overlap, so success is returned without calling
        // the period service.
        if (list.isEmpty()) {
            return BillResponse.success();
        }
        return new BustripBillPeriodService().checkStagingBillRepeat(list, curVo);
    }

    /**
     * Builds a check service for one row in the trip-type context, carrying the header's
     * attendance file, the app id used for authorization and the entity id.
     */
    private BustripEntityCheckService getCheckHelper(DynamicObject dataEntity) {
        DynamicObject mainDataEntity = this.getView().getModel().getDataEntity(true);
        Long attFileBo = null;
        // Without a header, the attendance file stays null and the file authorization check is
        // switched off.
        Boolean applyType = Boolean.FALSE;
        if (mainDataEntity != null) {
            if (mainDataEntity.getDynamicObject("attfile") != null) {
                attFileBo = mainDataEntity.getDynamicObject("attfile").getLong("id");
            }
            // The header's applytyperadio value decides whether the service also checks
            // authorization on the attendance file.
            applyType = mainDataEntity.getBoolean("applytyperadio");
        }
        UnifyBillEnum infoEnum = UnifyBillEnum.TP;
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.BUSTRIP;

        LOG.info("BusiTripMobCommonPlugin.getCheckHelper.attFileBo:{}", attFileBo);
        LOG.info("BusiTripMobCommonPlugin.getCheckHelper.dataEntity:{}", dataEntity);
        LOG.info("BusiTripMobCommonPlugin.getCheckHelper.busitriptype:{}", dataEntity.get("busitriptype"));
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());
        BustripEntityCheckService bustripEntityCheckService = new BustripEntityCheckService(attFileBo, infoEnum, checkEnum, dataEntity, this.getView().getEntityId(),appId);
        bustripEntityCheckService.setNeedCheckAttFileAuth(applyType);
        return bustripEntityCheckService;
    }
}
