// Stand-in for the platform class kd.bos.dataentity.entity.DynamicObject: an entity row, its values by property name.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.standin.Ref;
import kd.bos.standin.Store;

public class DynamicObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final DataEntityState state = new DataEntityState();
    private DynamicObject parent;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public IDataEntityType getDataEntityType() {
        return type;
    }

    public DataEntityState getDataEntityState() {
        return state;
    }

    public DynamicObject getParent() {
        return parent;
    }

    void setParent(DynamicObject parent) {
        this.parent = parent;
    }

    public Object getPkValue() {
        return get("id");
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || values.containsKey(name);
    }

    /** The values as they are held, references not resolved (used by the stand-in store). */
    public Map<String, Object> getRawValues() {
        return values;
    }

    public Object get(String name) {
        int dot = name.indexOf('.');
        if (dot > 0 && !values.containsKey(name)) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            Object raw = values.get(head);
            if (raw instanceof Ref && "id".equals(rest)) {
                return ((Ref) raw).id;
            }
            Object value = get(head);
            if (value instanceof DynamicObject) {
                return ((DynamicObject) value).get(rest);
            }
            return null;
        }
        DynamicProperty property = type.getProperty(name);
        if (!values.containsKey(name)) {
            if ("id".equals(name)) {
                return 0L;
            }
            if (property == null && name.endsWith("_id")) {
                Object ref = get(name.substring(0, name.length() - 3));
                return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : 0L;
            }
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = new DynamicObjectCollection(
                        ((EntryProp) property).getDynamicCollectionItemPropertyType(), this);
                values.put(name, rows);
                return rows;
            }
            Object defaultValue = property == null ? null : property.getDefaultValue();
            if (defaultValue instanceof OrmLocaleValue) {
                // the platform holds a multi-language field's value object, so filling it in place sticks
                values.put(name, defaultValue);
            }
            return defaultValue;
        }
        Object value = values.get(name);
        if (value instanceof Ref) {
            DynamicObject row = Store.resolve((Ref) value);
            if (row != null) {
                values.put(name, row);
            }
            return row;
        }
        return value;
    }

    public void set(String name, Object value) {
        int dot = name.indexOf('.');
        if (dot > 0 && !containsProperty(name)) {
            Object head = get(name.substring(0, dot));
            if (head instanceof DynamicObject) {
                ((DynamicObject) head).set(name.substring(dot + 1), value);
            }
            return;
        }
        DynamicProperty property = type.getProperty(name);
        if (property == null && type.isOpen()) {
            property = value instanceof DynamicObjectCollection
                    ? new EntryProp(name, ((DynamicObjectCollection) value).getDynamicObjectType())
                    : new DynamicProperty(name, "object");
            type.addProperty(property);
        }
        Object converted = property == null ? value : convert(property, value);
        if (converted instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) converted) {
                row.setParent(this);
            }
        }
        values.put(name, converted);
        if (property != null) {
            state.setBizChanged(property.getOrdinal(), true);
        }
    }

    private static Object convert(DynamicProperty property, Object value) {
        if (value == null) {
            return property instanceof EntryProp ? null : ("text".equals(property.getKind()) ? "" : null);
        }
        switch (property.getKind()) {
            case "basedata":
                if (value instanceof DynamicObject || value instanceof Ref) {
                    return value;
                }
                long id = toLong(value);
                return id == 0L ? null : new Ref(((BasedataProp) property).getBaseEntityId(), id);
            case "long":
                return toLong(value);
            case "integer":
                return (int) toLong(value);
            case "decimal":
                return toDecimal(value);
            case "boolean":
                return toBoolean(value);
            case "mltext":
                if (value instanceof Map) {
                    // a multi-language value as JSON: language -> text
                    Map<?, ?> texts = (Map<?, ?>) value;
                    Object text = texts.containsKey("zh_CN") || texts.isEmpty() ? texts.get("zh_CN") : texts.values().iterator().next();
                    return new OrmLocaleValue(text == null ? "" : text.toString());
                }
                return value instanceof OrmLocaleValue ? value : new OrmLocaleValue(value.toString());
            case "text":
            case "combo":
            case "billstatus":
                return value instanceof LocaleString ? ((LocaleString) value).getLocaleValue() : value.toString();
            default:
                return value;
        }
    }

    public String getString(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        if (value instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        return value.toString();
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public boolean getBoolean(String name) {
        return toBoolean(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return toDecimal(get(name));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object value = get(name);
        return value instanceof DynamicObject ? (DynamicObject) value : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) value;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(name, true), this);
        set(name, rows);
        return rows;
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        if (value == null || value instanceof LocaleString) {
            return (LocaleString) value;
        }
        return new LocaleString(value.toString());
    }

    static long toLong(Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof DynamicObject) {
            return toLong(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Ref) {
            return ((Ref) value).id;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String text = value.toString().trim();
        return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
    }

    static BigDecimal toDecimal(Object value) {
        if (value == null || "".equals(value)) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString().trim());
    }

    static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
