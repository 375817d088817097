// Stand-in for the platform class kd.wtc.wtp.business.attconfirm.impl.AttConfirmCheckServiceImpl: the checks before a confirm bill is shown; a failing model gets opStatus false and the reason.
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;

public class AttConfirmCheckServiceImpl {
    private static final AttConfirmCheckServiceImpl INSTANCE = new AttConfirmCheckServiceImpl();
    private static final String PROJECT = "wtc-wtp-business";

    public static AttConfirmCheckServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The signed-in user is the one the record was pushed to. */
    public void checkReceiverIsEqualToCurrentUser(List<AttConfirmRecordModel> models) {
        long user = RequestContext.get().getCurrUserId();
        check(models, false, m -> m.getReceiver() == user ? null
                : ResManager.loadKDString("您不是该考勤确认记录的接收人。", "AttConfirmCheckServiceImpl_0", PROJECT));
    }

    /** The record is not revoked. */
    public void checkStatusIsRevoked(List<AttConfirmRecordModel> models, boolean removeFailed) {
        check(models, removeFailed, m -> AttConRecordStatusEnum.REVOKE != m.getStatus() ? null
                : ResManager.loadKDString("该考勤确认记录已撤销。", "AttConfirmCheckServiceImpl_1", PROJECT));
    }

    /** The record is not discarded, and its attendance file still exists and is not discarded. */
    public void checkAttFileIsDiscard(List<AttConfirmRecordModel> models) {
        check(models, false, m -> {
            DynamicObject file = file(m);
            return AttConfirmDataStatusEnum.DISCARD != m.getDataStatus() && file != null && !file.getBoolean("discarded")
                    ? null : ResManager.loadKDString("考勤档案已弃用，该考勤确认记录已失效。", "AttConfirmCheckServiceImpl_2", PROJECT);
        });
    }

    /** A by-period record's personal period still exists and still covers the record's range. */
    public void checkPerAttPeriodIsValidByPeriod(List<AttConfirmRecordModel> models, boolean removeFailed) {
        check(models, removeFailed, m -> {
            if (AttConRecordTypeEnum.BY_PERIOD != m.getType()) {
                return null;
            }
            DynamicObject period = new HRBaseServiceHelper("wtp_perattperiod").queryOne(m.getPerAttPeriodId());
            return period != null && !period.getDate("startdate").after(m.getStartDate())
                    && !period.getDate("enddate").before(m.getEndDate()) ? null
                    : ResManager.loadKDString("考勤期间已变更，该考勤确认记录已失效。", "AttConfirmCheckServiceImpl_3", PROJECT);
        });
    }

    /** The file's results are not yet collected (accountto) up to the record's end date. */
    public void checkAccountToAfterEndDate(List<AttConfirmRecordModel> models, boolean removeFailed) {
        check(models, removeFailed, m -> {
            DynamicObject file = file(m);
            Date accountTo = file == null ? null : file.getDate("accountto");
            return accountTo == null || accountTo.before(m.getEndDate()) ? null
                    : ResManager.loadKDString("考勤结果已归集至{0}，不能再确认。", "AttConfirmCheckServiceImpl_4", PROJECT,
                    WTCDateUtils.date2Str(accountTo, "yyyy-MM-dd"));
        });
    }

    private static DynamicObject file(AttConfirmRecordModel model) {
        return new HRBaseServiceHelper("wtp_attfilebase").queryOne(model.getAttFileVersion());
    }

    /** Marks the models the rule finds a reason against; with removeFailed, failed models leave the list. */
    private static void check(List<AttConfirmRecordModel> models, boolean removeFailed,
                              Function<AttConfirmRecordModel, String> rule) {
        for (AttConfirmRecordModel model : models) {
            String msg = rule.apply(model);
            if (msg != null) {
                model.setOpStatus(Boolean.FALSE);
                model.setMsg(msg);
            }
        }
        if (removeFailed) {
            models.removeIf(model -> Boolean.FALSE.equals(model.getOpStatus()));
        }
    }
}
