// Stand-in for the platform class kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils: reads attendance-file versions (wtp_attfilebase) from the store.
package kd.wtc.wtbs.business.util.attfilef7;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class AttFileF7Utils {
    /** The business ids (boid) of the file versions with these ids; a version without boid is its own. */
    public static List<Long> batchQueryAttFileBoidByVid(List<Long> versionIds) {
        List<Long> boids = new ArrayList<>(versionIds.size());
        for (DynamicObject file : Store.query("wtp_attfilebase", new QFilter[]{new QFilter("id", "in", versionIds)}, null)) {
            boids.add(file.getLong("boid") == 0L ? file.getLong("id") : file.getLong("boid"));
        }
        return boids;
    }
}
