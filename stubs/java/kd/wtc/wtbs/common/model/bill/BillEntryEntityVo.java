// Stand-in for the platform class kd.wtc.wtbs.common.model.bill.BillEntryEntityVo: one trip row of a bill being edited, for the overlap check.
package kd.wtc.wtbs.common.model.bill;

import java.util.Date;

public class BillEntryEntityVo {
    private int rowIndex;
    private long attFileBoid;
    private Date startDate;
    private Date endDate;
    private String startMethod;
    private String endMethod;
    private Date ownDate;

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    public long getAttFileBoid() {
        return attFileBoid;
    }

    public void setAttFileBoid(Long attFileBoid) {
        this.attFileBoid = attFileBoid == null ? 0L : attFileBoid;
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

    public String getStartMethod() {
        return startMethod;
    }

    public void setStartMethod(String startMethod) {
        this.startMethod = startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public void setEndMethod(String endMethod) {
        this.endMethod = endMethod;
    }

    public void setOwnDate(Date ownDate) {
        this.ownDate = ownDate;
    }
}
