// Stand-in for the platform class kd.bos.servicehelper.operation.OperationServiceHelper: runs a bill operation on stored rows of an entity.
package kd.bos.servicehelper.operation;

import java.util.Arrays;
import java.util.Collections;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.standin.Store;

public class OperationServiceHelper {
    /** submit (status B), unsubmit (A), audit (C) and delete act on the rows; other keys touch nothing. */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] ids, OperateOption option) {
        // Unlike the platform, no validators or operation plugins run here; rows are only
        // restamped or deleted.
        OperationResult result = new OperationResult();
        String status = "submit".equals(operationKey) ? "B" : "unsubmit".equals(operationKey) ? "A"
                : "audit".equals(operationKey) ? "C" : null;
        if (!"delete".equals(operationKey) && status == null) {
            return result;
        }
        System.out.println("[operation] " + operationKey + " on " + entityNumber + ": " + Arrays.toString(ids));
        for (Object pk : ids) {
            if ("delete".equals(operationKey)) {
                Store.delete(entityNumber, Collections.singleton(pk));
            } else {
                DynamicObject bill = Store.load(entityNumber, pk);
                if (bill == null) {
                    continue;
                }
                bill.set("billstatus", status);
                Store.save(entityNumber, bill);
            }
            result.getSuccessPkIds().add(pk);
        }
        return result;
    }
}
