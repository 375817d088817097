// Stand-in for the platform class kd.wtc.wtbs.common.util.third.util.StringUtils: null-safe text comparisons.
package kd.wtc.wtbs.common.util.third.util;

public class StringUtils {
    public static boolean equals(CharSequence a, CharSequence b) {
        return a == null ? b == null : b != null && a.toString().equals(b.toString());
    }

    public static boolean equalsAny(CharSequence text, CharSequence... candidates) {
        for (CharSequence candidate : candidates) {
            if (equals(text, candidate)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }
}
