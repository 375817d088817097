// Stand-in for the platform class kd.bos.metadata.form.Margin: the outer spacing of a control's style, by side.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;

public class Margin extends LinkedHashMap<String, String> {
    private static final long serialVersionUID = 1L;

    public void setTop(String value) {
        put("t", value);
    }

    public void setBottom(String value) {
        put("b", value);
    }

    public void setRight(String value) {
        put("r", value);
    }
}
