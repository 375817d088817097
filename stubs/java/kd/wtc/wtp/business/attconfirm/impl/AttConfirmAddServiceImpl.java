// Stand-in for the platform class kd.wtc.wtp.business.attconfirm.impl.AttConfirmAddServiceImpl: generates confirm records (op ADD), one wtam_attconrecord per person and date range, or per personal period.
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.IAttConfirmOpService;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordOverHandleTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordGenModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;

public class AttConfirmAddServiceImpl implements IAttConfirmOpService {
    private static final String PROJECT = "wtc-wtp-business";
    private final HRBaseServiceHelper records = new HRBaseServiceHelper("wtam_attconrecord");

    /**
     * Per person: by date, a record over the chosen days for the person's attendance file; by period, a record per
     * chosen personal period. A range that overlaps a record in force (not revoked) is skipped, or with the cover
     * handling that record becomes invalid; with zeroItemNoGen a range without results is not generated.
     */
    @Override
    public AttConfirmRecordOpResult opAttConfirmRecord(AttConfirmRecordOpParam param) {
        AttConfirmRecordGenModel gen = param.getAttConfirmRecordGenModel();
        AttConfirmRecordOpResult result = OpResults.of(AttConfirmRecordOpEnum.ADD);
        for (Long personId : new TreeSet<>(gen.getPersonIdSet())) {
            for (AttConfirmRecordModel unit : units(gen, personId)) {
                OpResults.count(result, unit, unit.getMsg() != null ? unit.getMsg() : add(gen, unit));
            }
        }
        return result;
    }

    private List<AttConfirmRecordModel> units(AttConfirmRecordGenModel gen, long personId) {
        DynamicObject person = new HRBaseServiceHelper("hrpi_person").queryOne(personId);
        HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");
        List<AttConfirmRecordModel> units = new ArrayList<>();
        if (AttConRecordTypeEnum.BY_DATE == gen.getType()) {
            DynamicObject file = files.queryOne("id", new QFilter("person.id", "=", personId).and("discarded", "!=", true));
            List<Date> days = gen.getDataScope();
            AttConfirmRecordModel unit = unit(gen, person, file, days.isEmpty() ? null : Collections.min(days),
                    days.isEmpty() ? null : Collections.max(days), 0L);
            if (file == null || days.isEmpty()) {
                unit.setMsg(ResManager.loadKDString("该人员没有有效的考勤档案或未选择日期。", "AttConfirmAddServiceImpl_0", PROJECT));
            }
            units.add(unit);
            return units;
        }
        List<PerAttPeriod> periods = gen.getPerAttPeriodSet() == null ? Collections.emptyList()
                : gen.getPerAttPeriodSet().stream().filter(p -> p.getPersonId() == personId)
                .sorted(Comparator.comparing(PerAttPeriod::getAttPeriodStartDate)).collect(Collectors.toList());
        for (PerAttPeriod period : periods) {
            Date start = later(period.getPerAttBeginDate(), period.getAttPeriodStartDate());
            Date end = period.getPerAttEndDate().before(period.getAttPeriodEndDate())
                    ? period.getPerAttEndDate() : period.getAttPeriodEndDate();
            units.add(unit(gen, person, files.queryOne(period.getFileBoId()), start, end, period.getPrimaryId()));
        }
        if (units.isEmpty()) {
            AttConfirmRecordModel unit = unit(gen, person, null, null, null, 0L);
            unit.setMsg(ResManager.loadKDString("所选考勤期间内没有该人员的考勤期间。", "AttConfirmAddServiceImpl_1", PROJECT));
            units.add(unit);
        }
        return units;
    }

    private static Date later(Date one, Date other) {
        return one.after(other) ? one : other;
    }

    private static AttConfirmRecordModel unit(AttConfirmRecordGenModel gen, DynamicObject person, DynamicObject file,
                                              Date start, Date end, long perAttPeriodId) {
        AttConfirmRecordModel unit = new AttConfirmRecordModel();
        unit.setType(gen.getType());
        unit.setPersonId(person == null ? 0L : person.getLong("id"));
        unit.setPersonName(person == null ? null : person.getString("name"));
        unit.setPersonNum(person == null ? null : person.getString("number"));
        unit.setAttFileBoId(file == null ? 0L : file.getLong("id"));
        unit.setAttFileVersion(unit.getAttFileBoId());
        unit.setFileNumber(file == null ? null : file.getString("number"));
        unit.setStartDate(start);
        unit.setEndDate(end);
        unit.setPerAttPeriodId(perAttPeriodId);
        return unit;
    }

    /** Stores the record of the unit; returns why it was not generated, or null. */
    private String add(AttConfirmRecordGenModel gen, AttConfirmRecordModel unit) {
        boolean byDate = AttConRecordTypeEnum.BY_DATE == gen.getType();
        QFilter same = new QFilter("attfile.id", "=", unit.getAttFileBoId())
                .and("datastatus", "=", AttConfirmDataStatusEnum.EFFECT.getCode())
                .and("status", "!=", AttConRecordStatusEnum.REVOKE.getCode())
                .and(byDate ? new QFilter("startdate", "<=", unit.getEndDate()).and("enddate", ">=", unit.getStartDate())
                        : new QFilter("perattperiod", "=", unit.getPerAttPeriodId()));
        DynamicObject[] existing = records.query("id, datastatus", same.toArray());
        if (existing.length > 0) {
            if (AttConRecordOverHandleTypeEnum.COVER != gen.getOverHandleType()) {
                return ResManager.loadKDString("已存在相同范围的考勤确认记录。", "AttConfirmAddServiceImpl_2", PROJECT);
            }
            for (DynamicObject old : existing) {
                old.set("datastatus", AttConfirmDataStatusEnum.INVALID.getCode());
                records.saveOne(old);
            }
        }
        if (gen.getZeroItemNoGen() && AttConfirmHelper.getInstance().sumResults(unit.getAttFileBoId(), gen.getType(),
                unit.getStartDate(), unit.getEndDate(), unit.getPerAttPeriodId()).isEmpty()) {
            return ResManager.loadKDString("所选范围内没有考勤结果。", "AttConfirmAddServiceImpl_3", PROJECT);
        }
        DynamicObject record = records.generateEmptyDynamicObject();
        record.set("person", unit.getPersonId());
        record.set("attfile", unit.getAttFileBoId());
        record.set("attfileversion", unit.getAttFileVersion());
        record.set("type", gen.getType().getCode());
        record.set("startdate", unit.getStartDate());
        record.set("enddate", unit.getEndDate());
        record.set("perattperiod", unit.getPerAttPeriodId());
        record.set("status", AttConRecordStatusEnum.GEN.getCode());
        record.set("datastatus", AttConfirmDataStatusEnum.EFFECT.getCode());
        record.set("showlast", gen.getShowLast());
        record.set("confirmlock", gen.getConfirmLock());
        record.set("gensource", gen.getGenSource() == null ? null : gen.getGenSource().getCode());
        record.set("confirmdays", gen.getConfirmScope() == null ? 0 : gen.getConfirmScope().getKey());
        record.set("createtime", new Date());
        record.set("creator", RequestContext.get().getCurrUserId());
        unit.setId((Long) records.saveOne(record));
        return null;
    }
}
