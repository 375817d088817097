// Stand-in for the platform class kd.bos.form.MobileFormShowParameter: opens a mobile form; the display flags are kept.
package kd.bos.form;

public class MobileFormShowParameter extends FormShowParameter {
    private static final long serialVersionUID = 1L;
    private boolean locate = true;
    private boolean debugModel;
    private boolean showTitle;
    private boolean showClose;

    public void setLocate(boolean locate) {
        this.locate = locate;
    }

    public void setDebugModel(boolean debugModel) {
        this.debugModel = debugModel;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }
}
