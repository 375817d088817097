// Stand-in for the platform class kd.bos.form.events.BillListHyperLinkClickEvent: a link in a list row was clicked.
package kd.bos.form.events;

import kd.bos.entity.datamodel.ListSelectedRow;

public class BillListHyperLinkClickEvent extends HyperLinkClickEvent {
    private static final long serialVersionUID = 1L;
    private final String fieldName;
    private final ListSelectedRow currentRow;

    public BillListHyperLinkClickEvent(Object source, String fieldName, ListSelectedRow currentRow) {
        super(source, fieldName);
        this.fieldName = fieldName;
        this.currentRow = currentRow;
    }

    public String getFieldName() {
        return fieldName;
    }

    public ListSelectedRow getCurrentRow() {
        return currentRow;
    }
}
