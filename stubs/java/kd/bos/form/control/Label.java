// Stand-in for the platform class kd.bos.form.control.Label: shows a text, its default from the metadata.
package kd.bos.form.control;

import java.util.Map;

import kd.bos.form.IFormView;

public class Label extends Control {
    private String text;

    @Override
    public void bind(IFormView view, String key, Map<String, Object> definition) {
        super.bind(view, key, definition);
        Object initial = definition == null ? null : definition.get("text");
        text = initial == null ? "" : initial.toString();
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
