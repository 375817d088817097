// Stand-in platform: the print run: a data source of a form's print template is read from the store, and the print plugins hear its events.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;

/**
 * The print section of a form's definition is its template: {@code fields} the source reads (dotted paths through
 * basedata), {@code entries} (entry key to the fields of its rows: a main source gets one child source per entry,
 * and its row holds the entry's rows under the entry key), {@code custom} (the names of custom sources). A run fires
 * beforeLoadData, reads the bill of the source's pk from the entity of the form the source names after that event,
 * fires afterLoadData with its row, then loadCustomData for each custom source. Texts, combos, check boxes
 * ("true"/"false") and basedata (their name) print as TextField, other values as they are.
 */
public final class Printing {
    private Printing() {
    }

    public static Map<String, List<DataRowSet>> print(PrtDataSource source, List<AbstractPrintPlugin> plugins) {
        JSONObject form = Metadata.form(source.getFormId());
        JSONObject template = form == null || form.getJSONObject("print") == null ? new JSONObject() : form.getJSONObject("print");
        names(template.getJSONArray("fields")).forEach(source::addField);
        List<PrtDataSource> children = new ArrayList<>();
        JSONObject entries = template.getJSONObject("entries");
        if (source instanceof MainDataSource && entries != null) {
            for (String entry : entries.keySet()) {
                PrtDataSource child = new PrtDataSource(entry, source.getFormId(), source.getPkId());
                names(entries.getJSONArray(entry)).forEach(child::addField);
                children.add(child);
            }
            ((MainDataSource) source).getChildrenDs().addAll(children);
        }
        BeforeLoadDataEvent before = new BeforeLoadDataEvent(source);
        plugins.forEach(p -> p.beforeLoadData(before));
        String pk = String.valueOf(source.getPkId());
        DynamicObject bill = pk.matches("\\d+") ? Store.load(Metadata.entityOf(source.getFormId()), pk) : null;
        List<DataRowSet> rows = new ArrayList<>();
        if (bill != null) {
            DataRowSet row = row(bill, source.getQueryField());
            for (PrtDataSource child : children) {
                List<DataRowSet> entryRows = new ArrayList<>();
                bill.getDynamicObjectCollection(child.getDsName()).forEach(e -> entryRows.add(row(e, child.getQueryField())));
                row.put(child.getDsName(), new Field<>(entryRows));
            }
            rows.add(row);
        }
        AfterLoadDataEvent after = new AfterLoadDataEvent(source, rows);
        plugins.forEach(p -> p.afterLoadData(after));
        Map<String, List<DataRowSet>> printed = new LinkedHashMap<>();
        printed.put(source.getDsName(), rows);
        for (String name : names(template.getJSONArray("custom"))) {
            CustomDataSource custom = new CustomDataSource(name, source.getFormId(), bill == null ? null : bill.getPkValue(),
                    rows.isEmpty() ? new DataRowSet() : rows.get(0));
            CustomDataLoadEvent load = new CustomDataLoadEvent(custom);
            plugins.forEach(p -> p.loadCustomData(load));
            printed.put(name, load.getCustomDataRows());
        }
        System.out.println("[print " + source.getFormId() + "] " + printed);
        return printed;
    }

    private static List<String> names(JSONArray array) {
        return array == null ? new ArrayList<>() : array.toJavaList(String.class);
    }

    private static DataRowSet row(DynamicObject data, List<String> fields) {
        DataRowSet row = new DataRowSet();
        for (String name : fields) {
            Object value = data.get(name);
            if (value instanceof DynamicObject) {
                row.put(name, new TextField(((DynamicObject) value).getString("name")));
            } else if (value instanceof LocaleString) {
                row.put(name, new TextField(((LocaleString) value).getLocaleValue()));
            } else if (value instanceof String || value instanceof Boolean) {
                row.put(name, new TextField(value.toString()));
            } else {
                row.put(name, new Field<>(value));
            }
        }
        return row;
    }
}
