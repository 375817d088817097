// Stand-in for the platform class kd.bos.form.plugin.impt.BatchImportPlugin: the import of bills from source rows into a bill form.
package kd.bos.form.plugin.impt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Metadata;
import kd.bos.standin.Store;

/**
 * A source row holds field name to value; an entry holds a list of such rows. A basedata value (a map of its fields,
 * or its number) is matched against the stored rows of its target; one that matches nothing stays as the given
 * values for the bill's plugins to judge, and a bill still holding one when it is saved is refused. Dates are
 * "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss". In batch mode the bill hears initImportData once for
 * all rows, else once per row; then, per row, a new bill is filled and hears afterImportData, and is saved unless
 * cancelled.
 */
public class BatchImportPlugin {
    private static final String PROJECT = "bos-import";
    private ImportContext context;

    public BatchImportPlugin setContext(RequestContext rc, ImportContext ctx, List<String> startArgs) {
        this.context = ctx;
        return this;
    }

    /** Whether all rows go to the bill as one batch. */
    protected boolean isForceBatch() {
        return false;
    }

    /** Imports the rows into the context's bill view; per row null when it was saved, else its messages. */
    public List<String> importRows(List<Map<String, Object>> rows) {
        FormView view = (FormView) context.view();
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        boolean batch = isForceBatch();
        if (batch) {
            InitImportDataEventArgs init = new InitImportDataEventArgs(model, rows);
            view.getPlugins().forEach(p -> p.initImportData(init));
        }
        List<String> results = new ArrayList<>();
        for (Map<String, Object> row : rows) {
            ImportDataEventArgs args = new ImportDataEventArgs(model);
            try {
                if (!batch) {
                    InitImportDataEventArgs init = new InitImportDataEventArgs(model, Collections.singletonList(row));
                    view.getPlugins().forEach(p -> p.initImportData(init));
                }
                model.createNewData();
                List<String> unmatched = new ArrayList<>();
                fill(model.getDataEntity(), row, args, unmatched);
                if (!args.isCancel()) {
                    view.getPlugins().forEach(p -> p.afterImportData(args));
                }
                if (!args.isCancel() && !unmatched.isEmpty()) {
                    unmatched.forEach(m -> args.addCancelMessage(0, -1, m));
                    args.setCancel(true);
                }
                if (!args.isCancel()) {
                    model.save();
                }
            } catch (KDBizException e) {
                args.addCancelMessage(0, -1, e.getMessage());
                args.setCancel(true);
            }
            results.add(args.isCancel() ? String.join("\n", args.getCancelMessages()) : null);
            System.out.println("[import " + view.getEntityId() + "] " + (args.isCancel() ? "cancelled: "
                    + args.getCancelMessages() : "saved: " + model.getDataEntity().getPkValue()));
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    private static void fill(DynamicObject target, Map<String, Object> source, ImportDataEventArgs args, List<String> unmatched) {
        for (Map.Entry<String, Object> field : source.entrySet()) {
            DynamicProperty property = target.getDynamicObjectType().getProperty(field.getKey());
            Object value = field.getValue();
            if (property == null || value == null) {
                continue;
            }
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(field.getKey());
                for (Map<String, Object> one : (List<Map<String, Object>>) value) {
                    fill(rows.addNew(), one, args, unmatched);
                }
            } else if (property instanceof BasedataProp) {
                target.set(field.getKey(), basedata((BasedataProp) property, value, unmatched));
            } else if ("date".equals(property.getKind()) && !(value instanceof Date)) {
                Date date = date(value.toString());
                if (date == null) {
                    args.addCancelMessage(0, -1, ResManager.loadKDString("字段“{0}”的值“{1}”不是日期。",
                            "BatchImportPlugin_0", PROJECT, field.getKey(), value));
                    args.setCancel(true);
                }
                target.set(field.getKey(), date);
            } else {
                target.set(field.getKey(), value);
            }
        }
    }

    private static Object basedata(BasedataProp property, Object value, List<String> unmatched) {
        String entity = property.getBaseEntityId();
        Map<?, ?> keys = value instanceof Map ? (Map<?, ?>) value : Collections.singletonMap("number", value);
        List<QFilter> filters = new ArrayList<>();
        keys.forEach((k, v) -> filters.add(new QFilter(k.toString(), "=", v)));
        List<DynamicObject> found = Store.query(entity, filters.toArray(new QFilter[0]), "id");
        if (!found.isEmpty()) {
            return found.get(0).getPkValue();
        }
        DynamicObject given = new DynamicObject(Metadata.entityType(entity));
        keys.forEach((k, v) -> given.set(k.toString(), v));
        unmatched.add(ResManager.loadKDString("字段“{0}”的值“{1}”不存在。", "BatchImportPlugin_1", PROJECT,
                property.getName(), value instanceof Map ? keys.values() : value));
        return given;
    }

    private static Date date(String text) {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                if (text.trim().length() == pattern.length()) {
                    return format.parse(text.trim());
                }
            } catch (ParseException e) {
                return null;
            }
        }
        return null;
    }
}
