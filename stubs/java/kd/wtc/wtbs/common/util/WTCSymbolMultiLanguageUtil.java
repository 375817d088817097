// Stand-in for the platform class kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil.
package kd.wtc.wtbs.common.util;

public class WTCSymbolMultiLanguageUtil {
    public static String getSemicolonSymbol() {
        return "；";
    }
}
