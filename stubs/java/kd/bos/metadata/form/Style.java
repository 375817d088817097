// Stand-in for the platform class kd.bos.metadata.form.Style: the margin, padding and border of a control.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;

public class Style extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public void setMargin(Margin margin) {
        put("m", margin);
    }

    public void setPadding(Padding padding) {
        put("p", padding);
    }

    public void setBorder(Border border) {
        put("b", border);
    }
}
