// Stand-in for the platform class kd.bos.form.control.Button: a button; it may run an operation (metadata "operationKey").
package kd.bos.form.control;

import java.util.Map;

import kd.bos.form.IFormView;

public class Button extends Label {
    private String operationKey;
    private boolean closeAfterOperation;

    @Override
    public void bind(IFormView view, String key, Map<String, Object> definition) {
        super.bind(view, key, definition);
        Object op = definition == null ? null : definition.get("operationKey");
        operationKey = op == null ? null : op.toString();
        closeAfterOperation = definition != null && Boolean.TRUE.equals(definition.get("close"));
    }

    public String getOperationKey() {
        return operationKey;
    }

    /** Whether the form closes once the button's operation succeeds (metadata "close"). */
    public boolean isCloseAfterOperation() {
        return closeAfterOperation;
    }
}
