// Stand-in for the platform class kd.hr.hbp.formplugin.web.HRDataBaseList: the HR base of data list plugins.
package kd.hr.hbp.formplugin.web;

public class HRDataBaseList extends HRCoreBaseBillList {
}
