// Stand-in for the platform class kd.wtc.wtbs.common.util.WTCStringUtils: null-safe text checks.
package kd.wtc.wtbs.common.util;

public class WTCStringUtils {
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
