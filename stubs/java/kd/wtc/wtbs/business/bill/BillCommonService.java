// Stand-in for the platform class kd.wtc.wtbs.business.bill.BillCommonService: the common services of attendance bills: app of a page, the check parameters (settings file), copying row values, change chains, the latest attendance file.
package kd.wtc.wtbs.business.bill;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Settings;
import kd.bos.standin.Store;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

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

    /** The versions on the chain from the leaf bill up through its parents, in the given order. */
    public List<DynamicObject> leafFilter(Long leafId, List<DynamicObject> bills, WTCBillChangeEnum changeEnum) {
        Map<Long, DynamicObject> byId = new HashMap<>();
        bills.forEach(bill -> byId.put(bill.getLong("id"), bill));
        Set<Long> chain = new HashSet<>();
        for (DynamicObject node = byId.get(leafId); node != null && chain.add(node.getLong("id")); ) {
            node = byId.get(node.getLong("parent"));
        }
        return bills.stream().filter(bill -> chain.contains(bill.getLong("id"))).collect(Collectors.toList());
    }

    /**
     * When the bill's attendance file (the field the attribute names) has a newer current version (a stored file of
     * the same boid with iscurrentversion), the field takes it and the page tells so.
     */
    public void showAttFileChangeInfoAndUpdate(IFormView view, IDataModel model, UnifyBillApplyAttr attr) {
        DynamicObject file = model.getDataEntity().getDynamicObject(attr.getAttFileField());
        if (file == null || file.getLong("boid") == 0L) {
            return;
        }
        QFilter current = new QFilter("boid", "=", file.getLong("boid")).and("iscurrentversion", "=", true);
        List<DynamicObject> latest = Store.query("wtp_attfilebase", current.toArray(), "id desc");
        if (!latest.isEmpty() && latest.get(0).getLong("id") != file.getLong("id")) {
            model.beginInit();
            model.setValue(attr.getAttFileField(), latest.get(0).getPkValue());
            model.endInit();
            view.showTipNotification(ResManager.loadKDString("考勤档案已变更，已更新为最新的考勤档案。", "BillCommonService_0",
                    "wtc-wtbs-business"));
        }
    }
}
