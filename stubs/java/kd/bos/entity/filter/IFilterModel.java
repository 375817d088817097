// Stand-in for the platform class kd.bos.entity.filter.IFilterModel: the model of a filter panel.
package kd.bos.entity.filter;

public interface IFilterModel {
    FilterObject getFilterObject();
}
