// Stand-in for the platform class kd.bos.form.control.EntryState: the focus row of an entry control.
package kd.bos.form.control;

public class EntryState {
    private int focusRow;

    public int getFocusRow() {
        return focusRow;
    }

    public void setFocusRow(int focusRow) {
        this.focusRow = focusRow;
    }
}
