// Stand-in for the platform class kd.bos.print.core.data.DataRowSet: one printed row, its fields by the name the data source reads them with.
package kd.bos.print.core.data;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;

public class DataRowSet {
    private final Map<String, Field> fields = new LinkedHashMap<>();

    /** The field, or a NullField when the row does not hold it. */
    public Field getField(String key) {
        Field field = fields.get(key);
        return field == null ? new NullField() : field;
    }

    public void put(String key, Field field) {
        fields.put(key, field);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
