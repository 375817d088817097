// Stand-in for the platform class kd.bos.form.control.RichTextEditor: shows an html text.
package kd.bos.form.control;

public class RichTextEditor extends Control {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
