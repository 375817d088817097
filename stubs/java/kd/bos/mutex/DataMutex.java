// Stand-in for the platform class kd.bos.mutex.DataMutex: the data locks of bills (who holds which operation's lock on a row), kept in memory.
package kd.bos.mutex;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class DataMutex implements AutoCloseable {
    private static final Map<String, Map<String, Object>> LOCKS = new ConcurrentHashMap<>();

    public static DataMutex create() {
        return new DataMutex();
    }

    private static String key(String dataObjId, String entityKey) {
        return entityKey + "#" + dataObjId;
    }

    /** Takes the lock of an operation on a row for the current user; false with a message when another holds it. */
    public boolean require(String dataObjId, String entityKey, String operationKey, boolean isStrict, StringBuilder errMsg) {
        long userId = RequestContext.get().getCurrUserId();
        Map<String, Object> lock = LOCKS.get(key(dataObjId, entityKey));
        if (lock != null && !String.valueOf(userId).equals(String.valueOf(lock.get("userid")))) {
            errMsg.append("数据已被其他用户锁定。");
            return false;
        }
        Map<String, Object> taken = new HashMap<>(4);
        taken.put("userid", String.valueOf(userId));
        taken.put("opkey", operationKey);
        LOCKS.put(key(dataObjId, entityKey), taken);
        return true;
    }

    /** Who holds the lock of a row (userid, opkey), or null. */
    public Map<String, Object> getLockInfo(String dataObjId, String groupId, String entityKey) {
        return LOCKS.get(key(dataObjId, entityKey));
    }

    /** Releases the lock of an operation on a row. */
    public boolean release(String dataObjId, String entityKey, String operationKey) {
        Map<String, Object> lock = LOCKS.get(key(dataObjId, entityKey));
        return lock != null && operationKey.equals(lock.get("opkey")) && LOCKS.remove(key(dataObjId, entityKey)) != null;
    }

    @Override
    public void close() {
    }
}
