// Stand-in for the platform class kd.bos.mvc.list.ListView: an open list of a bill form; rows, selection, links and list operations.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.IListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.standin.Metadata;
import kd.bos.standin.Store;

public class ListView extends FormView implements IListView {
    private ListDataProvider provider;
    private final List<QFilter> userFilters = new ArrayList<>();
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private DynamicObjectCollection rows;
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private Object focusPk;

    @Override
    protected String definitionId() {
        return getBillFormId();
    }

    @Override
    protected String pluginSection() {
        return "list";
    }

    @Override
    protected void loadData() {
        JSONObject def = Metadata.form(getBillFormId());
        JSONObject list = def == null ? null : def.getJSONObject("list");
        if (list != null && list.getJSONObject("filters") != null) {
            list.getJSONObject("filters").forEach((field, value) -> filterColumns.add(new FilterColumn(field, value)));
        }
        FilterContainerInitArgs init = new FilterContainerInitArgs(this, filterColumns);
        fireList(p -> p.filterContainerInit(init));
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        fireList(p -> p.beforeCreateListDataProvider(args));
        provider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
        provider.setEntityType(Metadata.entityType(getEntityTypeId()));
        List<ListField> fields = new ArrayList<>();
        for (String column : Metadata.listColumns(getBillFormId())) {
            fields.add(new ListField(column));
        }
        provider.setListFields(fields.isEmpty() ? ListDataProvider.allFields(provider.getEntityType()) : fields);
    }

    private void fireList(Consumer<IListPlugin> event) {
        fire(p -> {
            if (p instanceof IListPlugin) {
                event.accept((IListPlugin) p);
            }
        });
    }

    @Override
    protected Control createControl(String key) {
        Control control = super.createControl(key);
        if (control == null && "billlistap".equals(key)) {
            control = new BillList();
            control.bind(this, key, null);
        }
        return control;
    }

    @Override
    public String getBillFormId() {
        return ((ListShowParameter) parameter).getBillFormId();
    }

    @Override
    public String getEntityTypeId() {
        return Metadata.entityOf(getBillFormId());
    }

    @Override
    public String getEntityId() {
        return getEntityTypeId();
    }

    /** The filters a person sets in the list's filter panel. */
    public List<QFilter> getUserFilters() {
        return userFilters;
    }

    /** Reads the rows: the plugins hear setFilter, then the provider reads the store with all filters. */
    public DynamicObjectCollection getRows() {
        SetFilterEvent event = filter();
        provider.setQFilters(event.getQFilters().toArray(new QFilter[0]));
        provider.setOrderByExpr(event.getOrderBy());
        rows = provider.getData(0, Integer.MAX_VALUE);
        return rows;
    }

    /** The plugins hear setFilter on conditions made anew from the person's filters; the event ends with all the
     * list's filters and its order. */
    private SetFilterEvent filter() {
        List<QFilter> made = new ArrayList<>();
        userFilters.forEach(filter -> made.add(filter.copy()));
        SetFilterEvent event = new SetFilterEvent(this, made);
        fireList(p -> p.setFilter(event));
        List<QFilter> filters = new ArrayList<>();
        ListFilterParameter listFilter = ((ListShowParameter) parameter).getListFilterParameter();
        if (listFilter != null) {
            filters.add(listFilter.getFilter());
            filters.addAll(listFilter.getQFilters());
        }
        filters.addAll(event.getQFilters());
        for (FilterColumn column : filterColumns) {
            if (column.getDefaultValue() != null) {
                filters.add(new QFilter(column.getFieldName(), "=", column.getDefaultValue()));
            }
        }
        if (event.getCustomQFilters() != null) {
            filters.addAll(event.getCustomQFilters());
        }
        JSONObject def = Metadata.form(getBillFormId());
        JSONObject list = def == null ? null : def.getJSONObject("list");
        SetFilterEvent all = new SetFilterEvent(this, filters);
        all.setOrderBy(event.getOrderBy() != null || list == null ? event.getOrderBy() : list.getString("order"));
        return all;
    }

