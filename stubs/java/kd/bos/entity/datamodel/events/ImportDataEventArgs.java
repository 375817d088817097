// Stand-in for the platform class kd.bos.entity.datamodel.events.ImportDataEventArgs: one imported bill; a cancel with its messages keeps it from being saved.
package kd.bos.entity.datamodel.events;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

public class ImportDataEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final List<String> cancelMessages = new ArrayList<>();
    private boolean cancel;

    public ImportDataEventArgs(Object source) {
        super(source);
    }

    /** A message for the row of the entry (index), or for the bill as a whole (index 0, row -1). */
    public void addCancelMessage(int index, int rowIndex, String message) {
        cancelMessages.add(message);
    }

    public List<String> getCancelMessages() {
        return cancelMessages;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
