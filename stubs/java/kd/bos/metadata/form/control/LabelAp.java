// Stand-in for the platform class kd.bos.metadata.form.control.LabelAp: the metadata of a label built at run time.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp {
    public void setFontSize(int fontSize) {
        props.put("fs", fontSize);
    }

    public void setClickable(boolean clickable) {
        props.put("clickable", clickable);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("type", "label");
        return control;
    }
}
