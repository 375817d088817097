// Stand-in for the platform class kd.bos.print.core.data.field.NullField: a field the row does not hold.
package kd.bos.print.core.data.field;

public class NullField extends Field<Object> {
    public NullField() {
        super(null);
    }
}
