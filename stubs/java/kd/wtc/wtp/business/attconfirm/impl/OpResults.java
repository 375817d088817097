// Stand-in for the platform class kd.wtc.wtp.business.attconfirm.impl.OpResults: counts the outcome of an operation per record into its result.
package kd.wtc.wtp.business.attconfirm.impl;

import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordTipsModel;

final class OpResults {
    private OpResults() {
    }

    static AttConfirmRecordOpResult of(AttConfirmRecordOpEnum op) {
        AttConfirmRecordOpResult result = new AttConfirmRecordOpResult();
        result.setOp(op);
        result.setName(op.getOpName());
        result.setUnit(ResManager.loadKDString("条", "OpResults_0", "wtc-wtp-business"));
        return result;
    }

    /** Counts one record: done when msg is null, else failed with msg as its tip; the model keeps the outcome. */
    static void count(AttConfirmRecordOpResult result, AttConfirmRecordModel model, String msg) {
        model.setOpStatus(msg == null);
        model.setMsg(msg);
        result.setTotalCount(result.getTotalCount() + 1);
        if (msg == null) {
            result.setSuccessCount(result.getSuccessCount() + 1);
            return;
        }
        result.setFailCount(result.getFailCount() + 1);
        AttConfirmRecordTipsModel tip = new AttConfirmRecordTipsModel();
        tip.setName(model.getPersonName());
        tip.setPersonNum(model.getPersonNum());
        tip.setFileNumber(model.getFileNumber());
        tip.setStartDate(model.getStartDate());
        tip.setEndDate(model.getEndDate());
        tip.setMsg(msg);
        result.getAttConfirmRecordTipsModels().add(tip);
    }
}
