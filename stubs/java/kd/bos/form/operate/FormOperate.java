// Stand-in for the platform class kd.bos.form.operate.FormOperate: the operation a view runs, the source of its events.
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;

public class FormOperate {
    private final IFormView view;
    private final String operateKey;
    private final OperateOption option = new OperateOption();
    private String entityId;

    public FormOperate(IFormView view, String operateKey) {
        this.view = view;
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public OperateOption getOption() {
        return option;
    }

    /** The entity the operation runs on: the view's, unless a plugin routed it to another. */
    public String getEntityId() {
        return entityId != null ? entityId : view.getEntityId();
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /** The rows selected in the list the operation runs on (none on a form). */
    public ListSelectedRowCollection getListSelectedData() {
        return view instanceof IListView ? ((IListView) view).getSelectedRows() : new ListSelectedRowCollection();
    }
}
