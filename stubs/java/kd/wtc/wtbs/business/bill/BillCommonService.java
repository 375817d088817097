// Stand-in for the platform class kd.wtc.wtbs.business.bill.BillCommonService: the common services of attendance bills: app of a page, the check parameters (settings file), copying row values.
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.IFormView;
import kd.bos.standin.Settings;

public class BillCommonService {
    private static final BillCommonService INSTANCE = new BillCommonService();

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** The app a page's permissions are asked for: the one it was opened in, else the app of its form id. */
    public String getAuthAppIdForFormPlugin(IFormView view) {
        if (view == null) {
            return null;
        }
        String appId = view.getFormShowParameter().getAppId();
        if (appId != null && !appId.isEmpty()) {
            return appId;
        }
        String formId = view.getEntityId();
        return formId == null || formId.indexOf('_') < 0 ? formId : formId.substring(0, formId.indexOf('_'));
    }

    /** Bill checks run in the operations' validators (settings "billcheckforop"), not in the form. */
    public static boolean billCheckForOp() {
        return Settings.bool("billcheckforop");
    }

    /** Bills are checked strictly against the attendance rules (settings "billcheckisstrict"). */
    public static boolean billCheckIsStrict() {
        return Settings.bool("billcheckisstrict");
    }

    /** Attachments are checked strictly (settings "billattfilecheckstrict"). */
    public static boolean billAttFileCheckStrict() {
        return Settings.bool("billattfilecheckstrict");
    }

    /** Fills the target's empty fields from the source's fields of the same name. */
    public static void writeInfo2Model(DynamicObject source, DynamicObject target) {
        if (source == null || target == null) {
            return;
        }
        for (IDataEntityProperty property : target.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if ("id".equals(name) || "seq".equals(name) || !source.getDynamicObjectType().getProperties().containsKey(name)) {
                continue;
            }
            Object value = target.get(name);
            boolean empty = value == null || "".equals(value) || value instanceof LocaleString && isBlank((LocaleString) value);
            if (empty && !(source.get(name) instanceof DynamicObjectCollection)) {
                target.set(name, source.get(name));
            }
        }
    }

    private static boolean isBlank(LocaleString value) {
        return value.getLocaleValue() == null || value.getLocaleValue().isEmpty();
    }
}
