// Stand-in for the platform class kd.bos.bill.AbstractMobBillPlugIn: the base of mobile bill plugins.
package kd.bos.bill;

public abstract class AbstractMobBillPlugIn extends AbstractBillPlugIn {
}
