// Stand-in for the platform class kd.bos.form.cardentry.CardEntry: the card list of an entry on a mobile form; the focus row is the row a person tapped.
package kd.bos.form.cardentry;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryState;

public class CardEntry extends Control {
    private final EntryState entryState = new EntryState();
    private String entry;

    /** The definition's {@code entry} names the entry the cards show when it is not the control's key. */
    @Override
    public void bind(IFormView view, String key, Map<String, Object> definition) {
        super.bind(view, key, definition);
        Object bound = definition == null ? null : definition.get("entry");
        entry = bound == null ? key : bound.toString();
    }

    /** Shows or hides child controls of one card; the view keeps them as "key#row". */
    public void setChildVisible(boolean visible, int rowIndex, String... keys) {
        for (String key : keys) {
            getView().setVisible(visible, key + "#" + rowIndex);
        }
    }

    /** Enables or locks child controls of one card; the view keeps them as "key#row". */
    public void setChildEnable(boolean enable, int rowIndex, String... keys) {
        getView().setEnable(enable, rowIndex, keys);
    }

    public EntryState getEntryState() {
        return entryState;
    }

    /** The rows the cards show, from the model. */
    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(entry).toArray(new DynamicObject[0]));
    }

    /** Selects a card: it becomes the focus row and the entry's current row. */
    public void selectRows(int rowIndex) {
        entryState.setFocusRow(rowIndex);
        getView().getModel().setEntryCurrentRowIndex(entry, rowIndex);
    }
}
