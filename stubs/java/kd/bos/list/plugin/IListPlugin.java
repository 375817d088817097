// Stand-in for the platform class kd.bos.list.plugin.IListPlugin: the events a list sends its plugins.
package kd.bos.list.plugin;

import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.events.EnableCustomSumEvent;

public interface IListPlugin extends IFormPlugin {
    default void setFilter(SetFilterEvent e) {
    }

    default void filterContainerInit(FilterContainerInitArgs e) {
    }

    default void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs e) {
    }

    default void billListHyperLinkClick(HyperLinkClickArgs e) {
    }

    default void setEnableCustomSum(EnableCustomSumEvent e) {
    }

    default void filterContainerSearchClick(FilterContainerSearchClickArgs e) {
    }

    default void beforeQueryOfExport(BeforeQueryOfExportEvent e) {
    }

    default void afterQueryOfExport(AfterQueryOfExportEvent e) {
    }
}
