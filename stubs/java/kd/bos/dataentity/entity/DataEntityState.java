// Stand-in for the platform class kd.bos.dataentity.entity.DataEntityState: the bizChanged flag per property ordinal.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.BitSet;

public class DataEntityState implements Serializable {
    private static final long serialVersionUID = 1L;
    private final BitSet bizChanged = new BitSet();

    public void setBizChanged(int ordinal, boolean changed) {
        bizChanged.set(ordinal, changed);
    }
}
