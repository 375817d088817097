// Stand-in for the platform class kd.bos.metadata.form.ControlAp: the metadata of a control built at run time; createControl gives it as the map the client receives.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {
    protected final Map<String, Object> props = new LinkedHashMap<>();

    public void setKey(String key) {
        props.put("key", key);
    }

    public void setId(String id) {
        props.put("id", id);
    }

    public void setName(LocaleString name) {
        props.put("name", name == null ? null : name.getLocaleValue());
    }

    public void setBackColor(String color) {
        props.put("bc", color);
    }

    public void setForeColor(String color) {
        props.put("fc", color);
    }

    public void setStyle(Style style) {
        props.put("s", style);
    }

    public Map<String, Object> createControl() {
        return new LinkedHashMap<>(props);
    }
}
