// Stand-in for the platform class kd.hr.hbp.formplugin.web.HRCoreBaseBillList: the HR base of bill list plugins.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRCoreBaseBillList extends AbstractListPlugin {
}
