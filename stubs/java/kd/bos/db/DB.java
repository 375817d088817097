// Stand-in for the platform class kd.bos.db.DB: ids come from the in-memory store.
package kd.bos.db;

import kd.bos.standin.Store;

public class DB {
    public static long genGlobalLongId() {
        return Store.genId();
    }
}
