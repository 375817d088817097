// Stand-in for the platform class kd.wtc.wtbs.business.bill.WtcTimeRangeControlService: checks a picked range and fills the time-range control from the bill type's stored time methods.
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.standin.Store;
import kd.bos.standin.TimeSpan;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WtcTimeRangeControlService {
    private static final WtcTimeRangeControlService INSTANCE = new WtcTimeRangeControlService();

    public static WtcTimeRangeControlService getInstance() {
        return INSTANCE;
    }

    /** False with a message when the range ends before it starts; true while a date is missing. */
    public Tuples.Tuple2<Boolean, String> passCheckTime(DynamicObject row, ApplyBillCheckEnum checkEnum, String billName) {
        Date start = row.getDate("startdate");
        Date end = row.getDate("enddate");
        if (start == null || end == null) {
            return new Tuples.Tuple2<>(true, null);
        }
        TimeSpan span = new TimeSpan(start, row.getString("startmethod"), end, row.getString("endmethod"));
        if (span.start < span.end) {
            return new Tuples.Tuple2<>(true, null);
        }
        return new Tuples.Tuple2<>(false, ResManager.loadKDString("{0}结束时间需晚于开始时间。", "WtcTimeRangeControlService_0",
                "wtc-wtbs-business", billName));
    }

    public String getDisableTip(String billName) {
        return ResManager.loadKDString("该{0}类型不支持此时间方式。", "WtcTimeRangeControlService_1", "wtc-wtbs-business", billName);
    }

    /** The methods and step the type allows (all methods when no type is chosen), and the range held so far. */
    public void setApplyTimeTypeData(ApplyTimeTypeParam param, WtcTimeRangeArgsModel args) {
        DynamicObject type = param.getTypeId() == null || param.getTypeId() == 0L ? null
                : Store.load(param.getEntity(), param.getTypeId());
        List<Integer> methods = new ArrayList<>();
        String allowed = type == null ? null : type.getString(param.getApplyTimeTypeField());
        for (String code : (allowed == null || allowed.trim().isEmpty() ? "0,1,2,3" : allowed).split(",")) {
            methods.add(Integer.valueOf(code.trim()));
        }
        args.setApplyTimeTypes(methods);
        args.setJumpStep(type == null ? 0 : type.getInt(param.getJumpStepField()));
        args.setDisableTip(param.getDisableTip());
        if (param.getOriStartBtnTypeEnum() != null) {
            args.setStartMethod(param.getOriStartBtnTypeEnum().code);
        }
        if (param.getOriEndBtnTypeEnum() != null) {
            args.setEndMethod(param.getOriEndBtnTypeEnum().code);
        }
        args.setDefaultStartTime(param.getOriStartTime());
        args.setDefaultEndTime(param.getOriEndTime());
        if (param.getOriStartTime() != null && param.getOriEndTime() != null) {
            args.setDate(Arrays.asList(WTCDateUtils.date2Str(param.getOriStartTime(), "yyyy-MM-dd HH:mm"),
                    WTCDateUtils.date2Str(param.getOriEndTime(), "yyyy-MM-dd HH:mm")));
        }
    }
}
