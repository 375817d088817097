// Stand-in for the platform class kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel: one confirm record as the services pass it, with the outcome of the last check or operation on it (opStatus, msg).
package kd.wtc.wtp.common.model.attconfirm;

import java.util.Date;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordDataSourceEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;

public class AttConfirmRecordModel {
    private long id;
    private long personId;
    private String personName;
    private String personNum;
    private long attFileBoId;
    private long attFileVersion;
    private String fileNumber;
    private AttConRecordTypeEnum type;
    private Date startDate;
    private Date endDate;
    private long perAttPeriodId;
    private AttConRecordStatusEnum status;
    private AttConfirmDataStatusEnum dataStatus;
    private long receiver;
    private Date createTime;
    private Date confirmTime;
    private AttConRecordDataSourceEnum pushDataSource;
    private Boolean opStatus;
    private String msg;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getPersonNum() {
        return personNum;
    }

    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttFileVersion() {
        return attFileVersion;
    }

    public void setAttFileVersion(long attFileVersion) {
        this.attFileVersion = attFileVersion;
    }

    public String getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    public AttConRecordTypeEnum getType() {
        return type;
    }

    public void setType(AttConRecordTypeEnum type) {
        this.type = type;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public long getPerAttPeriodId() {
        return perAttPeriodId;
    }

    public void setPerAttPeriodId(long perAttPeriodId) {
        this.perAttPeriodId = perAttPeriodId;
    }

    public AttConRecordStatusEnum getStatus() {
        return status;
    }

    public void setStatus(AttConRecordStatusEnum status) {
        this.status = status;
    }

    public AttConfirmDataStatusEnum getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(AttConfirmDataStatusEnum dataStatus) {
        this.dataStatus = dataStatus;
    }

    public long getReceiver() {
        return receiver;
    }

    public void setReceiver(long receiver) {
        this.receiver = receiver;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getConfirmTime() {
        return confirmTime;
    }

    public void setConfirmTime(Date confirmTime) {
        this.confirmTime = confirmTime;
    }

    public AttConRecordDataSourceEnum getPushDataSource() {
        return pushDataSource;
    }

    public void setPushDataSource(AttConRecordDataSourceEnum pushDataSource) {
        this.pushDataSource = pushDataSource;
    }

    public Boolean getOpStatus() {
        return opStatus;
    }

    public void setOpStatus(Boolean opStatus) {
        this.opStatus = opStatus;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
