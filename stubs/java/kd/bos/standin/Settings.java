// Stand-in platform: the system and bill parameters, read from the app's settings.json with its shipped defaults; a run may change them.
package kd.bos.standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class Settings {
    private static JSONObject values;

    private Settings() {
    }

    /** The parameters now in force. */
    public static synchronized JSONObject all() {
        if (values == null) {
            reset();
        }
        return values;
    }

    /** Sets one parameter for the rest of the run. */
    public static synchronized void set(String key, Object value) {
        all().put(key, value);
    }

    /** Goes back to the shipped defaults of settings.json. */
    public static synchronized void reset() {
        try (InputStream in = Settings.class.getClassLoader().getResourceAsStream("settings.json")) {
            values = in == null ? new JSONObject()
                    : JSON.parseObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        } catch (IOException e) {
            throw new IllegalStateException("settings.json", e);
        }
    }
}
