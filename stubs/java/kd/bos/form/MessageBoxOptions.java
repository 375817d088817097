// Stand-in for the platform class kd.bos.form.MessageBoxOptions: the buttons of a confirm.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel
}
