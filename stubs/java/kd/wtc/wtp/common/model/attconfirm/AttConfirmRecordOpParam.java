// Stand-in for the platform class kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam: the input of an operation on confirm records: the records (by id or as models), and what generation or a push needs.
package kd.wtc.wtp.common.model.attconfirm;

import java.util.List;
import java.util.Set;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;

public class AttConfirmRecordOpParam {
    private AttConfirmRecordOpEnum op;
    private Set<Long> attConfirmRecordIds;
    private List<AttConfirmRecordModel> attConfirmRecordModelList;
    private AttConfirmRecordGenModel attConfirmRecordGenModel;
    private MsgPushModel msgPushModel;

    public void setOp(AttConfirmRecordOpEnum op) {
        this.op = op;
    }

    public Set<Long> getAttConfirmRecordIds() {
        return attConfirmRecordIds;
    }

    public void setAttConfirmRecordIds(Set<Long> attConfirmRecordIds) {
        this.attConfirmRecordIds = attConfirmRecordIds;
    }

    public List<AttConfirmRecordModel> getAttConfirmRecordModelList() {
        return attConfirmRecordModelList;
    }

    public void setAttConfirmRecordModelList(List<AttConfirmRecordModel> attConfirmRecordModelList) {
        this.attConfirmRecordModelList = attConfirmRecordModelList;
    }

    public AttConfirmRecordGenModel getAttConfirmRecordGenModel() {
        return attConfirmRecordGenModel;
    }

    public void setAttConfirmRecordGenModel(AttConfirmRecordGenModel attConfirmRecordGenModel) {
        this.attConfirmRecordGenModel = attConfirmRecordGenModel;
    }

    public MsgPushModel getMsgPushModel() {
        return msgPushModel;
    }

    public void setMsgPushModel(MsgPushModel msgPushModel) {
        this.msgPushModel = msgPushModel;
    }
}
