// Stand-in for the platform class kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordTipsModel: why an operation failed for one person and range.
package kd.wtc.wtp.common.model.attconfirm;

import java.util.Date;

public class AttConfirmRecordTipsModel {
    private String name;
    private String fileNumber;
    private String personNum;
    private Date startDate;
    private Date endDate;
    private String msg;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    public String getPersonNum() {
        return personNum;
    }

    public void setPersonNum(String personNum) {
        this.personNum = personNum;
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

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
