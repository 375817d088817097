// Stand-in for the platform class kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin: the HR base of dynamic form plugins.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}
