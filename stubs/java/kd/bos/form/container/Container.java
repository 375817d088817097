// Stand-in for the platform class kd.bos.form.container.Container: a panel that can be folded.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.ClickListener;

public class Container extends Control {
    private boolean collapse;
    private final List<Map<String, Object>> controls = new ArrayList<>();

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    /** Adds controls at run time, as their metadata maps. */
    public void addControls(List<Map<String, Object>> items) {
        controls.addAll(items);
    }

    /** Removes controls added at run time, by key. */
    public void deleteControls(String... keys) {
        List<String> gone = Arrays.asList(keys);
        controls.removeIf(control -> gone.contains(String.valueOf(control.get("key"))));
    }

    /** The controls added at run time. */
    public List<Map<String, Object>> getControls() {
        return controls;
    }

    /** Clicks the panel as a person taps it: its listeners hear beforeClick, then click unless cancelled. */
    public void click() {
        BeforeClickEvent before = new BeforeClickEvent(this);
        for (ClickListener listener : getClickListeners()) {
            listener.beforeClick(before);
        }
        if (!before.isCancel()) {
            for (ClickListener listener : getClickListeners()) {
                listener.click(new EventObject(this));
            }
        }
    }
}
