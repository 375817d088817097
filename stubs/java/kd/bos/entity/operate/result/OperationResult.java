// Stand-in for the platform class kd.bos.entity.operate.result.OperationResult: success, the rows it touched, its messages.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    /** Records a failure message and marks the result failed. */
    public void addErrorInfo(String text) {
        success = false;
        errors.add(() -> text);
        if (message == null) {
            message = text;
        }
    }
}
