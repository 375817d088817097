// Stand-in for the platform class kd.bos.form.control.events.ItemClickListener: hears the item clicks of a toolbar.
package kd.bos.form.control.events;

public interface ItemClickListener {
    default void itemClick(ItemClickEvent e) {
    }
}
