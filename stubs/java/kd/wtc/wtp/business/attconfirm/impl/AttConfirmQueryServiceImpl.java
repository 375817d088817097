// Stand-in for the platform class kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl: reads confirm records (wtam_attconrecord) as rows or models.
package kd.wtc.wtp.business.attconfirm.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;

public class AttConfirmQueryServiceImpl {
    private static final AttConfirmQueryServiceImpl INSTANCE = new AttConfirmQueryServiceImpl();

    public static AttConfirmQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The records that meet the param, oldest first; only records in force unless queryNotEffect. */
    public DynamicObject[] queryAttConfirmRecordDyList(AttConfirmRecordQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getIds() != null) {
            filters.add(new QFilter("id", "in", param.getIds()));
        }
        if (!param.getQueryNotEffect()) {
            filters.add(new QFilter("datastatus", "=", AttConfirmDataStatusEnum.EFFECT.getCode()));
        }
        if (param.getAttFileBoIdSet() != null) {
            filters.add(new QFilter("attfile.id", "in", param.getAttFileBoIdSet()));
        }
        if (param.getStartDate() != null) {
            filters.add(new QFilter("startdate", "=", param.getStartDate()));
        }
        if (param.getEndDate() != null) {
            filters.add(new QFilter("enddate", "=", param.getEndDate()));
        }
        if (param.getPerAttPeriodIdSet() != null) {
            filters.add(new QFilter("perattperiod", "in", param.getPerAttPeriodIdSet()));
        }
        filters.add(param.getCustomQFilter());
        return new HRBaseServiceHelper("wtam_attconrecord").query("", filters.toArray(new QFilter[0]), "createtime");
    }

    public List<AttConfirmRecordModel> queryAttConfirmRecordModelList(AttConfirmRecordQueryParam param) {
        return Arrays.stream(queryAttConfirmRecordDyList(param)).map(this::toModel).collect(Collectors.toList());
    }

    private AttConfirmRecordModel toModel(DynamicObject row) {
        AttConfirmRecordModel model = new AttConfirmRecordModel();
        model.setId(row.getLong("id"));
        model.setPersonId(row.getLong("person.id"));
        model.setPersonName(row.getString("person.name"));
        model.setPersonNum(row.getString("person.number"));
        model.setAttFileBoId(row.getLong("attfile.id"));
        model.setAttFileVersion(row.getLong("attfileversion.id"));
        model.setFileNumber(row.getString("attfile.number"));
        model.setType(AttConRecordTypeEnum.getEnumByCode(row.getString("type")));
        model.setStartDate(row.getDate("startdate"));
        model.setEndDate(row.getDate("enddate"));
        model.setPerAttPeriodId(row.getLong("perattperiod"));
        model.setStatus(AttConRecordStatusEnum.getEnumByCode(row.getString("status")));
        model.setDataStatus(AttConfirmDataStatusEnum.getEnumByCode(row.getString("datastatus")));
        model.setReceiver(row.getLong("receiver"));
        model.setCreateTime(row.getDate("createtime"));
        model.setConfirmTime(row.getDate("confirmtime"));
        return model;
    }
}
