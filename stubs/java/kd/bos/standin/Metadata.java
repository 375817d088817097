// Stand-in platform: the form registry and entity types, read from the app's definitions in metadata/<id>.json.
package kd.bos.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

/**
 * A definition file holds: {@code kind} (bill, dynamic, mobile, mobilebill), {@code entity} (the entity the form
 * edits, by default its own id), {@code table} (where rows are stored, by default the entity), {@code fields}
 * (name to kind, "basedata:target", or an object with type, target, items, default, fields), {@code plugins},
 * {@code fieldsFrom} (another definition whose fields the entity also has, after its own),
 * {@code controls} (key to type and text; {@code parent}: the container it is shown in), {@code operations} (key
 * to {type, entry}: type "deleteentry" deletes the selected rows of the entry, "newentry" adds a row), and sections
 * {@code list} (also {@code columns}, an {@code order} expression, and {@code filters}: filter-panel fields to
 * their default values), {@code import}, {@code print} with their own plugins.
 */
public final class Metadata {
    private static final Map<String, JSONObject> FILES = new ConcurrentHashMap<>();
    private static final JSONObject NONE = new JSONObject();
    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>();

    private Metadata() {
    }

    /** The definition of a form or entity, or null when the app has none. */
    public static JSONObject form(String id) {
        if (id == null) {
            return null;
        }
        JSONObject json = FILES.computeIfAbsent(id, Metadata::read);
        return json == NONE ? null : json;
    }

    private static JSONObject read(String id) {
        try (InputStream in = Metadata.class.getClassLoader().getResourceAsStream("metadata/" + id + ".json")) {
            if (in == null) {
                return NONE;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("metadata/" + id + ".json", e);
        }
    }

    /** The kind of a form: bill, dynamic, mobile or mobilebill; dynamic when undefined. */
    public static String kind(String formId) {
        JSONObject json = form(formId);
        return json == null || json.getString("kind") == null ? "dynamic" : json.getString("kind");
    }

    /** The entity a form edits. */
    public static String entityOf(String formId) {
        JSONObject json = form(formId);
        return json == null || json.getString("entity") == null ? formId : json.getString("entity");
    }

    /** Where the rows of an entity are stored: entities of one table share their rows. */
    public static String table(String entity) {
        JSONObject json = form(entity);
        if (json == null) {
            return entity;
        }
        if (json.getString("table") != null) {
            return json.getString("table");
        }
        String target = json.getString("entity");
        return target != null && !target.equals(entity) ? table(target) : entity;
    }

    /** The plugin class names of a form, or of one of its sections (list, import, print). */
    public static List<String> plugins(String formId, String section) {
        JSONObject json = form(formId);
        if (json != null && section != null) {
            json = json.getJSONObject(section);
        }
        if (json == null || json.getJSONArray("plugins") == null) {
            return Collections.emptyList();
        }
        return json.getJSONArray("plugins").toJavaList(String.class);
    }

    /** A control definition (type, text, ...) of a form, or null. */
    public static JSONObject control(String formId, String key) {
        JSONObject json = form(formId);
        JSONObject controls = json == null ? null : json.getJSONObject("controls");
        return controls == null ? null : controls.getJSONObject(key);
    }

    /** The type of an entity: from its definition, or open when the app defines none. */
    public static MainEntityType entityType(String entity) {
        MainEntityType type = TYPES.get(entity);
        if (type == null) {
            type = buildType(entity);
            TYPES.putIfAbsent(entity, type);
            type = TYPES.get(entity);
        }
        return type;
    }

    private static MainEntityType buildType(String entity) {
        JSONObject json = form(entity);
        if (json == null) {
            return new MainEntityType(entity, true);
        }
        String target = json.getString("entity");
        if (json.getJSONObject("fields") == null && target != null && !target.equals(entity)) {
            return entityType(target);
        }
        MainEntityType type = new MainEntityType(entity, false);
        addFields(type, json.getJSONObject("fields"));
        JSONObject shared = form(json.getString("fieldsFrom"));
        if (shared != null) {
            addFields(type, shared.getJSONObject("fields"));
        }
        return type;
    }

    private static void addFields(DynamicObjectType type, JSONObject fields) {
        type.addProperty(new DynamicProperty("id", "long"));
        if (fields == null) {
            return;
        }
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            type.addProperty(property(type.getName(), field.getKey(), field.getValue()));
        }
    }

    private static DynamicProperty property(String owner, String name, Object spec) {
        JSONObject def = spec instanceof JSONObject ? (JSONObject) spec : new JSONObject();
        String kind = spec instanceof String ? (String) spec : def.getString("type");
        String target = def.getString("target");
        if (kind != null && kind.startsWith("basedata:")) {
            target = kind.substring("basedata:".length());
            kind = "basedata";
        }
        DynamicProperty property;
        if ("entry".equals(kind)) {
            DynamicObjectType rowType = new DynamicObjectType(name, false);
            rowType.addProperty(new DynamicProperty("seq", "integer"));
            addFields(rowType, def.getJSONObject("fields"));
            property = new EntryProp(name, rowType);
        } else if ("basedata".equals(kind)) {
            property = new BasedataProp(name, target);
        } else {
            property = PropertyKinds.create(name, kind, def);
        }
        property.setDefaultValue(def.get("default"));
        return property;
    }

    /** The names of a list's columns, from the bill's list section. */
    public static List<String> listColumns(String billFormId) {
        JSONObject json = form(billFormId);
        JSONObject list = json == null ? null : json.getJSONObject("list");
        JSONArray columns = list == null ? null : list.getJSONArray("columns");
        return columns == null ? new ArrayList<>() : columns.toJavaList(String.class);
    }
}
