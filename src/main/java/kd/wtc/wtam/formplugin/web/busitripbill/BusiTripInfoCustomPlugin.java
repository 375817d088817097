/*
 * Drives the "wtctimerange" custom control on a business trip entry form and keeps it in step with
 * the form model. Before binding, beforeBindData builds an INIT model, from the "editentry" show
 * parameter when one is given or as an empty day-mode range when not. It passes the model's args
 * through WtcTimeRangeControlService together with the trip type's apply-time settings, then sends
 * the model to the control. Later, customEvent writes RANGE_CHANGE payloads back into the model's
 * dates, methods and display strings. SET_CHOOSE_TIME payloads make customEventOfChooseTime look
 * up the attendance file's shift for one day and send that day's start and end times back to the
 * control.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtam.business.busitrip.BusiTripBillKDStringHelper;
import kd.wtc.wtbs.business.bill.WtcTimeRangeControlService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeEventEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeTypeEnum;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

public class BusiTripInfoCustomPlugin extends HRDynamicFormBasePlugin {
    /**
     * Parses CUSTOM-mode strings from the control, which carry date plus hour and minute;
     * dateFormat parses the date-only strings of the DAY and half-day modes.
     */
    private SimpleDateFormat dateTimeFormat;
    private SimpleDateFormat dateFormat;
    private static final Log LOG = LogFactory.getLog(BusiTripInfoCustomPlugin.class);
     /**
      * The formats are built per plugin instance, so the two SimpleDateFormat objects, which are
      * not thread-safe, are never shared between instances.
      */
     public BusiTripInfoCustomPlugin(){
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }
    public void beforeBindData(EventObject e) {
        CustomControl customControl = this.getView().getControl("wtctimerange");
        WtcTimeRangeModel wtcTimeRangeModel = null;
        // The show parameter "editentry" is itself an object whose "editentry" key holds the
        // entry's values; when it is absent the control starts with an empty range.
        JSONObject map = this.getView().getFormShowParameter().getCustomParam("editentry");
        if(map != null) {
            JSONObject customParam = map.getJSONObject("editentry");
            // startmethod and endmethod must be present: getInteger returns an Integer, and
            // unboxing a missing value into int throws a NullPointerException.
            int startMethod = customParam.getInteger("startmethod");
            int endMethod = customParam.getInteger("endmethod");
            String startDateStr = customParam.getString("startdate");
            String endDateStr = customParam.getString("enddate");
            wtcTimeRangeModel = this.initWtcTimeRangeModel(startDateStr, endDateStr, startMethod, endMethod);
        } else {
            // Empty default: an editable range in whole-day mode at both ends, with two null slots
            // for the unset start and end dates.
            wtcTimeRangeModel = new WtcTimeRangeModel();
            wtcTimeRangeModel.setEvent(WtcTimeRangeEventEnum.INIT.value);
            WtcTimeRangeArgsModel wtcTimeRangeArgsModel = new WtcTimeRangeArgsModel();
            wtcTimeRangeArgsModel.setType(WtcTimeRangeTypeEnum.EDIT.value);
            wtcTimeRangeArgsModel.setStartMethod(WtcTimeRangeBtnTypeEnum.DAY.code);
            wtcTimeRangeArgsModel.setEndMethod(WtcTimeRangeBtnTypeEnum.DAY.code);
            List<String> dates = new ArrayList();
            dates.add(null);
            dates.add(null);
            wtcTimeRangeArgsModel.setDate(dates);
            wtcTimeRangeModel.setArgs(wtcTimeRangeArgsModel);
        }

        if(wtcTimeRangeModel != null) {
            // The attendance file and the current start and end come from the form's own data
            // entity, not from the parameter, so the apply-time query reflects what the form
            // holds.
            DynamicObject dataEntity =this.getModel().getDataEntity(true);
            long attFileBoId = dataEntity.getLong("attfile");
            Date startTime = dataEntity.getDate("startdate");
            Date endTime = dataEntity.getDate("enddate");
            WtcTimeRangeArgsModel args = wtcTimeRangeModel.getArgs();
            if(args==null){
                args = new WtcTimeRangeArgsModel();
            }
            // The query names where the trip type's apply-time type and jump step are stored
            // (entity wtbd_traveltype, fields applytimetype and jumpstep), whose record to read,
            // and the original range and button modes.
            long baseDataId = WTCDynamicObjectUtils.getBaseDataId(dataEntity, "busitriptype");
            ApplyTimeTypeParam query = new ApplyTimeTypeParam();
            query.setEntity("wtbd_traveltype");
            query.setApplyTimeTypeField("applytimetype");
            query.setJumpStepField("jumpstep");
            query.setTypeId(baseDataId);
            query.setAttFileBoId(attFileBoId);
            query.setOriStartTime(startTime);
            query.setOriEndTime(endTime);
            query.setOriStartBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByCode(args.getStartMethod()));
            query.setOriEndBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByCode(args.getEndMethod()));
            WtcTimeRangeControlService rangeControlService = WtcTimeRangeControlService.getInstance();
            query.setDisableTip(rangeControlService.getDisableTip(BillTypeEnum.EVECTIONBILL.getBillName()));
            // Called before setData, so whatever the service applies to args goes out in the same
            // payload as the rest of the model.
            rangeControlService.setApplyTimeTypeData(query, args);
            customControl.setData(wtcTimeRangeModel);
        }

    }

    /**
     * Builds the INIT payload for an existing entry: read-only when the form is shown in VIEW
     * status, editable otherwise, with the dates kept as the given strings in start, end order.
     */
    private WtcTimeRangeModel initWtcTimeRangeModel(String startDateStr, String endDateStr, int startMethod, int endMethod) {
        WtcTimeRangeModel wtcTimeRangeModel = new WtcTimeRangeModel();
        WtcTimeRangeArgsModel args = new WtcTimeRangeArgsModel();
        if(this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
            args.setType(WtcTimeRangeTypeEnum.VIEW.value);
        } else {
            args.setType(WtcTimeRangeTypeEnum.EDIT.value);
        }

        List<String> dates = new ArrayList();
        args.setStartMethod(startMethod);
        args.setEndMethod(endMethod);
        dates.add(startDateStr);
        dates.add(endDateStr);
        args.setDate(dates);
        wtcTimeRangeModel.setEvent(WtcTimeRangeEventEnum.INIT.value);
        wtcTimeRangeModel.setArgs(args);
        return wtcTimeRangeModel;
    }

    /**
     * Receives the control's events by name; any event name other than the two handled here is
     * ignored.
     */
    public void customEvent(CustomEventArgs args) {
        String key = args.getEventName();
        String eventArgs = args.getEventArgs();
        if(StringUtils.equals(key, WtcTimeRangeEventEnum.RANGE_CHANGE.value)) {
            // The payload's date list is read at index 0 for the start and index 1 for the end, so
            // it needs at least two entries.
            WtcTimeRangeArgsModel timeRangeArgsModel = JSONObject.parseObject(eventArgs, WtcTimeRangeArgsModel.class);
            List<String> dates = timeRangeArgsModel.getDate();
            int startMethod = timeRangeArgsModel.getStartMethod();
            int endMethod = timeRangeArgsModel.getEndMethod();
            String startDateStr = dates.get(0);
            String endDateStr = dates.get(1);
            // Clearing both dates first means that if either string is empty, the form keeps null
            // dates and none of the other fields are written.
            getModel().setValue("startdate", null);
            getModel().setValue("enddate", null);
            Date startDate = null;
            Date endDate = null;
            if(HRStringUtils.isNotEmpty(startDateStr) && HRStringUtils.isNotEmpty(endDateStr)) {
                // Half-day at both ends: the strings parse as date only, and the display text is
                // the user-formatted date plus the half-day label. For example, a start in HALF_UP
                // and an end in HALF_DOWN give the dayUp text after the start date and the dayDown
                // text after the end date.
                if((startMethod == WtcTimeRangeBtnTypeEnum.HALF_UP.code || startMethod == WtcTimeRangeBtnTypeEnum.HALF_DOWN.code) && (endMethod == WtcTimeRangeBtnTypeEnum.HALF_UP.code || endMethod == WtcTimeRangeBtnTypeEnum.HALF_DOWN.code)) {
                    try {
                        startDate = this.dateFormat.parse(startDateStr);
                        endDate = this.dateFormat.parse(endDateStr);
                        String starttimeAreaStr = startMethod == WtcTimeRangeBtnTypeEnum.HALF_UP.code?BusiTripBillKDStringHelper.dayUp():BusiTripBillKDStringHelper.dayDown();
                        String endtimeAreaStr = endMethod == WtcTimeRangeBtnTypeEnum.HALF_UP.code?BusiTripBillKDStringHelper.dayUp():BusiTripBillKDStringHelper.dayDown();
                        startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate);
                        endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate);
                        startDateStr = startDateStr + starttimeAreaStr;
                        endDateStr = endDateStr + endtimeAreaStr;
                    } catch (ParseException e) {
                        LOG.warn("自定义控件交互错误。");
                    }
                } else if(startMethod == WtcTimeRangeBtnTypeEnum.DAY.code && endMethod == WtcTimeRangeBtnTypeEnum.DAY.code) {
                    try {
                        startDate = this.dateFormat.parse(startDateStr);
                        endDate = this.dateFormat.parse(endDateStr);
                        startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate);
                        endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate);
                    } catch (ParseException e) {
                        LOG.warn("自定义控件交互错误。");
                    }
                } else if(startMethod == WtcTimeRangeBtnTypeEnum.CUSTOM.code && endMethod == WtcTimeRangeBtnTypeEnum.CUSTOM.code) {
                    try {
                        startDate = this.dateTimeFormat.parse(startDateStr);
                        endDate = this.dateTimeFormat.parse(endDateStr);
                        startDateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(startDate);
                        endDateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(endDate);
                    } catch (ParseException e) {
                        LOG.warn("自定义控件交互错误。");
                    }
                }

                // Reached for any method pair. A mixed pair such as DAY with CUSTOM matches no
                // branch, so null dates and the raw strings are stored alongside the method codes,
                // which are written in string form.
                getModel().setValue("startmethod", String.valueOf(startMethod));
                getModel().setValue("endmethod", String.valueOf(endMethod));
                getModel().setValue("startdate", startDate);
                getModel().setValue("enddate", endDate);
                getModel().setValue("startdatestr", startDateStr);
                getModel().setValue("enddatestr", endDateStr);
            }
        } else if(StringUtils.equalsAny(key, new CharSequence[]{WtcTimeRangeEventEnum.SET_CHOOSE_TIME.value})) {
            this.customEventOfChooseTime(eventArgs);
        }

    }

    /**
     * Reads the picked day from the payload's "date" value, looks up the shift of the form's
     * attendance file for that one day, and replies to the control with a start and end time.
     */
    private void customEventOfChooseTime(String eventArgs) {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        List<Long> attFileBaseBoIds = Lists.newArrayList(new Long[]{Long.valueOf(dataEntity.getLong("attfile"))});
        JSONObject jsonObject = JSON.parseObject(eventArgs);
        String rosterDateStr = jsonObject.getString("date");
        // Only the first 10 characters after trimming are used, the yyyy-MM-dd part, so any time
        // part that follows is dropped. A blank or shorter value logs an info line and sends no
        // reply.
        if(StringUtils.isNotEmpty(rosterDateStr) && rosterDateStr.trim().length() >= 10) {
            rosterDateStr = rosterDateStr.trim().substring(0, 10);
            Date startDate;
            try {
                startDate = WTCDateUtils.parseDate(rosterDateStr, "yyyy-MM-dd");
            } catch (ParseException e) {
                LOG.warn("日期格式不正确！{}", rosterDateStr);
                return;
            }

            // Start and end are the same day, so the duty-shift query covers exactly one roster
            // day.
            Date endDate = startDate;
            DutyShiftResponse shiftResponse = EvaluationServiceHelper.getDutyShiftsByAttFileBoId(attFileBaseBoIds, startDate, endDate);
            // No shift history for that file and day leaves shift null, which logs an info line
            // and sends no reply.
            Shift shift = shiftResponse.getCurrShiftHis(dataEntity.getLong("attfile"), startDate).orElse(null);
            if(shift != null) {
                boolean offNonPlan = shift.getOffNonPlan();
                String startDateStr;
                String endDateStr;
                // When offNonPlan is set, the whole picked day is offered, from 00:00:00 to
                // 23:59:00.
                if(offNonPlan) {
                    startDateStr = WTCDateUtils.date2Str(startDate, "yyyy-MM-dd") + " 00:00:00";
                    endDateStr = WTCDateUtils.date2Str(startDate, "yyyy-MM-dd") + " 23:59:00";
                } else {
                    // Otherwise the picked day is combined with the shift's last start time. When
                    // the last end is marked NEXTDAY, as with a shift that ends after midnight,
                    // the end moves one day later before the end time is applied.
                    startDate = WTCDateUtils.getDate(startDate, shift.getLastShiftStartDate());
                    if(StringUtils.equals(RefDateType.NEXTDAY.code, shift.getLastRefEndDay())) {
                        endDate = WTCDateUtils.addDays(endDate, 1);
                    }

                    endDate = WTCDateUtils.getDate(endDate, shift.getLastShiftEndDate());
                    startDateStr = WTCDateUtils.date2Str(startDate, "yyyy-MM-dd HH:mm:ss");
                    endDateStr = WTCDateUtils.date2Str(endDate, "yyyy-MM-dd HH:mm:ss");
                }

                // The reply carries the CHOOSE_TIME_RESPONSE event, the current time in
                // milliseconds, the request's own "type" value, the trimmed day as owndate, and
                // the two time strings in start, end order.
                Map<String, Object> returnMap = Maps.newHashMap();
                returnMap.put("event", WtcTimeRangeEventEnum.CHOOSE_TIME_RESPONSE.value);
                returnMap.put("timestamp", Long.valueOf(System.currentTimeMillis()));
                returnMap.put("type", jsonObject.getString("type"));
                returnMap.put("owndate", rosterDateStr);
                List<String> argsList = Lists.newArrayList(new String[]{startDateStr, endDateStr});
                returnMap.put("args", argsList);
                CustomControl customControl = this.getView().getControl("wtctimerange");
                customControl.setData(returnMap);
            } else {
                LOG.info("根据日期未查询到排班：startDate：{},attFileBaseBoIds:{}", startDate, attFileBaseBoIds);
            }
        } else {
            LOG.info("日期格式不正确.");
        }

    }
}
