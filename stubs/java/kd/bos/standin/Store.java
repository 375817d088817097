// Stand-in platform: the in-memory database, entity table -> rows by id; reads hand out copies.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public final class Store {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(100000L);

    private Store() {
    }

    /** A new id, unique in the store. */
    public static long genId() {
        return IDS.incrementAndGet();
    }

    /** Empties the store. */
    public static synchronized void clear() {
        TABLES.clear();
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(Metadata.table(entity), k -> new LinkedHashMap<>());
    }

    /** Stores a row of the entity; a row (or entry row) without id gets one, written back into the given object. */
    public static synchronized Object save(String entity, DynamicObject row) {
        assignIds(row);
        long id = ((Number) row.getPkValue()).longValue();
        // Rows are written into the map at once, with no transaction, so a later failure in the
        // same operation leaves them stored, unlike a database save that is rolled back with its
        // transaction.
        table(entity).put(id, freeze(row));
        return id;
    }

    private static void assignIds(DynamicObject row) {
        if (toLong(row.getPkValue()) == 0L) {
            row.set("id", genId());
        }
        for (Object value : new ArrayList<>(row.getRawValues().values())) {
            if (value instanceof DynamicObjectCollection) {
                int seq = 1;
                for (DynamicObject entry : (DynamicObjectCollection) value) {
                    assignIds(entry);
                    if (entry.containsProperty("seq")) {
                        entry.getRawValues().put("seq", seq);
                    }
                    seq++;
                }
            }
        }
    }

    private static DynamicObject freeze(DynamicObject row) {
        DynamicObject stored = new DynamicObject(row.getDynamicObjectType());
        for (Map.Entry<String, Object> entry : row.getRawValues().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection source = (DynamicObjectCollection) value;
                DynamicObjectCollection rows = new DynamicObjectCollection(source.getDynamicObjectType(), null);
                for (DynamicObject item : source) {
                    rows.add(freeze(item));
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                long id = toLong(ref.getPkValue());
                value = id == 0L ? freeze(ref) : new Ref(ref.getDynamicObjectType().getName(), id);
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            } else if (value instanceof OrmLocaleValue) {
                value = new OrmLocaleValue(((OrmLocaleValue) value).getLocaleValue());
            }
            stored.getRawValues().put(entry.getKey(), value);
        }
        // a database row holds every column: a field never set is stored with its default, so entities sharing
        // the table read the value the saving entity gave it
        for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
            if (!(property instanceof EntryProp) && !stored.getRawValues().containsKey(property.getName())) {
                stored.getRawValues().put(property.getName(), ((DynamicProperty) property).getDefaultValue());
            }
        }
        return stored;
    }

    private static DynamicObject thaw(DynamicObject stored, DynamicObjectType type) {
        DynamicObject row = new DynamicObject(type);
        for (Map.Entry<String, Object> entry : stored.getRawValues().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof DynamicObjectCollection) {
                DynamicProperty property = type.getProperty(entry.getKey());
                DynamicObjectCollection source = (DynamicObjectCollection) value;
                DynamicObjectType itemType = property instanceof EntryProp
                        ? ((EntryProp) property).getDynamicCollectionItemPropertyType() : source.getDynamicObjectType();
                DynamicObjectCollection rows = new DynamicObjectCollection(itemType, row);
                for (DynamicObject item : source) {
                    rows.add(thaw(item, itemType));
                }
                value = rows;
            } else if (value instanceof DynamicObject) {
                DynamicObject nested = (DynamicObject) value;
                value = thaw(nested, nested.getDynamicObjectType());
            } else if (value instanceof Date) {
                value = new Date(((Date) value).getTime());
            } else if (value instanceof OrmLocaleValue) {
                value = new OrmLocaleValue(((OrmLocaleValue) value).getLocaleValue());
            }
            row.getRawValues().put(entry.getKey(), value);
        }
        return row;
    }

    /** A copy of the stored row, typed as the entity, or null. */
    public static synchronized DynamicObject load(String entity, Object id) {
        DynamicObject stored = table(entity).get(toLong(id));
        return stored == null ? null : thaw(stored, Metadata.entityType(entity));
    }

    /** The row a reference points at, or null. */
    public static DynamicObject resolve(Ref ref) {
        return load(ref.entity, ref.id);
    }

    /** The stored row itself, for filters walking a reference. */
    public static synchronized DynamicObject rawRow(Ref ref) {
        return table(ref.entity).get(ref.id);
    }

    /** Copies of the rows that match all filters, ordered by the order expression ("field [asc|desc], ..."), else by id. */
    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> matched = new ArrayList<>();
        for (DynamicObject stored : table(entity).values()) {
            if (matches(stored, filters)) {
                matched.add(stored);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            matched.sort(comparator(orderBy));
        }
        DynamicObjectType type = Metadata.entityType(entity);
        List<DynamicObject> rows = new ArrayList<>(matched.size());
        for (DynamicObject stored : matched) {
            rows.add(thaw(stored, type));
        }
        return rows;
    }

    static boolean matches(DynamicObject stored, QFilter[] filters) {
        return matches(stored, filters, null, null);
    }

    /** Whether a row meets all filters as a database joins the entries they name: one and the same row of each such
     * entry meets every condition on its fields; with entry given, that entry is joined to entryRow alone. */
    public static boolean matches(DynamicObject row, QFilter[] filters, String entry, DynamicObject entryRow) {
        List<Map<String, DynamicObject>> joins = new ArrayList<>();
        joins.add(new HashMap<>());
        for (String name : entryNames(row, filters)) {
            Collection<DynamicObject> entryRows = name.equals(entry) ? Collections.singletonList(entryRow)
                    : (DynamicObjectCollection) row.getRawValues().get(name);
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> join : joins) {
                for (DynamicObject one : entryRows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : entryRows) {
                    Map<String, DynamicObject> bound = new HashMap<>(join);
                    bound.put(name, one);
                    next.add(bound);
                }
            }
            joins = next;
        }
        for (Map<String, DynamicObject> join : joins) {
            boolean all = true;
            for (int i = 0; filters != null && i < filters.length && all; i++) {
                all = filters[i] == null || filters[i].matches(row, join);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    private static Set<String> entryNames(DynamicObject row, QFilter[] filters) {
        Set<String> names = new LinkedHashSet<>();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            List<QFilter> all = new ArrayList<>();
            if (filter != null) {
                all.add(filter);
                filter.getNests(true).forEach(nest -> all.add(nest.getFilter()));
            }
            for (QFilter one : all) {
                String head = one.getProperty().split("\\.")[0];
                if (row.getRawValues().get(head) instanceof DynamicObjectCollection) {
                    names.add(head);
                }
            }
        }
        return names;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = words[0];
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<DynamicObject> one = (a, b) -> {
                Object x = QFilter.plain(a.getRawValues().get(field));
                Object y = QFilter.plain(b.getRawValues().get(field));
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : -1) : 1;
                }
                return ((Comparable) x).compareTo(y);
            };
            one = desc ? one.reversed() : one;
            result = result == null ? one : result.thenComparing(one);
        }
        return result;
    }

    /** Removes the rows with these ids; returns how many were there. */
    public static synchronized int delete(String entity, Collection<?> ids) {
        int count = 0;
        for (Object id : ids) {
            // Only rows of this entity's table are removed; rows that point at them through
            // references or entries stay, and such a reference later resolves to null.
            if (table(entity).remove(toLong(id)) != null) {
                count++;
            }
        }
        return count;
    }

    static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        return value == null || value.toString().isEmpty() ? 0L : Long.parseLong(value.toString());
    }
}
