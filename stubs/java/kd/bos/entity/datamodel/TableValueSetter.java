// Stand-in for the platform class kd.bos.entity.datamodel.TableValueSetter: the values of entry rows to create in one batch.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TableValueSetter {
    private final List<Map<String, Object>> rows = new ArrayList<>();

    /** Adds an empty row. */
    public TableValueSetter addRow() {
        rows.add(new LinkedHashMap<>());
        return this;
    }

    public void set(String fieldName, Object value, int rowIndex) {
        rows.get(rowIndex).put(fieldName, value);
    }

    public List<Map<String, Object>> getRows() {
        return rows;
    }
}
