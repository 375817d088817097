// Stand-in for the platform class kd.bos.form.field.TextEdit: the editor of a text field.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
