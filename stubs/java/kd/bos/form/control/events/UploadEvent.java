// Stand-in for the platform class kd.bos.form.control.events.UploadEvent: an upload to a control, which a listener may cancel.
package kd.bos.form.control.events;

import java.util.EventObject;

public class UploadEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private boolean cancel;

    public UploadEvent(Object source) {
        super(source);
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
