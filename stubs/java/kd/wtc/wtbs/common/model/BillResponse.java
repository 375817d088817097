// Stand-in for the platform class kd.wtc.wtbs.common.model.BillResponse: the outcome of a bill check, its messages and data.
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BillResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    private final boolean success;
    private final List<String> message = new ArrayList<>();
    private Object data;

    private BillResponse(boolean success) {
        this.success = success;
    }

    public static BillResponse success() {
        return new BillResponse(true);
    }

    public static BillResponse success(Object data) {
        BillResponse response = new BillResponse(true);
        response.data = data;
        return response;
    }

    public static BillResponse fail(String message) {
        BillResponse response = new BillResponse(false);
        response.message.add(message);
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    /** The messages: the reasons of a failure, or tips of a success. */
    public List<String> getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
