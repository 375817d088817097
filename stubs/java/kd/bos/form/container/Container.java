// Stand-in for the platform class kd.bos.form.container.Container: a panel that can be folded.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {
    private boolean collapse;
    private final List<Map<String, Object>> controls = new ArrayList<>();

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    public boolean isCollapse() {
        return collapse;
    }

    /** Adds controls at run time, as their metadata maps. */
    public void addControls(List<Map<String, Object>> items) {
        controls.addAll(items);
    }

    /** The controls added at run time. */
    public List<Map<String, Object>> getControls() {
        return controls;
    }
}
