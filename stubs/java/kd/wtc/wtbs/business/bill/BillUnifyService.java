// Stand-in for the platform class kd.wtc.wtbs.business.bill.BillUnifyService: who the current user is, and whether bills are the user's own, the user's attendance files.
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class BillUnifyService {
    /** The signed-in user; in the stand-in a person's id is the id of the user who is that person. */
    public static Long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    /** Whether one of the bills is for the current user (its person is the user's). */
    public static boolean verifyAttFileContainsCurrentUser(DynamicObject[] bills) {
        long userId = RequestContext.get().getCurrUserId();
        for (DynamicObject bill : bills) {
            if (bill != null && bill.getLong("personid.id") == userId) {
                return true;
            }
        }
        return false;
    }

    /** The latest version ids of the user's (the person's) attendance files in use (wtp_attfilebase). */
    public static List<Long> getCurrUserAttFileTop1Ver(Long userId, String appId, String entityId, String fieldKey) {
        Map<Long, Long> latest = new LinkedHashMap<>();
        for (DynamicObject file : Store.query("wtp_attfilebase", new QFilter[]{new QFilter("person", "=", userId),
                new QFilter("enable", "!=", "0")}, "id")) {
            latest.put(file.getLong("boid") == 0L ? file.getLong("id") : file.getLong("boid"), file.getLong("id"));
        }
        return new ArrayList<>(latest.values());
    }
}
