// Stand-in for the platform class kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory: the proxy of an extension point; no extension is registered in the stand-in.
package kd.wtc.wtbs.business.extplugin;

public class WTCPluginProxyFactory {
    public static <T> WTCPluginProxy<T> create(Class<T> type, String extensionPoint) {
        return new WTCPluginProxy<>();
    }
}
