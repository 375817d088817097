// Stand-in for the platform class kd.bos.bill.AbstractBillPlugIn: the base of bill plugins.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
