// Stand-in platform: data as the platform serializes it for custom params and JSON: rows and maps as JSON objects, entries as arrays.
package kd.bos.standin;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.BasedataProp;

/** Multi-language texts become {"zh_CN": text}, dates "yyyy-MM-dd HH:mm:ss", a basedata row also carries its masterid. */
public final class DataJson {
    private DataJson() {
    }

    public static Object tree(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            JSONObject json = new JSONObject(true);
            Set<String> names = new LinkedHashSet<>();
            for (IDataEntityProperty property : row.getDynamicObjectType().getProperties()) {
                names.add(property.getName());
            }
            names.addAll(row.getRawValues().keySet());
            for (String name : names) {
                Object field = tree(row.get(name));
                if (field instanceof JSONObject && row.getDynamicObjectType().getProperty(name) instanceof BasedataProp) {
                    ((JSONObject) field).putIfAbsent("masterid", ((JSONObject) field).get("id"));
                }
                json.put(name, field);
            }
            return json;
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject(true);
            ((Map<?, ?>) value).forEach((k, v) -> json.put(String.valueOf(k), tree(v)));
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.add(tree(item));
            }
            return array;
        }
        if (value instanceof LocaleString) {
            JSONObject json = new JSONObject(true);
            json.put("zh_CN", ((LocaleString) value).getLocaleValue());
            return json;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        return value;
    }
}
