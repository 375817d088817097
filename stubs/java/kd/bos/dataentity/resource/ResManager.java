// Stand-in for the platform class kd.bos.dataentity.resource.ResManager: texts come back in Chinese, {n} (and %s) filled from the arguments.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public class ResManager {
    /** A text with %s placeholders filled from the arguments. */
    public static String loadResFormat(String text, String key, String project, Object... args) {
        return text == null || args == null || args.length == 0 ? text : String.format(text, args);
    }

    public static String loadKDString(String text, String key, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        // a text may also hold %s placeholders, filled in order
        for (int i = 0, at = result.indexOf("%s"); i < args.length && at >= 0; i++) {
            String arg = String.valueOf(args[i]);
            result = result.substring(0, at) + arg + result.substring(at + 2);
            at = result.indexOf("%s", at + arg.length());
        }
        return result;
    }

    public static LocaleString getLocaleString(String text, String key, String project) {
        return new LocaleString(loadKDString(text, key, project));
    }
}
