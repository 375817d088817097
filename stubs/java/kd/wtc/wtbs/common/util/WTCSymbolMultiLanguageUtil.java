// Stand-in for the platform class kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil: punctuation in the user's language (Chinese here).
package kd.wtc.wtbs.common.util;

public class WTCSymbolMultiLanguageUtil {
    public static String getSemicolonSymbol() {
        return "；";
    }
}
