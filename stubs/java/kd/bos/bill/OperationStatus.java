// Stand-in for the platform enum kd.bos.bill.OperationStatus.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}
