// Stand-in for the platform class kd.bos.form.ConfirmTypes: the kind of a confirm.
package kd.bos.form;

public enum ConfirmTypes {
    Default, Save
}
