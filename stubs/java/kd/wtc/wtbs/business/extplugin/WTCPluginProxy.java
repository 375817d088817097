// Stand-in for the platform class kd.wtc.wtbs.business.extplugin.WTCPluginProxy: calls the extension plugins registered for a hook; the stand-in has none.
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class WTCPluginProxy<T> {
    private final List<T> plugins = new ArrayList<>();

    /** Runs the call on every registered extension in place of the default behaviour. */
    public void invokeReplace(Consumer<T> call) {
        plugins.forEach(call);
    }
}
