// Stand-in for the platform class kd.bos.mutex.DataMutex: an in-memory lock on a row for an operation, by data id, entity and operation key.
package kd.bos.mutex;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;

public class DataMutex {
    private static final Map<String, Long> HOLDERS = new ConcurrentHashMap<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    private static String key(String dataObjId, String entityKey, String operationKey) {
        return entityKey + "/" + dataObjId + "/" + operationKey;
    }

    /** Takes the lock for the current user; refused (false, with the reason in errInfo) while anyone holds it. */
    public boolean require(String dataObjId, String entityKey, String operationKey, boolean isStrict, StringBuilder errInfo) {
        long user = RequestContext.get().getCurrUserId();
        Long holder = HOLDERS.putIfAbsent(key(dataObjId, entityKey, operationKey), user);
        if (holder == null) {
            return true;
        }
        if (errInfo != null) {
            errInfo.append(ResManager.loadKDString("数据正被用户{0}锁定（{1}），请稍后再试。", "DataMutex_0", "bos-mservice-datamutex",
                    holder, operationKey));
        }
        return false;
    }

    /** Gives the lock back. */
    public boolean release(String dataObjId, String entityKey, String operationKey) {
        return HOLDERS.remove(key(dataObjId, entityKey, operationKey)) != null;
    }

    /** Who holds a lock on the row, whatever its operation: userid and opkey, or null. */
    public Map<String, Object> getLockInfo(String dataObjId, String groupId, String entityKey) {
        String prefix = entityKey + "/" + dataObjId + "/";
        for (Map.Entry<String, Long> lock : HOLDERS.entrySet()) {
            if (lock.getKey().startsWith(prefix)) {
                Map<String, Object> info = new HashMap<>(4);
                info.put("userid", String.valueOf(lock.getValue()));
                info.put("opkey", lock.getKey().substring(prefix.length()));
                return info;
            }
        }
        return null;
    }
}
