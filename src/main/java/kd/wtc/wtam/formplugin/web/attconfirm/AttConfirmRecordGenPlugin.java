/*
 * Backs a form where the user picks attendance files, then either a date range or a list of
 * attendance periods, plus some options. On a successful "confirmgen" operation it builds an
 * AttConfirmRecordGenModel, wraps it in an op param and runs it through the ADD attendance-confirm
 * service. Three project-parameter limits (files, days, periods) are checked twice.
 * propertyChanged shows them as warnings while the user edits, and afterDoOperation uses them as
 * hard stops before anything is generated. The attfile picker is filtered through
 * registerListener, then beforeF7Select, then setFileTypeFilter. After generation the serialized
 * result goes back to the parent view and the form closes.
 */
package kd.wtc.wtam.formplugin.web.attconfirm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl;
import kd.wtc.wtbs.common.enums.file.FileTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.business.attconfirm.AttConfirmServiceFactory;
import kd.wtc.wtp.business.attconfirm.IAttConfirmOpService;
import kd.wtc.wtp.common.enums.attconfirm.AttConDayTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordDataSourceEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordOverHandleTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordGenModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;

/**
 * Form plugin that also listens for F7 selection on its own attfile field; it keeps no instance
 * state beyond the logger, and every handler reads what it needs from the data entity.
 */
