// Stand-in for the platform class kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService: checks a trip row against the stored attendance file, trip type (wtbd_traveltype) and change settings (wtbd_tpchangeset), and works out its duration.
package kd.wtc.wtbs.business.web.applybill.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.bos.standin.TimeSpan;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * The trip type's rules: {@code enable} ("0" disused), {@code unit} ("A" days, "B" hours), {@code applytimetype}
 * (the time methods allowed, e.g. "0,1,2,3"), {@code dayhours} (hours of a day, 8 when unset), {@code minunit}
 * (durations are rounded up to a multiple of it), {@code maxtime} (the longest one row may be), and the flags
 * {@code isreasonrequired}, {@code isvehicle}, {@code isplace}, {@code isneedenclosure}. A whole day counts 1,
 * a half day 0.5; a date-and-time range counts its hours, a day being {@code dayhours} of them.
 */
public class BustripEntityCheckService {
    static final String FILE = "wtp_attfilebase";
    static final String TYPE = "wtbd_traveltype";
    static final String CHANGE_SET = "wtbd_tpchangeset";
    private static final String PROJECT = "wtc-wtbs-business";
    private static final String[] MUST_FLAGS = {"isreasonrequired", "isvehicle", "isplace", "isneedenclosure"};
    private static final BigDecimal DAY_MILLIS = BigDecimal.valueOf(24L * 3600000L);
    private static final BigDecimal HOUR_MILLIS = BigDecimal.valueOf(3600000L);

    private final Long attFileBoId;
    private final DynamicObject entry;
    private final String entityId;
    private boolean flagByBusTrip;

    public BustripEntityCheckService(Long attFileBoId, UnifyBillEnum billEnum, ApplyBillCheckEnum checkEnum,
                                     DynamicObject entry, String entityId, String appId) {
        this.attFileBoId = attFileBoId;
        this.entry = entry;
        this.entityId = entityId;
    }

    public BustripEntityCheckService(String entityId) {
        this(null, UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIP, null, entityId, null);
    }

    public BustripEntityCheckService(Long attFileBoId, DynamicObject entry, String entityId, String appId) {
        this(attFileBoId, UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIP, entry, entityId, appId);
    }

    /** Whether the user's right on the file is checked: the stand-in grants every right, so nothing is. */
    public void setNeedCheckAttFileAuth(Boolean needCheckAttFileAuth) {
    }

    /** Whether a successful duration check also tells of a rounding it made. */
    public void setFlagByBusTrip(boolean flagByBusTrip) {
        this.flagByBusTrip = flagByBusTrip;
    }

    private static String text(String text, String key, Object... args) {
        return ResManager.loadKDString(text, "BustripEntityCheckService_" + key, PROJECT, args);
    }

