/*
 * Checks one imported trip row against the same rules the bill applies, and fills in the values
 * those checks work out. The row must first have both time methods and both dates. The row's
 * parent bill then supplies the attendance file and entity for BustripEntityCheckService. The
 * checks run in a fixed order: dates, then the trip type's base settings, then the fields the type
 * requires. Each check writes its results into the row before the next check runs. The first
 * failure stops the work and returns a single message.
 */
package kd.wtc.wtam.business.busitrip;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;

/**
 * 出差单导入：按单据自身的规则校验导入的出差行
 */
public class BusiTripBillImportService {
    private static final Log LOG = LogFactory.getLog(BusiTripBillImportService.class);

    /**
     * 校验一条导入的出差行：时间方式与日期已填、日期在考勤档案有效期内且先后正确、出差类型可用且允许所选时间方式、
     * 时长不超过类型上限、类型要求的事由/交通工具/出发地/目的地已填。通过时写入归属日期与时长(按类型规则)。
     *
     * @param entry 出差行，其上级为已设置考勤档案(attfile)的出差单
     * @return 通过时为null，否则为提示
     */
    public String checkEntry(DynamicObject entry) {
        // checkParamStr returns an empty string when all four values are present, so a non-empty
        // result is the tip itself.
        String params = BusiTripBillService.getInstance().checkParamStr(new String[]{entry.getString("startmethod"),
            entry.getString("endmethod"), entry.getString("startdate"), entry.getString("enddate")});
        if (HRStringUtils.isNotEmpty(params)) {
            return params;
        }
        DynamicObject bill = entry.getParent();
        // With no parent bill, file id 0 and a null entity name are passed on, and the date check
        // decides the outcome.
        long attFileId = bill == null ? 0L : bill.getLong("attfile.id");
        String entityId = bill == null ? null : bill.getDynamicObjectType().getName();
        BustripEntityCheckService check = new BustripEntityCheckService(attFileId, UnifyBillEnum.TP,
            ApplyBillCheckEnum.BUSTRIP, entry, entityId, null);
        // The date check must run first, because its data is the own date that is written before
        // the base settings are checked.
        BillResponse response = check.checkStartDateAndEndDate();
        if (!response.isSuccess()) {
            // Only the first message is returned, even when the response carries several.
            return response.getMessage().get(0);
        }
        entry.set("owndate", response.getData());
        response = check.checkBaseSet();
        if (!response.isSuccess()) {
            return response.getMessage().get(0);
        }
        // When the base-set check succeeds, its data is the computed apply time: the duration in
        // the type's unit, the other duration, the unit and a display text.
        BillApplyTimeResult time = (BillApplyTimeResult) response.getData();
        entry.set("triptime", time.getTimeByUnit());
        entry.set("efftctime", time.getOtherTime());
        entry.set("unit", time.getUnit());
        entry.set("strapplytime", time.getDesc());
        // The list of required fields is only known after checkBaseSet has run on the same check
        // object, so this step has to come after it.
        String tip = BusiTripBillService.getInstance().mustInputTip(entry,
            entry.getDynamicObject("busitriptype").getString("name"), check.getMustInput());
        if (tip != null) {
            return tip;
        }
        LOG.info("BusiTripBillImportService.checkEntry passed, attfile:{}", attFileId);
        return null;
    }
}
