// Stand-in for the platform class kd.bos.list.events.EnableCustomSumEvent: whether a list shows its own sum row.
package kd.bos.list.events;

import java.util.EventObject;

public class EnableCustomSumEvent extends EventObject {
    private static final long serialVersionUID = 1L;
    private boolean enableCustomSum;

    public EnableCustomSumEvent(Object source) {
        super(source);
    }

    public void setEnableCustomSum(boolean enableCustomSum) {
        this.enableCustomSum = enableCustomSum;
    }
}
