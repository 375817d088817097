// Stand-in for the platform class kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs: entry rows were deleted.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class AfterDeleteRowEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;

    public AfterDeleteRowEventArgs(Object source) {
        super(source);
    }
}