    /** The stored attendance file by id or by its business id. */
    public static DynamicObject attFile(Long id) {
        if (id == null || id == 0L) {
            return null;
        }
        List<DynamicObject> rows = Store.query(FILE, new QFilter[]{new QFilter("id", "=", id).or("boid", "=", id)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The file exists, is not disused ({@code enable} "0") and has not ended ({@code enddate}). */
    public BillResponse checkAttfile() {
        DynamicObject file = attFile(attFileBoId);
        if (file == null) {
            return BillResponse.fail(text("考勤档案不存在。", "0"));
        }
        if ("0".equals(file.getString("enable"))) {
            return BillResponse.fail(text("考勤档案已禁用。", "1"));
        }
        Date end = file.getDate("enddate");
        if (end != null && end.before(WTCDateUtils.getZeroDate(new Date()))) {
            return BillResponse.fail(text("考勤档案已失效。", "2"));
        }
        return BillResponse.success(file);
    }

    /** The dates are set, in order and within the file's dates; the data is the row's own date (its start day). */
    public BillResponse checkStartDateAndEndDate() {
        Date start = entry == null ? null : entry.getDate("startdate");
        Date end = entry == null ? null : entry.getDate("enddate");
        if (start == null || end == null) {
            return BillResponse.fail(text("请填写日期范围。", "3"));
        }
        TimeSpan span = new TimeSpan(start, entry.getString("startmethod"), end, entry.getString("endmethod"));
        if (span.start >= span.end) {
            return BillResponse.fail(text("结束时间需晚于开始时间。", "4"));
        }
        DynamicObject file = attFile(attFileBoId);
        if (file == null) {
            return BillResponse.fail(text("考勤档案不存在。", "0"));
        }
        Date fileStart = file.getDate("startdate");
        Date fileEnd = file.getDate("enddate");
        if (fileStart != null && WTCDateUtils.getZeroDate(start).before(WTCDateUtils.getZeroDate(fileStart))
                || fileEnd != null && WTCDateUtils.getZeroDate(end).after(WTCDateUtils.getZeroDate(fileEnd))) {
            return BillResponse.fail(text("出差日期需在考勤档案的有效期内。", "5"));
        }
        return BillResponse.success(WTCDateUtils.getZeroDate(start));
    }

    /** The row's type is usable and allows its time methods; the data is the duration by the type's rules. */
    public BillResponse checkBaseSet() {
        DynamicObject type = storedType();
        if (type == null) {
            return BillResponse.fail(text("请选择出差类型。", "6"));
        }
        String name = type.getString("name");
        if ("0".equals(type.getString("enable"))) {
            return BillResponse.fail(text("出差类型“{0}”已禁用。", "7", name));
        }
        Date start = entry.getDate("startdate");
        Date end = entry.getDate("enddate");
        String startMethod = entry.getString("startmethod");
        String endMethod = entry.getString("endmethod");
        if (start == null || end == null || isEmpty(startMethod) || isEmpty(endMethod)) {
            return BillResponse.fail(text("请填写日期范围。", "3"));
        }
        String allowed = type.getString("applytimetype");
        if (!isEmpty(allowed) && !(Arrays.asList(allowed.split(",")).contains(startMethod)
                && Arrays.asList(allowed.split(",")).contains(endMethod))) {
            return BillResponse.fail(text("出差类型“{0}”不支持所选的时间方式。", "8", name));
        }
        TimeSpan span = new TimeSpan(start, startMethod, end, endMethod);
        if (span.start >= span.end) {
            return BillResponse.fail(text("结束时间需晚于开始时间。", "4"));
        }
        BigDecimal dayHours = type.getBigDecimal("dayhours").signum() > 0 ? type.getBigDecimal("dayhours") : BigDecimal.valueOf(8);
        BigDecimal length = BigDecimal.valueOf(span.end - span.start);
        BigDecimal days;
        BigDecimal hours;
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(startMethod) && WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(endMethod)) {
            hours = length.divide(HOUR_MILLIS, 2, RoundingMode.HALF_UP);
            days = hours.divide(dayHours, 2, RoundingMode.HALF_UP);
        } else {
            days = length.divide(DAY_MILLIS, 2, RoundingMode.HALF_UP);
            hours = days.multiply(dayHours);
        }
        boolean byHour = "B".equals(type.getString("unit"));
        BigDecimal time = byHour ? hours : days;
        String unitName = byHour ? text("小时", "9") : text("天", "10");
        List<String> tips = new ArrayList<>();
        BigDecimal minUnit = type.getBigDecimal("minunit");
        if (minUnit.signum() > 0) {
            BigDecimal rounded = time.divide(minUnit, 0, RoundingMode.UP).multiply(minUnit);
            if (rounded.compareTo(time) != 0 && flagByBusTrip) {
                tips.add(text("出差时长已按最小单位{0}{1}向上取整。", "11", plain(minUnit), unitName));
            }
            time = rounded;
        }
        BigDecimal max = type.getBigDecimal("maxtime");
        if (max.signum() > 0 && time.compareTo(max) > 0) {
            return BillResponse.fail(text("出差类型“{0}”单次时长不能超过{1}{2}。", "12", name, plain(max), unitName));
        }
        BillResponse response = BillResponse.success(new BillApplyTimeResult(time, byHour ? days : hours,
                byHour ? "B" : "A", plain(time) + unitName));
        response.getMessage().addAll(tips);
        return response;
    }

    /** The row's trip type as stored now. */
    private DynamicObject storedType() {
        long typeId = entry == null ? 0L : entry.getLong("busitriptype.id");
        return typeId == 0L ? null : Store.load(TYPE, typeId);
    }

    private static String plain(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** The flags of the row's type that are on: isreasonrequired, isvehicle, isplace, isneedenclosure. */
    public List<String> getMustInput() {
        DynamicObject type = storedType();
        List<String> must = new ArrayList<>();
        for (String flag : MUST_FLAGS) {
            if (type != null && type.getBoolean(flag)) {
                must.add(flag);
            }
        }
        return must;
    }

    /** The trip types the file's person may apply for: the types in use. */
    public Set<Long> getEnumTypeIdSet(long attFileBoId, UnifyBillEnum billEnum, String appId) {
        Set<Long> ids = new LinkedHashSet<>();
        for (DynamicObject type : Store.query(TYPE, new QFilter[]{new QFilter("enable", "!=", "0")}, "id")) {
            ids.add(type.getLong("id"));
        }
        return ids;
    }

    /** Type id to the id of its rule text (wtbd_attpolicy, the type's {@code attpolicy}), for the usable types. */
    public Map<Long, Long> getTypeRegulation(Long attFileBoId, String appId) {
        Map<Long, Long> regulation = new HashMap<>();
        for (Long typeId : getEnumTypeIdSet(attFileBoId == null ? 0L : attFileBoId, UnifyBillEnum.TP, appId)) {
            long policy = Store.load(TYPE, typeId).getLong("attpolicy.id");
            if (policy != 0L) {
                regulation.put(typeId, policy);
            }
        }
        return regulation;
    }

    /**
     * The change setting that lets the row change: in use ({@code enable} not "0"), for the row's type or for
     * every type ({@code traveltype} empty), and not past {@code afterdays} days after the row's end (0: no limit).
     */
    public DynamicObject getMatchChangeSet() {
        if (entry == null) {
            return null;
        }
        long typeId = entry.getLong("busitriptype.id");
        Date end = entry.getDate("enddate");
        for (DynamicObject set : Store.query(CHANGE_SET, new QFilter[]{new QFilter("enable", "!=", "0")}, "id")) {
            long setType = set.getLong("traveltype");
            int afterDays = set.getInt("afterdays");
            boolean inTime = afterDays <= 0 || end == null
                    || !WTCDateUtils.getZeroDate(new Date()).after(WTCDateUtils.addDays(WTCDateUtils.getZeroDate(end), afterDays));
            if ((setType == 0L || setType == typeId) && inTime) {
                return set;
            }
        }
        return null;
    }

    /** A changed row may differ from this (original) row only in what its change setting allows. */
    public BillResponse checkChangeSet(DynamicObject changed) {
        DynamicObject set = getMatchChangeSet();
        if (set == null) {
            return BillResponse.fail(text("该出差信息不允许变更。", "13"));
        }
        if (!set.getBoolean("istypechange") && differs(changed, "busitriptype")) {
            return BillResponse.fail(text("不允许变更出差类型。", "14"));
        }
        if (!set.getBoolean("isvehicle") && differs(changed, "traveltool")) {
            return BillResponse.fail(text("不允许变更交通工具。", "15"));
        }
        if (!set.getBoolean("isdestination") && (differs(changed, "from") || differs(changed, "to"))) {
            return BillResponse.fail(text("不允许变更出发地或目的地。", "16"));
        }
        return BillResponse.success();
    }

    private boolean differs(DynamicObject changed, String field) {
        return changed.getLong(field + ".id") != entry.getLong(field + ".id");
    }

    /** The types a changed row may take: every usable type when its setting allows a type change, else its own. */
    public Set<Long> getChangeEnumTypeIds(long attFileBoId, long parentEntryId, ApplyBillCheckEnum checkEnum, String appId) {
        DynamicObject bill = Store.query("wtam_busitripbill",
                new QFilter[]{new QFilter("entryentity.id", "=", parentEntryId)}, null).stream().findFirst().orElse(null);
        DynamicObject row = bill == null ? null : bill.getDynamicObjectCollection("entryentity").stream()
                .filter(r -> r.getLong("id") == parentEntryId).findFirst().orElse(null);
        if (row == null) {
            return new LinkedHashSet<>();
        }
        DynamicObject set = new BustripEntityCheckService(attFileBoId, row, entityId, appId).getMatchChangeSet();
        if (set != null && set.getBoolean("istypechange")) {
            return getEnumTypeIdSet(attFileBoId, UnifyBillEnum.TP, appId);
        }
        Set<Long> own = new LinkedHashSet<>();
        own.add(row.getLong("busitriptype.id"));
        return own;
    }
}
