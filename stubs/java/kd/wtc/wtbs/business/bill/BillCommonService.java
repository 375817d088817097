// Stand-in for the platform class kd.wtc.wtbs.business.bill.BillCommonService: the common services of attendance bills: app of a page, the check parameters (settings file), copying row values, change chains, the latest attendance file, the files (wtp_attfilebase) a bill may use.
package kd.wtc.wtbs.business.bill;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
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
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCDateUtils;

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
        writeEmpty(source, target, target::set);
    }

    /** Fills the empty fields of the model's entry row (target) from the source's fields of the same name. */
    public static void writeInfo2Model(DynamicObject source, DynamicObject target, IDataModel model, int rowIndex) {
        writeEmpty(source, target, (name, value) -> model.setValue(name, value, rowIndex));
    }

    private static void writeEmpty(DynamicObject source, DynamicObject target, BiConsumer<String, Object> writer) {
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
                writer.accept(name, source.get(name));
            }
        }
    }

    private static boolean isBlank(LocaleString value) {
        return value.getLocaleValue() == null || value.getLocaleValue().isEmpty();
    }

    /** Whether the user may use the file on the bill: permissions are granted, so while the file is stored. */
    public boolean haveAttFileRight(long attFileBoId, String appId, String entityId, String fieldKey) {
        return getAttFileBoTop1(attFileBoId, new UnifyBillApplyAttr(appId, entityId, fieldKey)) != null;
    }

    /** The latest version of an attendance file (see latestVersions); null when the file is not stored. */
    public DynamicObject getAttFileBoTop1(long attFileBoId, UnifyBillApplyAttr attr) {
        return latestVersions(new QFilter("boid", "=", attFileBoId).or("id", "=", attFileBoId)).get(attFileBoId);
    }

    /**
     * The latest version of each attendance file (wtp_attfilebase) among the rows that match the filters, by the
     * file's boid (a version without boid is its own): the one marked {@code iscurrentversion}, else the one with
     * the latest {@code startdate}.
     */
    public static Map<Long, DynamicObject> latestVersions(QFilter... filters) {
        Map<Long, DynamicObject> latest = new LinkedHashMap<>();
        for (DynamicObject file : Store.query("wtp_attfilebase", filters, "startdate, id")) {
            long boid = file.getLong("boid") == 0L ? file.getLong("id") : file.getLong("boid");
            DynamicObject top = latest.get(boid);
            if (top == null || !top.getBoolean("iscurrentversion") || file.getBoolean("iscurrentversion")) {
                latest.put(boid, file);
            }
        }
        return latest;
    }

    /** Whether the page was opened from a workflow page (a parent whose form id starts with "wf_"). */
    public boolean sourceWF(IFormView view) {
        IFormView parent = view.getParentView();
        return parent != null && parent.getFormShowParameter().getFormId().startsWith("wf_");
    }

    /** Whether a bill was applied for oneself or for another person, by its applytyperadio. */
    public BillApplyTypeEnum billChangeOpenType(DynamicObject bill) {
        return BillApplyTypeEnum.SELF.getCode().equals(bill.getString("applytyperadio"))
                ? BillApplyTypeEnum.SELF : BillApplyTypeEnum.OTHER;
    }

    /**
     * Finds the attendance files (wtp_attfilebase) the import rows name by number ({@code attfilebasef7}: its number,
     * or a map holding it) and fills, by number: the latest version (see latestVersions), the file's person
     * (hrpi_person of its {@code person}) and the file itself (the row whose {@code boid} is unset or its own id).
     * The stand-in grants every right, so app and entity narrow nothing.
     */
    public void initBillImportData(String appId, String entityId, List<Map<String, Object>> sourceDataList,
                                   Map<String, DynamicObject> numberAndTop1, Map<String, DynamicObject> numberAndPersonDy,
                                   Map<String, DynamicObject> numberAndAttFileBoDy) {
        Set<String> numbers = new LinkedHashSet<>();
        for (Map<String, Object> row : sourceDataList) {
            Object file = row.get("attfilebasef7");
            Object number = file instanceof Map ? ((Map<?, ?>) file).get("number") : file;
            if (number != null) {
                numbers.add(number.toString());
            }
        }
        if (numbers.isEmpty()) {
            return;
        }
        QFilter[] filters = {new QFilter("number", "in", numbers)};
        latestVersions(filters).values().forEach(file -> numberAndTop1.put(file.getString("number"), file));
        for (DynamicObject file : Store.query("wtp_attfilebase", filters, "startdate")) {
            String number = file.getString("number");
            long boId = file.getLong("boid");
            if (boId == 0L || boId == file.getLong("id")) {
                numberAndAttFileBoDy.put(number, file);
                DynamicObject person = Store.load("hrpi_person", file.getLong("person"));
                if (person != null) {
                    numberAndPersonDy.put(number, person);
                }
            }
        }
    }

    /** Why a bill of the kind may not be applied on the file: disused ({@code enable} "0") or ended; empty when it may or there is no file. */
    public String judgeAttFile(DynamicObject attFile, String billName) {
        if (attFile == null) {
            return "";
        }
        if ("0".equals(attFile.getString("enable"))) {
            return ResManager.loadKDString("考勤档案已禁用，不能申请{0}。", "BillCommonService_0", "wtc-wtbs-business", billName);
        }
        Date end = attFile.getDate("enddate");
        if (end != null && end.before(WTCDateUtils.getZeroDate(new Date()))) {
            return ResManager.loadKDString("考勤档案已失效，不能申请{0}。", "BillCommonService_1", "wtc-wtbs-business", billName);
        }
        return "";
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
            view.showTipNotification(ResManager.loadKDString("考勤档案已变更，已更新为最新的考勤档案。", "BillCommonService_2",
                    "wtc-wtbs-business"));
        }
    }
}
