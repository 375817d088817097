// Stand-in for the platform class kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: an entity or entry type; an open type takes properties as they are set.
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements IDataEntityType, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final boolean open;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name, boolean open) {
        this.name = name;
        this.open = open;
    }

    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    /** True for an entity the app does not define: its properties appear as they are set. */
    public boolean isOpen() {
        return open;
    }

    public DynamicProperty getProperty(String propertyName) {
        return (DynamicProperty) properties.get(propertyName);
    }

    public synchronized void addProperty(DynamicProperty property) {
        if (properties.containsKey(property.getName())) {
            return;
        }
        property.setOrdinal(properties.size());
        properties.add(property);
    }

    @Override
    public String toString() {
        return name;
    }
}