public class AttConfirmRecordGenPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    private static final Log logger = LogFactory.getLog(AttConfirmRecordGenPlugin.class);

    /**
     * Project-parameter key for the largest allowed day count of a BY_DATE range; each read falls
     * back to 31.
     */
    private static final String ATT_CONFIRM_RECORD_GEN_DATE_LIMIT = "kd.wtc.wtp.formplugin.web.attconfirm.dateLimit";

    /**
     * Project-parameter key for the largest number of selected attendance files; each read falls
     * back to 50.
     */
    private static final String ATT_CONFIRM_RECORD_GEN_FILE_LIMIT = "kd.wtc.wtp.formplugin.web.attconfirm.fileLimit";

    /**
     * Project-parameter key for the largest number of selected attendance period rows; each read
     * falls back to 10.
     */
    private static final String ATT_CONFIRM_RECORD_GEN_PERIOD_LIMIT = "kd.wtc.wtp.formplugin.web.attconfirm.periodLimit";

    /**
     * Work happens only after a successful confirmgen operation; a failed result or any other
     * operate key returns before the model is read.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if (!afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            return;
        }
        if (!"confirmgen".equals(afterDoOperationEventArgs.getOperateKey())) {
            return;
        }

        AttConfirmRecordGenModel attConfirmRecordGenModel = new AttConfirmRecordGenModel();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // Each row of the attfile multi-select collection holds the chosen file under fbasedataid;
        // a null collection ends the handler without generating or closing the form.
        DynamicObjectCollection fileDyColl = dataEntity.getDynamicObjectCollection("attfile");
        if (fileDyColl == null) {
            return;
        }
        // The limit is enforced again here because propertyChanged only warns; with the default of
        // 50, a selection of 51 files shows the error and stops generation.
        int fileLimit = WTCAppContextHelper.getProjectParams().getIntValue(ATT_CONFIRM_RECORD_GEN_FILE_LIMIT, 50);
        if (fileDyColl.size() > fileLimit) {
            this.getView().showErrorNotification(AttConfirmKDString.attConfirmFileSelectLimit(fileLimit));
            return;
        }

        // File ids are resolved to their person ids, and collecting into a Set means two files of
        // the same person give one person entry.
        List<Object> fileIdList = fileDyColl.stream().map(d -> d.getDynamicObject("fbasedataid").get(
                "id")).collect(Collectors.toList());
        // 根据选中的考勤档案查询人员ID
        Set<Long> filePersonIdSet = AttFileQueryServiceImpl.getInstance().queryAttFileByIds("person.id",
                fileIdList).stream().map(d -> d.getLong("person.id")).collect(Collectors.toSet());
        // Records produced from this form are always tagged as manually added.
        attConfirmRecordGenModel.setGenSource(AttConRecordDataSourceEnum.MANUAL_ADD);
        // 生成类型
        String type = dataEntity.getString("type");
        AttConRecordTypeEnum attConRecordTypeEnum = AttConRecordTypeEnum.getEnumByCode(type);
        attConfirmRecordGenModel.setType(attConRecordTypeEnum);
        // BY_DATE expands the range into single days; every other type goes through the period
        // branch.
        if (AttConRecordTypeEnum.BY_DATE == attConRecordTypeEnum) {
            // 生成类型为按天
            Date startDate = WTCDateUtils.getZeroDate(dataEntity.getDate("startdate"));
            Date endDate = WTCDateUtils.getZeroDate(dataEntity.getDate("enddate"));
            int dateLimit = WTCAppContextHelper.getProjectParams().getIntValue(
                    ATT_CONFIRM_RECORD_GEN_DATE_LIMIT, 31);
            if (WTCDateUtils.daysBetween(startDate, endDate) + 1 > dateLimit) {
                this.getView().showErrorNotification(AttConfirmKDString.attConfirmDateSelectLimit(dateLimit));
                return;
            }
            // The loop stops only once i is after endDate, so endDate itself is included; a start
            // later than the end leaves the list empty. The 10 is just the initial capacity.
            List<Date> dataScope = Lists.newArrayListWithExpectedSize(10);
            for (Date i = startDate; !i.after(endDate); i = WTCDateUtils.addDays(i, 1)) {
                dataScope.add(i);
            }
            // 员工确认日期集合
            attConfirmRecordGenModel.setDataScope(dataScope);
        } else {
            // Period rows are checked against the period limit and turned into per-person period
            // data; with no rows chosen, this handler sets no period set on the model.
            DynamicObjectCollection attPeriodEntry = dataEntity.getDynamicObjectCollection("attperiodentry");
            if (attPeriodEntry != null && !attPeriodEntry.isEmpty()) {
                int periodLimit = WTCAppContextHelper.getProjectParams().getIntValue(ATT_CONFIRM_RECORD_GEN_PERIOD_LIMIT, 10);
                if (attPeriodEntry.size() > periodLimit) {
                    this.getView().showErrorNotification(AttConfirmKDString.attConfirmPeriodSelectLimit(periodLimit));
                    return;
                }
                // Period ids come from each row's fbasedataid reference, and duplicates collapse
                // in the Set.
                Set<Long> attPeriodEntryIdSet = attPeriodEntry.stream().map(d -> d.getDynamicObject("fbasedataid")
                        .getLong("id")).collect(Collectors.toSet());
                setPerAttPeriodData(attConfirmRecordGenModel, filePersonIdSet, attPeriodEntryIdSet);
            }
        }
        // 人员范围
        attConfirmRecordGenModel.setPersonIdSet(filePersonIdSet);
        // 未产生考勤结果的数据是否生成确认记录
        attConfirmRecordGenModel.setZeroItemNoGen(this.getModel().getDataEntity().getBoolean("noculresult"));
        // 确认节点
        int confirmEndTime = this.getModel().getDataEntity().getInt("confirmendtime");
        // The confirm scope pairs the form's confirmendtime value with the NORMAL day type.
        attConfirmRecordGenModel.setConfirmScope(Tuple.of(confirmEndTime, AttConDayTypeEnum.NORMAL));
        // The helper copies the remaining options (over-handle type, lock, show-last) into the
        // same model object and wraps it in the op param.
        AttConfirmRecordOpParam attConfirmRecordOpParam = getAttConfirmRecordOpParam(attConfirmRecordGenModel,
                dataEntity, attConRecordTypeEnum);

        // The factory supplies the service for the ADD operation, and its returned result is what
        // gets logged and handed to the parent.
        IAttConfirmOpService attConfirmService = AttConfirmServiceFactory.getInstance()
                .getAttConfirmService(AttConfirmRecordOpEnum.ADD);
        AttConfirmRecordOpResult attConfirmRecordOpResult = attConfirmService.opAttConfirmRecord(
                attConfirmRecordOpParam);
        // The guard avoids building the JSON string unless info logging is enabled.
        if (logger.isInfoEnabled()) {
            logger.info("AttConfirmRecordGen attConfirmRecordOpResult{}", JSON.toJSONString(attConfirmRecordOpResult));
        }
        // The parent receives the result as a JSON string, and the form closes immediately after.
        this.getView().returnDataToParent(JSONObject.toJSONString(attConfirmRecordOpResult));
        this.getView().close();
    }

    /**
     * Registers this plugin as the F7 listener of the attfile control, so beforeF7Select runs
     * whenever the file picker opens.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The attfile control is assumed to be a BasedataEdit; a different control type under that
        // key would fail when the form opens.
        BasedataEdit fieldEdit = this.getView().getControl("attfile");
        fieldEdit.addBeforeF7SelectListener(this);
    }

    /**
     * The name check limits the filter to attfile even if this listener were attached to other
     * fields.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        String name = event.getProperty().getName();
        if ("attfile".equals(name)) {
            setFileTypeFilter(event);
        }
    }

    /**
     * @description 员工档案行政组织为条件
     */
    private void setFileTypeFilter(BeforeF7SelectEvent event) {
        // Passes the app id, the entity id and the file version's affiliate admin org field to the
        // picker form as custom parameters.
        event.getFormShowParameter().setCustomParam("orgAppId", "wtam");
        event.getFormShowParameter().setCustomParam("orgEntityId", "wtam_attconrecord");
        event.getFormShowParameter().setCustomParam("orgField", "attfileversion.affiliateadminorg");

        // 查询该用户有权限的行政组织，非全部组织权限且有权限组织时按行政组织org过滤
        QFilter qFilter = new QFilter("type", "=", FileTypeEnum.ALLFILE.getFileType());
        // Permitted orgs are looked up for the current user with fixed app, entity and
        // permission-item arguments. The same app, entity and permission item feed the data-rule
        // lookup below.
        HasPermOrgResult hasPermOrgResult = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                "26", "wtam",
                "wtam_attconrecord", "47150e89000000ac");
        // Without all-org permission the list is narrowed to the permitted orgs; a user who holds
        // none, or whose permission cannot be read, sees no files.
        if (hasPermOrgResult == null || !hasPermOrgResult.hasAllOrgPerm()) {
            QFilter orgQFilter = new QFilter("org", "in", hasPermOrgResult == null ? new ArrayList<Long>() : hasPermOrgResult.getHasPermOrgs());
            qFilter.and(orgQFilter);
        }

        // 用户数据权限过滤
        QFilter dataRule = HRCSMServiceImpl.getInstance().getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                "wtam", "wtam_attconrecord",
                "attfileversion", "47150e89000000ac", new HashMap<>());
        // A null data rule adds nothing, leaving only the file-type filter and any org filter.
        if (dataRule != null) {
            qFilter.and(dataRule);
        }
        // All conditions are ANDed into one filter that is applied to the picker's query.
        event.addCustomQFilter(qFilter);
    }

    /**
     * Mirrors the limits of afterDoOperation as early warnings: it shows the same error
     * notifications but neither blocks the edit nor resets the value.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String name = propertyChangedArgs.getProperty().getName();
        DynamicObject dataEntity = this.getModel().getDataEntity();
        if ("attfile".equals(name)) {
            DynamicObjectCollection fileDyColl = dataEntity.getDynamicObjectCollection("attfile");
            if (fileDyColl == null) {
                return;
            }
            int fileLimit = WTCAppContextHelper.getProjectParams().getIntValue(ATT_CONFIRM_RECORD_GEN_FILE_LIMIT, 50);
            if (fileDyColl.size() > fileLimit) {
                this.getView().showErrorNotification(AttConfirmKDString.attConfirmFileSelectLimit(fileLimit));
            }
        } else if ("startdate".equals(name) || "enddate".equals(name)) {
            Date entityStartDate = dataEntity.getDate("startdate");
            Date entityEndDate = dataEntity.getDate("enddate");
            // Until both dates are filled in there is no range to count, so no check runs.
            if (entityStartDate == null || entityEndDate == null) {
                return;
            }
            Date startDate = WTCDateUtils.getZeroDate(entityStartDate);
            Date endDate = WTCDateUtils.getZeroDate(entityEndDate);
            int dateLimit = WTCAppContextHelper.getProjectParams().getIntValue(ATT_CONFIRM_RECORD_GEN_DATE_LIMIT, 31);
            if (WTCDateUtils.daysBetween(startDate, endDate) + 1 > dateLimit) {
                this.getView().showErrorNotification(AttConfirmKDString.attConfirmDateSelectLimit(dateLimit));
            }
        } else if ("attperiodentry".equals(name)) {
            DynamicObjectCollection attPeriodEntry = dataEntity.getDynamicObjectCollection("attperiodentry");
            // A missing or empty period entry skips the check; with the default of 10, ten rows
            // pass and an eleventh triggers the warning.
            if (attPeriodEntry != null && !attPeriodEntry.isEmpty()) {
                int periodLimit = WTCAppContextHelper.getProjectParams().getIntValue(ATT_CONFIRM_RECORD_GEN_PERIOD_LIMIT, 10);
                if (attPeriodEntry.size() > periodLimit) {
                    this.getView().showErrorNotification(AttConfirmKDString.attConfirmPeriodSelectLimit(periodLimit));
                }
            }
        }
    }

    /**
     * When a child form opened under the wtam_attconopresult action closes, this form closes as
     * well; other callbacks only reach the parent handler.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if ("wtam_attconopresult".equals(actionId)) {
            this.getView().close();
        }
    }

    /**
     * Finishes the caller's model from the remaining form fields and wraps it. Because the same
     * object is mutated, the caller's reference sees every value set here.
     */
    private AttConfirmRecordOpParam getAttConfirmRecordOpParam(AttConfirmRecordGenModel attConfirmRecordGenModel,
                                                               DynamicObject dataEntity, AttConRecordTypeEnum attConRecordTypeEnum) {
        String overHandleType = dataEntity.getString("overhandletype");
        attConfirmRecordGenModel.setType(attConRecordTypeEnum);
        attConfirmRecordGenModel.setOverHandleType(AttConRecordOverHandleTypeEnum.getEnumByCode(overHandleType));
        attConfirmRecordGenModel.setConfirmLock(dataEntity.getBoolean("confirmlock"));
        attConfirmRecordGenModel.setShowLast(dataEntity.getBoolean("showlast"));
        AttConfirmRecordOpParam attConfirmRecordOpParam = new AttConfirmRecordOpParam();
        attConfirmRecordOpParam.setAttConfirmRecordGenModel(attConfirmRecordGenModel);
        return attConfirmRecordOpParam;
    }

    /**
     * Queries per-person attendance periods restricted to both the file persons and the chosen
     * period ids, and converts each returned row into a PerAttPeriod on the model.
     */
    private void setPerAttPeriodData(AttConfirmRecordGenModel attConfirmRecordGenModel,
                                     Set<Long> filePersonIdSet, Set<Long> attPeriodEntryIdSet) {
        PerAttPeriodQueryParam perAttPeriodQueryParam = new PerAttPeriodQueryParam();
        perAttPeriodQueryParam.setAttPersonIdSet(filePersonIdSet);
        perAttPeriodQueryParam.setPeriodIdSet(attPeriodEntryIdSet);
        // Every field read in the mapping below is listed here, including the begin and end dates
        // taken from the related period entry.
        perAttPeriodQueryParam.setProperties("id, attfileid, attfilevid, startdate, enddate," +
                "attperson,periodentry.begindate,periodentry.enddate");

        Set<PerAttPeriod> perAttPeriodSet = PerAttPeriodQueryServiceImpl.getInstance().
                queryPerAttPeriodDy(perAttPeriodQueryParam).stream().map(dy -> {
                    PerAttPeriod perAttPeriod = new PerAttPeriod();
                    perAttPeriod.setPrimaryId(dy.getLong("id"));
                    // setFileId receives the version id attfilevid, while setFileBoId receives
                    // attfileid.
                    perAttPeriod.setFileId(dy.getLong("attfilevid"));
                    perAttPeriod.setFileBoId(dy.getLong("attfileid"));
                    perAttPeriod.setPerAttBeginDate(dy.getDate("startdate"));
                    perAttPeriod.setPerAttEndDate(dy.getDate("enddate"));
                    perAttPeriod.setPersonId(dy.getLong("attperson"));
                    perAttPeriod.setAttPeriodStartDate(dy.getDate("periodentry.begindate"));
                    perAttPeriod.setAttPeriodEndDate(dy.getDate("periodentry.enddate"));
                    return perAttPeriod;
                }).collect(Collectors.toSet());
        attConfirmRecordGenModel.setPerAttPeriodSet(perAttPeriodSet);
    }
}
