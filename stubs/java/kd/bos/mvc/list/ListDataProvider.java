// Stand-in for the platform class kd.bos.mvc.list.ListDataProvider: reads a list's rows from the store, one row per entry row that meets the filters when entry columns are asked for.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

/**
 * Builds the list rows in memory from Store.query rather than through the platform's database
 * query. Each row holds id plus each list field. When a field is named entry.field for an entry
 * property (the last such prefix wins), each bill gives one row per entry row that Store.matches
 * accepts, or one row with null entry values when it has no entries. start and limit are applied
 * afterwards to that full list.
 */
public class ListDataProvider {
    private MainEntityType entityType;
    private List<ListField> listFields = new ArrayList<>();
    private QFilter[] qFilters;
    private String orderBy;

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public List<ListField> getListFields() {
        return listFields;
    }

    public void setListFields(List<ListField> listFields) {
        this.listFields = listFields;
    }

    public void setQFilters(QFilter[] qFilters) {
        this.qFilters = qFilters;
    }

    public void setOrderByExpr(String orderBy) {
        this.orderBy = orderBy;
    }

    /** The rows from start, at most limit of them; each holds id and the list fields by their names. */
    public DynamicObjectCollection getData(int start, int limit) {
        Set<String> keys = new LinkedHashSet<>();
        keys.add("id");
        for (ListField field : listFields) {
            keys.add(field.getFieldName());
        }
        String entryName = null;
        for (String key : keys) {
            int dot = key.indexOf('.');
            if (dot > 0 && entityType.getProperty(key.substring(0, dot)) instanceof EntryProp) {
                entryName = key.substring(0, dot);
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entityType.getName(), true);
        for (String key : keys) {
            rowType.addProperty(new DynamicProperty(key, "object"));
        }
        List<DynamicObject> all = new ArrayList<>();
        for (DynamicObject bill : Store.query(entityType.getName(), qFilters, orderBy)) {
            List<DynamicObject> entries = entryName == null ? null : bill.getDynamicObjectCollection(entryName);
            if (entries == null || entries.isEmpty()) {
                all.add(row(rowType, keys, bill, null, entryName));
            } else {
                for (DynamicObject entry : entries) {
                    if (Store.matches(bill, qFilters, entryName, entry)) {
                        all.add(row(rowType, keys, bill, entry, entryName));
                    }
                }
            }
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (int i = start; i < all.size() && i - start < limit; i++) {
            rows.add(all.get(i));
        }
        return rows;
    }

    private static DynamicObject row(DynamicObjectType rowType, Set<String> keys, DynamicObject bill,
                                     DynamicObject entry, String entryName) {
        DynamicObject row = new DynamicObject(rowType);
        for (String key : keys) {
            Object value;
            if (entryName != null && key.startsWith(entryName + ".")) {
                value = entry == null ? null : entry.get(key.substring(entryName.length() + 1));
            } else {
                value = bill.get(key);
            }
            row.getRawValues().put(key, value);
        }
        return row;
    }

    /** The names of the entity's fields, for a list without columns. */
    static List<ListField> allFields(MainEntityType type) {
        List<ListField> fields = new ArrayList<>();
        for (IDataEntityProperty property : type.getProperties()) {
            if (!(property instanceof EntryProp)) {
                fields.add(new ListField(property.getName()));
            }
        }
        return fields;
    }
}
