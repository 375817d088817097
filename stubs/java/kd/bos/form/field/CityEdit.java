// Stand-in for the platform class kd.bos.form.field.CityEdit: the editor of a city (basedata) field.
package kd.bos.form.field;

public class CityEdit extends BasedataEdit {
}
