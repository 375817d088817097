// Stand-in for the platform class kd.wtc.wtbs.business.bill.BillUnifyService: who the current user is, and whether bills are the user's own.
package kd.wtc.wtbs.business.bill;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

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
}