    /** A search in the filter panel: the plugins hear filterContainerSearchClick, then the rows are read with the
     * conditions the panel made (as the plugins left them). */
    public DynamicObjectCollection search(FilterContainerSearchClickArgs args) {
        fireList(p -> p.filterContainerSearchClick(args));
        userFilters.clear();
        userFilters.addAll(args.getFilterModel().getFilterObject().getFilterResult().getQFilters());
        return getRows();
    }

    /** An export of the list: the plugins hear beforeQueryOfExport (the columns), the bills are read with the list's
     * filters, the plugins hear afterQueryOfExport; returns the bills exported, with their entry rows. */
    public DynamicObject[] export() {
        List<String> columns = Metadata.listColumns(getBillFormId());
        BeforeQueryOfExportEvent before = new BeforeQueryOfExportEvent(this, String.join(",", columns));
        fireList(p -> p.beforeQueryOfExport(before));
        SetFilterEvent event = filter();
        List<DynamicObject> bills = Store.query(getEntityTypeId(), event.getQFilters().toArray(new QFilter[0]), event.getOrderBy());
        AfterQueryOfExportEvent after = new AfterQueryOfExportEvent(this, bills.toArray(new DynamicObject[0]));
        fireList(p -> p.afterQueryOfExport(after));
        return after.getQueryValues();
    }

    private DynamicObject row(int index) {
        if (rows == null) {
            getRows();
        }
        return rows.get(index);
    }

    private static ListSelectedRow selectedRow(DynamicObject row) {
        ListSelectedRow selectedRow = new ListSelectedRow(row.getPkValue());
        if (row.containsProperty("billno")) {
            selectedRow.setBillNo(row.getString("billno"));
        }
        if (row.containsProperty("billstatus")) {
            selectedRow.setBillStatus(row.getString("billstatus"));
        }
        return selectedRow;
    }

    /** Selects these rows (by index in the rows read last); the last one gets the focus. */
    public void select(int... indexes) {
        selected.clear();
        focusPk = null;
        for (int index : indexes) {
            DynamicObject row = row(index);
            selected.add(selectedRow(row));
            focusPk = row.getPkValue();
        }
    }

    /** A click on a link of a row: the plugins hear billListHyperLinkClick; unless cancelled the row's bill opens. */
    public void clickLink(int rowIndex, String fieldName) {
        DynamicObject row = row(rowIndex);
        focusPk = row.getPkValue();
        BillListHyperLinkClickEvent click = new BillListHyperLinkClickEvent(this, fieldName, selectedRow(row));
        HyperLinkClickArgs args = new HyperLinkClickArgs(this, fieldName, click);
        fireList(p -> p.billListHyperLinkClick(args));
        if (!args.isCancel()) {
            BillShowParameter bill = new BillShowParameter();
            bill.setFormId(getBillFormId());
            bill.setPkId(row.getPkValue());
            bill.setStatus(OperationStatus.VIEW);
            showForm(bill);
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        ListSelectedRowCollection copy = new ListSelectedRowCollection();
        copy.addAll(selected);
        return copy;
    }

    @Override
    public Object getFocusRowPkId() {
        return focusPk;
    }

    /** List operations act on the selected bills, on the entity of the operation: submit, unsubmit, audit and
     * delete; the rows are read again when next shown. */
    @Override
    protected void doOperation(String operateKey, OperationResult result) {
        String entity = getLastOperate() == null ? getEntityTypeId() : getLastOperate().getEntityId();
        result.getSuccessPkIds().addAll(OperationServiceHelper.executeOperate(operateKey, entity,
                selected.getPrimaryKeyValues(), getLastOperate() == null ? null : getLastOperate().getOption()).getSuccessPkIds());
    }
}
