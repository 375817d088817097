// Stand-in platform: a stored reference to a row of another entity (what a basedata field keeps in the store).
package kd.bos.standin;

import java.io.Serializable;

public final class Ref implements Serializable {
    private static final long serialVersionUID = 1L;
    public final String entity;
    public final long id;

    public Ref(String entity, long id) {
        this.entity = entity;
        this.id = id;
    }

    @Override
    public String toString() {
        return entity + "#" + id;
    }
}
