// Stand-in for the platform class kd.bos.entity.MainEntityType: the type of a main entity, built from the app's metadata.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {
    private static final long serialVersionUID = 1L;

    public MainEntityType(String name, boolean open) {
        super(name, open);
    }
}
