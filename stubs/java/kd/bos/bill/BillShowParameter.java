// Stand-in for the platform class kd.bos.bill.BillShowParameter: opens a bill, new or by primary key.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
    private static final long serialVersionUID = 1L;
    private Object pkId;
    private BillOperationStatus billStatus;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    public BillOperationStatus getBillStatus() {
        if (billStatus != null) {
            return billStatus;
        }
        return getStatus() == OperationStatus.ADDNEW ? BillOperationStatus.ADDNEW
                : getStatus() == OperationStatus.EDIT ? BillOperationStatus.EDIT : BillOperationStatus.VIEW;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
