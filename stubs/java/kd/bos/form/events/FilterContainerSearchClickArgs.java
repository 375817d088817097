// Stand-in for the platform class kd.bos.form.events.FilterContainerSearchClickArgs: a search in a list's filter panel, what the person picked and the conditions made of it.
package kd.bos.form.events;

import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterObject;
import kd.bos.entity.filter.FilterResult;
import kd.bos.entity.filter.IFilterModel;
import kd.bos.orm.query.QFilter;

public class FilterContainerSearchClickArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final transient Map<String, List<Map<String, List<Object>>>> filterValues;
    private final transient Map<String, List<Object>> currentCommonFilter;
    private final transient FilterObject filterObject;

    /**
     * @param filterValues        the panel's values by kind ("customfilter", "schemefilter"), each condition as
     *                            FieldName, Compare and Value lists
     * @param currentCommonFilter the common-filter condition searched now
     * @param qFilters            the conditions the panel makes of them
     */
    public FilterContainerSearchClickArgs(Object source, Map<String, List<Map<String, List<Object>>>> filterValues,
                                          Map<String, List<Object>> currentCommonFilter, List<QFilter> qFilters) {
        super(source);
        this.filterValues = filterValues;
        this.currentCommonFilter = currentCommonFilter;
        this.filterObject = new FilterObject(new FilterResult(qFilters));
    }

    public Map<String, List<Map<String, List<Object>>>> getFilterValues() {
        return filterValues;
    }

    public Map<String, List<Object>> getCurrentCommonFilter() {
        return currentCommonFilter;
    }

    public IFilterModel getFilterModel() {
        return () -> filterObject;
    }
}
