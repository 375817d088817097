// Stand-in for the platform class kd.bos.entity.filter.FilterObject: a filter panel's state.
package kd.bos.entity.filter;

public class FilterObject {
    private final FilterResult filterResult;

    public FilterObject(FilterResult filterResult) {
        this.filterResult = filterResult;
    }

    public FilterResult getFilterResult() {
        return filterResult;
    }
}
