// Stand-in for the platform class kd.bos.list.BillList: the grid of a list view.
package kd.bos.list;

import kd.bos.form.control.Control;
import kd.bos.mvc.list.ListView;

public class BillList extends Control {
    /** The rows are read again from the store when they are next shown. */
    public void refresh() {
    }

    public void clearSelection() {
        ((ListView) getView()).select();
    }
}
