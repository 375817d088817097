// Stand-in for the platform class kd.bos.print.core.data.field.TextField: a printed text.
package kd.bos.print.core.data.field;

public class TextField extends Field<String> {
    public TextField(String value) {
        super(value);
    }
}
