// Stand-in for the platform class kd.bos.list.plugin.AbstractListPlugin: the base of list plugins.
package kd.bos.list.plugin;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IListView;

public abstract class AbstractListPlugin extends AbstractFormPlugin implements IListPlugin {
    public Object getFocusRowPkId() {
        return ((IListView) getView()).getFocusRowPkId();
    }
}
