// Stand-in for the platform class kd.bos.form.plugin.impt.ImportContext: one import run: its app, the bill form's view and the options the plugins set.
package kd.bos.form.plugin.impt;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class ImportContext {
    /** Not offered by a getter: the platform keeps it to itself. */
    private final IFormView view;
    private final String appId;
    private final Map<String, Object> options = new LinkedHashMap<>();

    public ImportContext(IFormView view, String appId) {
        this.view = view;
        this.appId = appId;
    }

    IFormView view() {
        return view;
    }

    public String getAppId() {
        return appId;
    }

    /** Records an option of the run. */
    public void addOption(String key, Object value) {
        options.put(key, value);
    }
}
