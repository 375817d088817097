// Stand-in for the platform class kd.bos.form.events.AfterQueryOfExportEvent: the bills a list export read, which a plugin may replace and reorder.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryOfExportEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private transient DynamicObject[] queryValues;
    private boolean customOrder;

    public AfterQueryOfExportEvent(Object source, DynamicObject[] queryValues) {
        super(source);
        this.queryValues = queryValues;
    }

    public DynamicObject[] getQueryValues() {
        return queryValues;
    }

    public void setQueryValues(DynamicObject[] queryValues) {
        this.queryValues = queryValues;
    }

    /** Whether the rows are exported in the order the plugin left them. */
    public void setCustomOrder(boolean customOrder) {
        this.customOrder = customOrder;
    }
}
