// Stand-in for the platform class kd.bos.metadata.form.container.FlexPanelAp: the metadata of a flex panel built at run time, with its items.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp {
    private final List<ControlAp> items = new ArrayList<>();

    public void setLazyLoad(boolean lazyLoad) {
        props.put("lazyload", lazyLoad);
    }

    public void setGrow(int grow) {
        props.put("grow", grow);
    }

    public void setAlignContent(String alignContent) {
        props.put("ac", alignContent);
    }

    public List<ControlAp> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("type", "flexpanel");
        control.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return control;
    }
}
