// Stand-in for the platform class kd.bos.form.operate.FormOperate: the operation a view runs, the source of its events.
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class FormOperate {
    private final IFormView view;
    private final String operateKey;

    public FormOperate(IFormView view, String operateKey) {
        this.view = view;
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public IFormView getView() {
        return view;
    }
}
