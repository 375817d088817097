// Stand-in for the platform class kd.bos.bill.MobileBillShowParameter: opens a mobile bill form, new or by primary key.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
    private static final long serialVersionUID = 1L;
}
