// Stand-in for the platform class kd.bos.form.field.FieldEdit: the editor of a field, which may be required.
package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class FieldEdit extends Control {
    private boolean mustInput;
    private LocaleString caption;

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
