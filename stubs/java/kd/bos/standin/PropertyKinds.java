// Stand-in platform: creates the property class for a field kind of the metadata.
package kd.bos.standin;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboProp;

final class PropertyKinds {
    private PropertyKinds() {
    }

    static DynamicProperty create(String name, String kind, JSONObject def) {
        if ("combo".equals(kind) || "billstatus".equals(kind)) {
            Map<String, String> items = new LinkedHashMap<>();
            JSONObject given = def.getJSONObject("items");
            if (given != null) {
                given.forEach((value, text) -> items.put(value, String.valueOf(text)));
            }
            return "combo".equals(kind) ? new ComboProp(name, items) : new BillStatusProp(name, items);
        }
        return new DynamicProperty(name, kind);
    }
}
