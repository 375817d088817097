// Stand-in for the platform class kd.bos.metadata.form.Border: the border lines of a control's style, by side.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;

public class Border extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public void setTop(String value) {
        put("t", value);
    }

    public void setBottom(String value) {
        put("b", value);
    }

    public void setLeft(String value) {
        put("l", value);
    }

    public void setRight(String value) {
        put("r", value);
    }
}
