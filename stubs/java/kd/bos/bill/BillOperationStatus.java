// Stand-in for the platform enum kd.bos.bill.BillOperationStatus.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
