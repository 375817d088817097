// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicProperty: a field of an entity type, with its kind and default.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;
import java.math.BigDecimal;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String kind;
    private int ordinal;
    private Object defaultValue;

    public DynamicProperty(String name, String kind) {
        this.name = name;
        this.kind = kind == null ? "text" : kind;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    /** The field kind from the metadata: text, long, integer, decimal, date, boolean, basedata, combo, billstatus, mltext, entry. */
    public String getKind() {
        return kind;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    /** The value a new object holds before anything is set. */
    public Object getDefaultValue() {
        switch (kind) {
            case "long":
                return defaultValue == null ? 0L : Long.valueOf(String.valueOf(defaultValue));
            case "integer":
                return defaultValue == null ? 0 : Integer.valueOf(String.valueOf(defaultValue));
            case "decimal":
                return defaultValue == null ? BigDecimal.ZERO : new BigDecimal(String.valueOf(defaultValue));
            case "boolean":
                return defaultValue != null && ("1".equals(String.valueOf(defaultValue)) || Boolean.parseBoolean(String.valueOf(defaultValue)));
            case "text":
            case "combo":
            case "billstatus":
                return defaultValue == null ? "" : String.valueOf(defaultValue);
            case "mltext":
                return new OrmLocaleValue(defaultValue == null ? "" : String.valueOf(defaultValue));
            default:
                return defaultValue;
        }
    }
}
