// Stand-in for the platform class kd.wtc.wtbs.common.helper.WTCAppContextHelper: the project parameters, read from the settings.
package kd.wtc.wtbs.common.helper;

import kd.bos.standin.Settings;

public class WTCAppContextHelper {
    public static ProjectParams getProjectParams() {
        return new ProjectParams();
    }

    /** The project parameters: the values of the settings file, by parameter key. */
    public static class ProjectParams {
        /** The parameter as a whole number, or the given default when it is not set. */
        public int getIntValue(String key, int defaultValue) {
            return Settings.get(key) == null ? defaultValue : Settings.integer(key);
        }
    }
}
