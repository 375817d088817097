// Stand-in for the platform class kd.bos.ext.form.control.CustomControl: a custom client control; what the form sends it is kept.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class CustomControl extends Control {
    private final List<Object> sent = new ArrayList<>();

    /** Sends data to the client control. */
    public void setData(Object data) {
        sent.add(data);
    }
}
