// Stand-in platform: creates the property class for a field kind of the metadata.
package kd.bos.standin;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

final class PropertyKinds {
    private PropertyKinds() {
    }

    static DynamicProperty create(String name, String kind, JSONObject def) {
        return new DynamicProperty(name, kind);
    }
}
