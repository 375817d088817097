// Stand-in for the platform class kd.bos.print.core.data.field.Field: a printed value.
package kd.bos.print.core.data.field;

public class Field<T> {
    private final T value;

    public Field(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
