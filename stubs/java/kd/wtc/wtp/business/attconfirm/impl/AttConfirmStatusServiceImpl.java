// Stand-in for the platform class kd.wtc.wtp.business.attconfirm.impl.AttConfirmStatusServiceImpl: the status operations on confirm records; ROLLBACK revokes, PROXY confirms on the person's behalf, COMFIRM is the person's own confirmation.
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.Collections;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.IAttConfirmOpService;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;

public class AttConfirmStatusServiceImpl implements IAttConfirmOpService {
    /** How a record was confirmed ("confirmtype"): by the person, or by an administrator on the person's behalf. */
    private static final String CONFIRM_BY_PERSON = "1";
    private static final String CONFIRM_BY_PROXY = "2";
    private static final String PROJECT = "wtc-wtp-business";
    private final AttConfirmRecordOpEnum op;
    private final HRBaseServiceHelper records = new HRBaseServiceHelper("wtam_attconrecord");

    public AttConfirmStatusServiceImpl(AttConfirmRecordOpEnum op) {
        this.op = op;
    }

    /** Acts on the param's models, read by its ids when it has none (they are put on the param). */
    @Override
    public AttConfirmRecordOpResult opAttConfirmRecord(AttConfirmRecordOpParam param) {
        if (param.getAttConfirmRecordModelList() == null) {
            AttConfirmRecordQueryParam query = new AttConfirmRecordQueryParam();
            query.setIds(param.getAttConfirmRecordIds());
            query.setQueryNotEffect(true);
            param.setAttConfirmRecordModelList(AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(query));
        }
        AttConfirmRecordOpResult result = OpResults.of(op);
        for (AttConfirmRecordModel model : param.getAttConfirmRecordModelList()) {
            OpResults.count(result, model, change(model));
        }
        return result;
    }

    /** Changes the record's status; returns why it could not, or null. A confirmation stores the bill of the results confirmed. */
    private String change(AttConfirmRecordModel model) {
        AttConRecordStatusEnum status = model.getStatus();
        long user = RequestContext.get().getCurrUserId();
        if (AttConfirmDataStatusEnum.EFFECT != model.getDataStatus()) {
            return ResManager.loadKDString("考勤确认记录已失效。", "AttConfirmStatusServiceImpl_0", PROJECT);
        }
        if (AttConRecordStatusEnum.REVOKE == status) {
            return ResManager.loadKDString("考勤确认记录已撤销。", "AttConfirmStatusServiceImpl_1", PROJECT);
        }
        if (op != AttConfirmRecordOpEnum.ROLLBACK && AttConRecordStatusEnum.CONFIRM == status) {
            return ResManager.loadKDString("考勤确认记录已确认。", "AttConfirmStatusServiceImpl_2", PROJECT);
        }
        if (op == AttConfirmRecordOpEnum.COMFIRM && AttConRecordStatusEnum.SEND != status) {
            return ResManager.loadKDString("考勤确认记录未推送或已逾期，不能确认。", "AttConfirmStatusServiceImpl_3", PROJECT);
        }
        if (op == AttConfirmRecordOpEnum.COMFIRM && model.getReceiver() != user) {
            return ResManager.loadKDString("您不是该考勤确认记录的接收人。", "AttConfirmStatusServiceImpl_4", PROJECT);
        }
        DynamicObject record = records.queryOne(model.getId());
        if (op == AttConfirmRecordOpEnum.ROLLBACK) {
            record.set("status", AttConRecordStatusEnum.REVOKE.getCode());
        } else {
            AttConfirmHelper.getInstance().genAttConfirmBillHisData(Collections.singletonList(model), true);
            record.set("status", AttConRecordStatusEnum.CONFIRM.getCode());
            record.set("confirmtype", op == AttConfirmRecordOpEnum.PROXY ? CONFIRM_BY_PROXY : CONFIRM_BY_PERSON);
            record.set("confirmer", user);
            record.set("confirmtime", new Date());
        }
        records.saveOne(record);
        return null;
    }
}
