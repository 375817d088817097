// Stand-in for the platform class kd.bos.form.control.events.ClickListener: hears a control's beforeClick and click.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {
    default void beforeClick(BeforeClickEvent e) {
    }

    default void click(EventObject e) {
    }
}
