// Stand-in for the platform class kd.wtc.wtbs.business.mobile.ComComponentsHelper: opens the mobile pick pages (types, tools, dates); a run answers one by closing it with the values a person picks.
package kd.wtc.wtbs.business.mobile;

import java.util.List;
import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;

public class ComComponentsHelper {
    /** The page that lists options (types, tools) to pick one from. */
    public static final String TYPE_PAGE = "wtbs_mobtypeselect";
    /** The page that picks a start and an end, each with its method. */
    public static final String DATE_PAGE = "wtbs_mobdateselect";
    private static final ComComponentsHelper INSTANCE = new ComComponentsHelper();

    public static ComComponentsHelper getInstance() {
        return INSTANCE;
    }

    /** Opens the option page with help texts; the options are maps (id, name, ...). */
    public void openTypePage(IFormView view, String caption, String event, List<Map<String, String>> options,
                             CloseCallBack callBack) {
        openOptions(view, caption, event, options, callBack, true);
    }

    /** Opens the option page without help texts. */
    public void openNoHelpTypePage(IFormView view, String caption, String event, List<Map<String, String>> options,
                                   CloseCallBack callBack) {
        openOptions(view, caption, event, options, callBack, false);
    }

    private void openOptions(IFormView view, String caption, String event, List<Map<String, String>> options,
                             CloseCallBack callBack, boolean help) {
        MobileFormShowParameter parameter = page(TYPE_PAGE, event, callBack);
        parameter.setCaption(caption);
        parameter.setCustomParam("options", options);
        parameter.setCustomParam("showhelp", help);
        view.showForm(parameter);
    }

    /** Opens the date page with the row's defaults (dates, methods, time type, step). */
    public void openMultiSelectDate(IFormView view, String event, Map<String, Object> params, CloseCallBack callBack) {
        MobileFormShowParameter parameter = page(DATE_PAGE, event, callBack);
        parameter.getCustomParams().putAll(params);
        view.showForm(parameter);
    }

    private static MobileFormShowParameter page(String formId, String event, CloseCallBack callBack) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Floating);
        parameter.setCustomParam("event", event);
        parameter.setCloseCallBack(callBack);
        return parameter;
    }
}
