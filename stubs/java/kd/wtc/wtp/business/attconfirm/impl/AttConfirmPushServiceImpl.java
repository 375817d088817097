// Stand-in for the platform class kd.wtc.wtp.business.attconfirm.impl.AttConfirmPushServiceImpl: pushes confirm records (op PUSH), a message (wf_msg_message) and a push record (wtam_attconpushrecord) per record, which is then sent.
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.attconfirm.IAttConfirmOpService;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.MsgPushModel;

public class AttConfirmPushServiceImpl implements IAttConfirmOpService {
    private static final String PROJECT = "wtc-wtp-business";
    private final HRBaseServiceHelper records = new HRBaseServiceHelper("wtam_attconrecord");

    @Override
    public AttConfirmRecordOpResult opAttConfirmRecord(AttConfirmRecordOpParam param) {
        AttConfirmRecordOpResult result = OpResults.of(AttConfirmRecordOpEnum.PUSH);
        DynamicObject scene = new HRBaseServiceHelper("wtp_msgscene").queryOne(param.getMsgPushModel().getMsgScene());
        for (AttConfirmRecordModel model : param.getAttConfirmRecordModelList()) {
            OpResults.count(result, model, push(model, param.getMsgPushModel(), scene));
        }
        return result;
    }

    /** Sends the record's message to the user of its person; returns why it was not sent, or null. */
    private String push(AttConfirmRecordModel model, MsgPushModel push, DynamicObject scene) {
        DynamicObject record = records.queryOne(model.getId());
        if (record == null || !AttConfirmDataStatusEnum.EFFECT.getCode().equals(record.getString("datastatus"))) {
            return ResManager.loadKDString("考勤确认记录已失效，不能推送。", "AttConfirmPushServiceImpl_0", PROJECT);
        }
        String status = record.getString("status");
        if (AttConRecordStatusEnum.CONFIRM.getCode().equals(status) || AttConRecordStatusEnum.REVOKE.getCode().equals(status)) {
            return ResManager.loadKDString("已确认或已撤销的考勤确认记录不能推送。", "AttConfirmPushServiceImpl_1", PROJECT);
        }
        long receiver = record.getLong("person.user");
        if (receiver == 0L) {
            return ResManager.loadKDString("该人员没有关联用户，无法接收消息。", "AttConfirmPushServiceImpl_2", PROJECT);
        }
        Date now = new Date();
        HRBaseServiceHelper messages = new HRBaseServiceHelper("wf_msg_message");
        DynamicObject message = messages.generateEmptyDynamicObject();
        message.set("title", scene == null ? null : scene.getString("name"));
        message.set("content", content(push, record));
        message.set("receiver", receiver);
        message.set("channel", push.getMsgChannel());
        message.set("entitynumber", "wtam_attconrecord");
        message.set("bizdataid", model.getId());
        message.set("sendtime", now);
        Object msgId = messages.saveOne(message);
        HRBaseServiceHelper pushRecords = new HRBaseServiceHelper("wtam_attconpushrecord");
        DynamicObject pushRecord = pushRecords.generateEmptyDynamicObject();
        pushRecord.set("number", "PUSH-" + msgId);
        pushRecord.set("msgid", msgId);
        pushRecord.set("attconrecord", model.getId());
        pushRecord.set("receiver", receiver);
        pushRecord.set("pushtime", now);
        pushRecord.set("datasource", model.getPushDataSource() == null ? null : model.getPushDataSource().getCode());
        pushRecords.saveOne(pushRecord);
        record.set("status", AttConRecordStatusEnum.SEND.getCode());
        record.set("receiver", receiver);
        record.set("pushtime", now);
        records.saveOne(record);
        return null;
    }

    /** The template's text with {name}, {startdate} and {enddate} filled from the record. */
    private static String content(MsgPushModel push, DynamicObject record) {
        String text = push.getMsgContent() == null ? "" : push.getMsgContent().getLocaleValue();
        return text.replace("{name}", String.valueOf(record.getString("person.name")))
                .replace("{startdate}", WTCDateUtils.date2Str(record.getDate("startdate"), "yyyy-MM-dd"))
                .replace("{enddate}", WTCDateUtils.date2Str(record.getDate("enddate"), "yyyy-MM-dd"));
    }
}
