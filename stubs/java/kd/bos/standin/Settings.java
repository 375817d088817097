// Stand-in platform: the system and bill parameters, read from settings.json (the shipped defaults); a run may set a value.
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

public final class Settings {
    private static final Map<String, Object> VALUES = new ConcurrentHashMap<>();

    static {
        reset();
    }

    private Settings() {
    }

    /** Reads the shipped defaults again, dropping what a run set. */
    public static synchronized void reset() {
        try (InputStream in = Settings.class.getClassLoader().getResourceAsStream("settings.json")) {
            VALUES.clear();
            if (in != null) {
                VALUES.putAll(JSON.parseObject(in, Map.class));
            }
        } catch (IOException e) {
            throw new IllegalStateException("settings.json", e);
        }
    }

    /** Sets a parameter for the rest of the run. */
    public static void set(String key, Object value) {
        VALUES.put(key, value);
    }

    public static Object get(String key) {
        return VALUES.get(key);
    }

    public static String text(String key) {
        Object value = VALUES.get(key);
        return value == null ? null : value.toString();
    }

    public static boolean bool(String key) {
        Object value = VALUES.get(key);
        return value instanceof Boolean ? (Boolean) value : "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
    }

    public static int integer(String key) {
        Object value = VALUES.get(key);
        return value == null ? 0 : new BigDecimal(value.toString()).intValue();
    }
}
