// Stand-in for the platform class kd.bos.entity.filter.FilterResult: the conditions a filter panel makes of what a person picked.
package kd.bos.entity.filter;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterResult {
    private final List<QFilter> qFilters;

    public FilterResult(List<QFilter> qFilters) {
        this.qFilters = qFilters;
    }

    public List<QFilter> getQFilters() {
        return qFilters;
    }
}
