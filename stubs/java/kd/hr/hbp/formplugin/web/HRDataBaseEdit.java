// Stand-in for the platform class kd.hr.hbp.formplugin.web.HRDataBaseEdit: the HR base of bill edit plugins.
package kd.hr.hbp.formplugin.web;

import kd.bos.bill.AbstractBillPlugIn;

public class HRDataBaseEdit extends AbstractBillPlugIn {
}
