// Stand-in for the platform class kd.wtc.wtbs.business.bill.BillUnifyService: who the current user is, whether bills are the user's own, list operations routed to change bills, the user's attendance files.
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.Store;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.util.Tuple;

public class BillUnifyService {
    /** The person (hrpi_person) whose {@code user} is the signed-in user, or null when no person is. */
    public static Long getUserId() {
        List<DynamicObject> persons = Store.query("hrpi_person",
                new QFilter("user", "=", RequestContext.get().getCurrUserId()).toArray(), "id");
        return persons.isEmpty() ? null : (Long) persons.get(0).getPkValue();
    }

    /** Whether one of the bills is for the current user (its person is the signed-in user's person). */
    public static boolean verifyAttFileContainsCurrentUser(DynamicObject[] bills) {
        Long personId = getUserId();
        for (DynamicObject bill : bills) {
            if (bill != null && personId != null && bill.getLong("personid.id") == personId) {
                return true;
            }
        }
        return false;
    }

    /** The latest version ids of the user's (the person's) attendance files in use (wtp_attfilebase). */
    public static List<Long> getCurrUserAttFileTop1Ver(Long personId, String appId, String entityId, String fieldKey) {
        List<Long> ids = new ArrayList<>();
        MobileCommonServiceHelper.getInstance().getAttFile(personId).forEach(file -> ids.add(Long.valueOf(file.get("id"))));
        return ids;
    }

    /**
     * A bill-status operation (submit, unsubmit, audit, delete) of a list whose selected rows are change bills runs
     * on the change form's entity (the given one, else the bill form's change form): the key is true and the value
     * the result. Originals and change bills selected together are refused. Otherwise the key is false: the list
     * runs the operation itself.
     */
    public static Tuple<Boolean, OperationResult> opTargetBillForm(BeforeDoOperationEventArgs args, IListView view,
                                                                   String targetEntity) {
        FormOperate operate = (FormOperate) args.getSource();
        String opKey = operate.getOperateKey();
        String target = targetEntity != null ? targetEntity : WTCBillChangeEnum.changeFormOf(view.getBillFormId());
        Object[] pks = args.getListSelectedData().getPrimaryKeyValues();
        if (target == null || pks.length == 0 || getOpSuccessTip(view.getBillFormId(), opKey).isEmpty()) {
            return Tuple.of(false, null);
        }
        List<Object> changes = new ArrayList<>();
        for (DynamicObject row : Store.query(view.getEntityTypeId(), new QFilter[]{new QFilter("id", "in", pks)}, null)) {
            if (row.getBoolean("ischange")) {
                changes.add(row.getPkValue());
            }
        }
        if (changes.isEmpty()) {
            return Tuple.of(false, null);
        }
        if (changes.size() < pks.length) {
            OperationResult refused = new OperationResult();
            refused.addErrorInfo(ResManager.loadKDString("原单和变更单不能一起操作，请分开选择。", "BillUnifyService_0",
                    "wtc-wtbs-business"));
            return Tuple.of(true, refused);
        }
        return Tuple.of(true, OperationServiceHelper.executeOperate(opKey, target, pks, operate.getOption()));
    }

    /** The tip a successful list operation shows, empty for an operation without one. */
    public static String getOpSuccessTip(String billFormId, String opKey) {
        switch (opKey) {
            case "submit":
                return ResManager.loadKDString("提交成功。", "BillUnifyService_1", "wtc-wtbs-business");
            case "unsubmit":
                return ResManager.loadKDString("撤销成功。", "BillUnifyService_2", "wtc-wtbs-business");
            case "audit":
                return ResManager.loadKDString("审核成功。", "BillUnifyService_3", "wtc-wtbs-business");
            case "delete":
                return ResManager.loadKDString("删除成功。", "BillUnifyService_4", "wtc-wtbs-business");
            default:
                return "";
        }
    }
}
