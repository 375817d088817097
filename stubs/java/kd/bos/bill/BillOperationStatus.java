// Stand-in for the platform class kd.bos.bill.BillOperationStatus: the status a bill is opened in.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW
}
