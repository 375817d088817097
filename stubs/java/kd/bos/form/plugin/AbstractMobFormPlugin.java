// Stand-in for the platform class kd.bos.form.plugin.AbstractMobFormPlugin: the base of mobile form plugins.
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
