package kd.wtc.wtam.formplugin.web.attconfirm;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.common.enums.HisDataStatus;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.AttConfirmServiceFactory;
import kd.wtc.wtp.business.attconfirm.IAttConfirmOpService;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmCheckServiceImpl;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;

/**
 * 员工考勤确认单
 */
public class AttConfirmBillEdit extends HRDataBaseEdit {

    /**
     * The steps run in a fixed order: the grid is emptied, validation runs, then buttons and
     * labels are set, entries are loaded, and only then the comparison is built, because
     * comparedToLastConfirmResult reads the entries that dataProcessing adds. On failure the grid
     * stays empty and, inside the PC confirmation list, the parent tab is renamed to show the
     * record's current state.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 处理临时状态下列表数据
        getModel().getEntryEntity("entryentity").clear();
        // Comparison columns start hidden; comparedToLastConfirmResult shows latestvalue and
        // isshowdiff again only when it actually finds an earlier revoked and confirmed bill to
        // compare with.
        getView().setVisible(false, "latestvalue", "lastvalue", "isshowdiff", "diffentryentity");
        // 前置校验
        boolean isPass = preValidator();
        if (isPass) {
            // defaultflex holds the message page filled by genShowDefaultPage on the failure path,
            // so it is hidden only once every check has passed.
            getView().setVisible(false, "defaultflex");
            // 交互处理
            interactiveProcessing();
            // 数据处理
            dataProcessing();
            // 与上一次确认结果进行比对 仅当上一次记录已撤销且曾确认
            comparedToLastConfirmResult();
            // 明细与合计显示
            AttConfirmRecordModel recordModel = queryCurrentAttConfirmRecord();
            if (recordModel != null) {
                // A BY_DATE record shows the detail columns attitem and unit; any other type shows
                // the summary columns sumattitem and sumunit, in both the main grid and the diff
                // grid.
                boolean isByDate = AttConRecordTypeEnum.BY_DATE == recordModel.getType();
                getView().setVisible(isByDate, "attitem", "unit", "diff_attitem", "diff_unit");
                getView().setVisible(!isByDate, "sumattitem", "sumunit", "diff_sumattitem", "diff_sumunit");
            }
            // Entries were added and fields set by code above, so the model is marked unchanged to
            // keep that loading from counting as a user edit.
            getModel().setDataChanged(false);
        } else {
            // 校验未通过 处于待确认/待异议归档tab 且该记录tab已打开导致校验未通过， 则更新对应tab名称
            if (getView().getParentView() != null && "wtss_attconfirmlistpc".equals(getView()
                    .getParentView().getFormShowParameter().getFormId())) {
                // Runs only when this form is a child of wtss_attconfirmlistpc, so the tab title
                // there reflects why the bill cannot be shown.
                String tabPageName = "";
                AttConfirmRecordModel recordModel = queryCurrentAttConfirmRecord();
                // 如果删除 无record,设置tab名称为已刪除
                if (recordModel == null) {
                    // A null model means the record no longer exists, so the tab is titled with
                    // the deleted status name instead of a date.
                    tabPageName = HisDataStatus.DELETE.getName();
                } else {
                    // A BY_DATE record gives a title such as "yyyy-MM-dd" of its start date; a
                    // BY_PERIOD record appends "~" and its end date in the same format.
                    tabPageName = WTCDateUtils.date2Str(recordModel.getStartDate(), "yyyy-MM-dd");
                    if (recordModel.getType() == AttConRecordTypeEnum.BY_PERIOD) {
                        tabPageName = tabPageName + "~" + WTCDateUtils.date2Str(recordModel.getEndDate(), "yyyy-MM-dd");
                    }
                }
                Map<String, Object> map = new HashMap<>();
                map.put("text", new LocaleString(tabPageName));
                // The parent's tab control is addressed by the record id in text form, so the id
                // used here must match the key the list used when it opened the tab.
                getView().getParentView().updateControlMetadata(String.valueOf(getAttConfirmRecordId()), map);
                // 隐藏确认tab页的确定按钮, 使得相应tab页的关闭按钮生效
                getView().getParentView().setVisible(Boolean.FALSE, "bar_ok");
                // Changes made to the parent view from this child are only delivered to the client
                // once they are sent as a form action for that parent.
                getView().sendFormAction(getView().getParentView());
            }
        }
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // 如果从我的-待确认和异议归档单据首页跳转，则隐藏按钮flex
        Object source = getView().getFormShowParameter().getCustomParams().get("source");
        // Applied after binding so it overrides any button-panel visibility set during
        // beforeBindData.
        if (source != null && Objects.equals(source, "waitconfirmlist")) {
            getView().setVisible(false, "perbuttonflex");
        }
    }

    //与上一次比对结果
    private void comparedToLastConfirmResult() {
        // Re-reads the current record as a raw object, then looks for the newest other record of
        // the same attendance file created no later than it, in the same date range (BY_DATE) or
        // period (BY_PERIOD). The diff is built only if that record was revoked and had been
        // confirmed, using the bill saved for it.
        long attConfirmRecordId = getAttConfirmRecordId();//当前确认id
        //获取当前员工考勤确认记录单
        AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();
        queryParam.setIds(Sets.newHashSet(attConfirmRecordId));
        DynamicObject[] latestConfirmRecordDys = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordDyList(
                queryParam);
        if (latestConfirmRecordDys == null || latestConfirmRecordDys.length == 0) {
            return;
        }
        DynamicObject latestDy = latestConfirmRecordDys[0];
        // When the record's showlast flag is off there is nothing to compare, so the change
        // description column is hidden and the grid stays as loaded.
        if (!latestDy.getBoolean("showlast")) {
            getView().setVisible(false, "changedescription");
            return;
        }
        String type = latestDy.getString("type");
        queryParam = new AttConfirmRecordQueryParam();
        //client提取公共数据
        queryParam.setAttFileBoIdSet(Sets.newHashSet(WTCDynamicObjectUtils.getBaseDataId(latestDy, "attfile")));
        // The "<=" on createtime keeps records created at the same instant as candidates, which is
        // why the current id is excluded by the second condition.
        QFilter qFilter = new QFilter("createtime", "<=", latestDy.getDate("createtime"))
                .and(new QFilter("id", "!=", attConfirmRecordId));
        queryParam.setCustomQFilter(qFilter);

        // For a type that is neither BY_DATE nor BY_PERIOD no range filter is added, so every
        // earlier record of the same file is a candidate.
        if (AttConRecordTypeEnum.BY_DATE.getCode().equals(type)) {
            //client提取按期间数据
            queryParam.setStartDate(latestDy.getDate("startdate"));
            queryParam.setEndDate(latestDy.getDate("enddate"));
        } else if (AttConRecordTypeEnum.BY_PERIOD.getCode().equals(type)) {
            //client提取按周期数据
            queryParam.setPerAttPeriodIdSet(Sets.newHashSet(latestDy.getLong("perattperiod")));
        }
        DynamicObject[] existsConfirmRecordDys = AttConfirmQueryServiceImpl.getInstance()
                .queryAttConfirmRecordDyList(queryParam);
        if (existsConfirmRecordDys == null || existsConfirmRecordDys.length == 0) {
            return;
        }
        // 以上一次记录为比较条件
        DynamicObject lastConfirmRecordDy = Arrays.stream(existsConfirmRecordDys)
                .filter(existsDy -> !(attConfirmRecordId == existsDy.getLong("id")))
                .max(Comparator.comparing(existsDy -> existsDy.getDate("createtime"))).orElse(null);
        // The newest candidate by createtime wins; comparison stops unless it is in REVOKE status
        // and has a confirmtime, that is, it was confirmed before being revoked.
        if (lastConfirmRecordDy == null
                || !AttConRecordStatusEnum.REVOKE.getCode().equals(lastConfirmRecordDy.getString("status"))
                || lastConfirmRecordDy.getDate("confirmtime") == null) {
            return;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtam_attconfirmbill");
        // The previous bill is loaded by its record id; a record that never had a bill saved ends
        // the comparison here.
        DynamicObject lastDy = serviceHelper.loadDynamicObject(
                new QFilter("attconrecord", "=", lastConfirmRecordDy.getLong("id")));
        if (lastDy == null) {
            return;
        }
        DynamicObjectCollection lastEntryDys = lastDy.getDynamicObjectCollection("entryentity");
        DynamicObject currentDy = getModel().getDataEntity();
        DynamicObjectCollection currentEntryDys = getModel().getEntryEntity("entryentity");
        // 获取两个单据数据的考勤项目并集
        List<Long> attItemIds = lastEntryDys.stream().map(dy -> dy.getLong("attitem_id")).collect(Collectors.toList());
        // The union is a plain list, so an item present in both bills appears twice; it only
        // serves as the id list for the source lookup and the emptiness check.
        attItemIds.addAll(currentEntryDys.stream().map(dy -> dy.getLong("attitem_id")).collect(Collectors.toList()));
        if (CollectionUtils.isEmpty(attItemIds)) {
            return;
        }
        // 如果按周期 考勤项目使用按周期汇总数据源, 再与已被刷新的当前数据匹配并刷新字段
        if (AttConRecordTypeEnum.BY_PERIOD.getCode().equals(type)) {
            // For BY_PERIOD both grids get their attitem replaced with the matching
            // wtp_persumsource object, so items on both sides are compared by the same ids; rows
            // whose id is not found keep their current object.
            Map<Long, DynamicObject> finalAttItemMap = queryPerSumSourceDy(attItemIds, "wtp_persumsource");
            if (finalAttItemMap.size() == 0) {
                return;
            }
            lastEntryDys.stream().filter(dy -> finalAttItemMap.get(dy.getLong("attitem_id")) != null)
                    .forEach(dy -> dy.set("attitem", finalAttItemMap.get(dy.getLong("attitem_id"))));
            currentEntryDys.stream().filter(dy -> finalAttItemMap.get(dy.getLong("attitem_id")) != null)
                    .forEach(dy -> dy.set("attitem", finalAttItemMap.get(dy.getLong("attitem_id"))));
        }
        // 将entry数据封装成Map<考勤项目id, entry>, 保证获取时间复杂度为O(1)
        Map<Long, DynamicObject> lastEntryDyMap = lastEntryDys.stream()
                .collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attitem"),
                        Function.identity(), (a, b) -> a));
        // Rows are indexed by attitem id; when two rows share an item the first one is kept, so
        // later duplicates never reach the A or C rows.
        Map<Long, DynamicObject> currentEntryDyMap = currentEntryDys.stream()
                .collect(Collectors.toMap(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attitem"),
                        Function.identity(), (a, b) -> a));
        // Example: current items {1, 2, 3} and previous items {2, 3, 4} give addItemIds {1} and
        // removeItemIds {4}, while items 2 and 3 are checked for a changed value below.
        List<Long> currentAttItemIds = currentEntryDys.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy,
                "attitem")).collect(Collectors.toList());
        List<Long> lastAttItemIds = lastEntryDys.stream().map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attitem"))
                .collect(Collectors.toList());
        Set<Long> addItemIds = currentAttItemIds.stream().filter(currentId -> !lastAttItemIds.contains(currentId))
                .collect(Collectors.toSet());
        Set<Long> removeItemIds = lastAttItemIds.stream().filter(lastId -> !currentAttItemIds.contains(lastId))
                .collect(Collectors.toSet());
        // Diff rows are appended to this collection on the bill's data entity; it was not cleared
        // here, so it relies on the bill holding no earlier diff rows.
        DynamicObjectCollection changeItemEntry = currentDy.getDynamicObjectCollection("diffentryentity");
        // B 获取当前数据中与历史数据不一致的考勤项目
        for (DynamicObject currentEntryDy : currentEntryDys) {
            long attItemId = WTCDynamicObjectUtils.getBaseDataId(currentEntryDy, "attitem");
            String currentValue = currentEntryDy.getString("value");
            // latestvalue is filled for every current row, changed or not, because it replaces the
            // value column once the comparison exists.
            currentEntryDy.set("latestvalue", currentValue);
            for (DynamicObject lastEntryDy : lastEntryDys) {
                // A row counts as changed when the current value is empty and the previous one is
                // not, or when the current value is non-empty and differs; for example "" vs "8"
                // and "8" vs "6" qualify, while "" vs "" and "8" vs "8" do not.
                String lastValue = lastEntryDy.getString("value");
                // 与上一次确认结果取同一考勤项目
                if (attItemId == WTCDynamicObjectUtils.getBaseDataId(lastEntryDy, "attitem")) {
                    // 如果当前考勤项目数据不为空且该值与历史数据不一致 将当前值存入比较字段
                    if (HRStringUtils.isEmpty(currentValue) && HRStringUtils.isNotEmpty(lastValue)
                            || HRStringUtils.isNotEmpty(currentValue)
                            && !HRStringUtils.equals(currentValue, lastEntryDy.getString("value"))) {
                        // The break runs only after a diff row is added, so each current row
                        // yields at most one B row.
                        DynamicObject changeItemDy = changeItemEntry.addNew();
                        // The same item object goes into both the detail and summary diff columns;
                        // the record type decides which of the two is visible.
                        changeItemDy.set("diff_attitem", currentEntryDyMap.get(attItemId).get("attitem"));
                        changeItemDy.set("diff_sumattitem", currentEntryDyMap.get(attItemId).get("attitem"));
                        changeItemDy.set("diff_latestvalue", currentValue);// 本期稽核结果
                        changeItemDy.set("diff_lastvalue", lastValue);// 上次稽核结果
                        changeItemDy.set("changedescription", "B");
                        break;
                    }
                }
            }
        }
        // A 获取当前数据中新增的考勤项目
        fillAnotherItemEntry(currentEntryDyMap, currentDy, addItemIds, "diff_latestvalue", "A");
        // C 获取上一次数据中有而当前数据中减少的考勤项目
        fillAnotherItemEntry(lastEntryDyMap, currentDy, removeItemIds, "diff_lastvalue", "C");
        // 隐藏value字段 显示latestvalue及比对开关
        getView().setVisible(Boolean.TRUE, "latestvalue", "isshowdiff");
        // value and resultvalue give way to latestvalue, and the diff grid stays hidden until the
        // user switches isshowdiff on, handled in propertyChanged.
        getView().setVisible(Boolean.FALSE, "value", "resultvalue", "diffentryentity");
    }

    /**
     * Loads the given ids from the named source entity and maps each id to its object, keeping the
     * first on duplicate ids; ids not found are simply absent, so callers must handle a missing
     * key.
     */
    private Map<Long, DynamicObject> queryPerSumSourceDy(List<Long> attItemIds, String entityName) {
        HRBaseServiceHelper sourceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject[] dys = sourceHelper.loadDynamicObjectArray(attItemIds.toArray());
        return Arrays.stream(dys)
                .collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(), (a, b) -> a));
    }

    //填充新增或减少的考勤项目
    private boolean fillAnotherItemEntry(Map<Long, DynamicObject> entryDyMap, DynamicObject currentDy,
                                         Set<Long> itemIds, String valueKey, String changeDescription) {
        // Appends one diff row for each id present in the map, writing the item and its value into
        // the column named by valueKey: diff_latestvalue for added items (A) and diff_lastvalue
        // for removed ones (C). Returns true if at least one row was added.
        boolean isAddEntryRow = false;
        DynamicObjectCollection diffEntry = currentDy.getDynamicObjectCollection("diffentryentity");
        for (Long itemId : itemIds) {
            DynamicObject tempDy = entryDyMap.get(itemId);
            // An id with no row in the map, such as one whose attitem was empty, is skipped rather
            // than producing an empty diff row.
            if (tempDy == null) {
                continue;
            }
            DynamicObject itemEntryDy = diffEntry.addNew();
            itemEntryDy.set("diff_attitem", tempDy.get("attitem"));
            itemEntryDy.set("diff_sumattitem", tempDy.get("attitem"));
            itemEntryDy.set(valueKey, tempDy.getString("value"));
            itemEntryDy.set("changedescription", changeDescription);
            isAddEntryRow = true;
        }
        return isAddEntryRow;
    }

    /**
     * Runs the record checks in order and reads each outcome back from opStatus and msg of the
     * single model in the list, stopping at the first blocking failure after showing its message.
     * The receiver and revoked checks are skipped when the form is opened from the detail button.
     * Discard and period failures on a confirmed record only raise a tip, and a failed final check
     * on a confirmed record passes silently.
     */
    private boolean preValidator() {
        // 数据查询
        String billSource = String.valueOf(getView().getFormShowParameter().getCustomParams().get("source"));
        AttConfirmRecordModel queryRecordModel = queryCurrentAttConfirmRecord();
        // 无record, 说明已被删除
        if (queryRecordModel == null) {
            // A missing record is treated as deleted and shown with an empty message.
            genShowDefaultPage("");
            return false;
        }
        // opStatus starts as TRUE so that a check which sets it otherwise can be detected below.
        queryRecordModel.setOpStatus(Boolean.TRUE);
        List<AttConfirmRecordModel> recordModels = Collections.singletonList(queryRecordModel);

        // 从详情按钮跳转过来, 前面的校验都不需要
        if (!"detail".equals(billSource)) {
            // 是否接收人
            AttConfirmCheckServiceImpl.getInstance().checkReceiverIsEqualToCurrentUser(recordModels);
            AttConfirmRecordModel recordModel = recordModels.get(0);
            if (!Boolean.TRUE.equals(recordModel.getOpStatus())) {
                genShowDefaultPage(recordModel.getMsg());
                return false;
            }
            // 是否已撤销
            AttConfirmCheckServiceImpl.getInstance().checkStatusIsRevoked(recordModels, false);
            recordModel = recordModels.get(0);
            if (!Boolean.TRUE.equals(recordModel.getOpStatus())) {
                genShowDefaultPage(recordModel.getMsg());
                return false;
            }
        }
        // 数据是否弃用
        AttConfirmCheckServiceImpl.getInstance().checkAttFileIsDiscard(recordModels);
        AttConfirmRecordModel recordModel = recordModels.get(0);
        if (!Boolean.TRUE.equals(recordModel.getOpStatus())) {
            // 已确认 状态下不用return false, 但需提醒用户
            if (AttConRecordStatusEnum.CONFIRM != recordModel.getStatus()) {
                genShowDefaultPage(recordModel.getMsg());
                return false;
            }
            getView().showTipNotification(recordModel.getMsg());
        }
        // 封存周期是否有效
        AttConfirmCheckServiceImpl.getInstance().checkPerAttPeriodIsValidByPeriod(recordModels, false);
        recordModel = recordModels.get(0);
        if (!Boolean.TRUE.equals(recordModel.getOpStatus())) {
            if (AttConRecordStatusEnum.CONFIRM != recordModel.getStatus()) {
                genShowDefaultPage(recordModel.getMsg());
                return false;
            }
            getView().showTipNotification(recordModel.getMsg());
        }
        // 结果归集截至日期是否已过
        AttConfirmCheckServiceImpl.getInstance().checkAccountToAfterEndDate(recordModels, false);
        recordModel = recordModels.get(0);
        // Unlike the earlier checks, a confirmed record failing this one gets no tip.
        if (!Boolean.TRUE.equals(recordModel.getOpStatus())
                && AttConRecordStatusEnum.CONFIRM != recordModel.getStatus()) {
            genShowDefaultPage(recordModel.getMsg());
            return false;
        }
        return true;
    }

    /**
     * Hides the bill content and shows the message in defaulttips; defaultflex stays visible
     * because only the success path in beforeBindData hides it.
     */
    private void genShowDefaultPage(String msg) {
        // 设置员工考勤确认单隐藏
        getView().setVisible(false, "contentflex");
        // 显示默认界面标签 提示用户无权限或已被删除
        Label label = this.getControl("defaulttips");
        label.setText(msg);
    }

    /**
     * Picks the entry source by how the form was opened and by status. From detail, SEND, GEN and
     * NOT_CONFIRM regenerate current data and any other status reads the saved bill. From
     * elsewhere only CONFIRM reads the saved bill. Afterwards each row's item is replaced from the
     * daily or period-summary source entity.
     */
    private void dataProcessing() {
        AttConfirmRecordModel recordModel = queryCurrentAttConfirmRecord();
        if (recordModel == null) {
            return;
        }
        String billSource = String.valueOf(getView().getFormShowParameter().getCustomParams().get("source"));
        if ("detail".equals(billSource)) {
            AttConRecordStatusEnum status = recordModel.getStatus();
            if (AttConRecordStatusEnum.SEND == status
                    || AttConRecordStatusEnum.GEN == status
                    || AttConRecordStatusEnum.NOT_CONFIRM == status) {
                queryLastestData();
            } else {
                queryExistsData();
            }
        } else {
            // 从待确认和待异议归档首页跳转过来并点击其他按钮, 且为对象详情已确认
            AttConRecordStatusEnum status = recordModel.getStatus();
            if (AttConRecordStatusEnum.CONFIRM == status) {
                queryExistsData();
            } else {
                queryLastestData();
            }
        }
        // 设置前端展示字段
        DynamicObjectCollection entryEntity = getModel().getEntryEntity("entryentity");
        List<Long> attItemIds = entryEntity.stream().map(entryDy -> WTCDynamicObjectUtils.getBaseDataId(entryDy,
                "attitem_id")).collect(Collectors.toList());
        // 如果考勤项目都为空说明没用新实体 还是用attitem做逻辑
        boolean allMatch = attItemIds.stream().allMatch(id -> id == 0);
        // allMatch is true for an empty list too, so an empty grid also takes this fallback, which
        // then yields an empty id list.
        if (allMatch) {
            attItemIds = entryEntity.stream().map(entryDy -> WTCDynamicObjectUtils.getBaseDataId(entryDy,
                    "attitem")).collect(Collectors.toList());
        }
        Map<Long, DynamicObject> attItemMap;
        // 判断是否按期间还是周期
        if (AttConRecordTypeEnum.BY_DATE == recordModel.getType()) {
            // BY_DATE records resolve items against wtp_dailydetsource, all other types against
            // wtp_persumsource.
            attItemMap = queryPerSumSourceDy(attItemIds, "wtp_dailydetsource");
        } else {
            attItemMap = queryPerSumSourceDy(attItemIds, "wtp_persumsource");
        }
        for (DynamicObject entryDy : entryEntity) {
            // 用数据源中的考勤项目替换, 数据源中不存在时置空
            entryDy.set("resultvalue", entryDy.get("value"));// 辅助字段,用于产生新单据时data传后端
            // When no source item was found at all, rows keep their items; otherwise a row whose
            // id is missing from the map has attitem and sumattitem cleared, for example an item
            // removed from the source entity.
            if (WTCCollections.isNotEmpty(attItemMap)) {
                long attItemId = entryDy.getLong("attitem_id");
                if (attItemId == 0L) {
                    // 如果attittem_id 为空说明未按照新实体保存,用旧的attitem
                    attItemId = WTCDynamicObjectUtils.getBaseDataId(entryDy, "attitem");
                }
                DynamicObject attItemDy = attItemMap.get(attItemId);
                if (attItemDy != null) {
                    entryDy.set("attitem", attItemDy);
                    entryDy.set("sumattitem", attItemDy);
                } else {
                    entryDy.set("attitem", null);
                    entryDy.set("sumattitem", null);
                }
            }
        }
    }

    /**
     * Loads the saved bill whose attconrecord equals the current record id and copies its record
     * reference and entry rows into the form; when no bill exists it falls back to generating the
     * data.
     */
    private void queryExistsData() {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_attconfirmbill");
        DynamicObject dy = helper.loadDynamicObject(new QFilter("attconrecord", "=", getAttConfirmRecordId()));
        if (dy != null) {
            getModel().setValue("attconrecord", dy.get("attconrecord"));
            getModel().getEntryEntity("entryentity").addAll(dy.getDynamicObjectCollection("entryentity"));
        } else {
            // 如果查不到, 说明为历史单据
            queryLastestData();
        }
    }

    /**
     * Generates bill data for the single current record and copies the first result's record
     * reference and entries; nothing is added if the record is gone or generation returns nothing.
     */
    private void queryLastestData() {
        AttConfirmRecordModel recordModel = queryCurrentAttConfirmRecord();
        if (recordModel != null) {
            List<DynamicObject> currentDy = AttConfirmHelper.getInstance().genAttConfirmBillHisData(
                    Collections.singletonList(recordModel), false);
            if (CollectionUtils.isNotEmpty(currentDy)) {
                getModel().setValue("attconrecord", currentDy.get(0).get("attconrecord"));
                getModel().getEntryEntity("entryentity").addAll(
                        currentDy.get(0).getDynamicObjectCollection("entryentity"));
            }
        }
    }

    /**
     * Hides the period panel for BY_DATE records and the start date for BY_PERIOD records.
     * Effective records get buttons by status; for any other data status the label shows that
     * status name and the action buttons are hidden, with the PC parent's OK button also hidden
     * for non-detail sources. The tip panels and label colours are set last.
     */
    private void interactiveProcessing() {
        // 参数获取
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        // 查询条件相关
        AttConfirmRecordModel currentModel = queryCurrentAttConfirmRecord();
        if (currentModel == null) {
            return;
        }
        if (AttConRecordTypeEnum.BY_DATE == currentModel.getType()) {
            getView().setVisible(false, "flexpanelap");
        } else if (AttConRecordTypeEnum.BY_PERIOD == currentModel.getType()) {
            getView().setVisible(false, "startdate");
        }
        // 按数据状态与确认状态决定按钮栏及状态标签的显示
        AttConRecordStatusEnum status = currentModel.getStatus();
        String billSource = String.valueOf(customParams.get("source"));
        if (AttConfirmDataStatusEnum.EFFECT == currentModel.getDataStatus()) {
            // 生效情况下的按钮和状态标签
            setEffectButtonAndLabel(currentModel, status, billSource);
        } else {
            Label label = this.getControl("status");
            label.setText(currentModel.getDataStatus().getName().loadKDString());
            if ("detail".equals(billSource)) {
                getView().setVisible(false, "perbuttonflex", "resultvalue");
                getView().setVisible(false, "push", "proxy", "rollback");
            } else {
                getView().setVisible(false, "detailbuttonflex", "value");
                getView().setVisible(false, "confirm");
                // 针对于PC 隐藏父页面确定按钮, 使得相应tab页的关闭按钮生效
                if (getView().getParentView() != null && "wtss_attconfirmlistpc"
                        .equals(getView().getParentView().getFormShowParameter().getFormId())) {
                    getView().getParentView().setVisible(Boolean.FALSE, "bar_ok");
                    getView().sendFormAction(getView().getParentView());
                }
            }
        }
        // Runs for every data status, after the buttons and label text are set.
        setTipsFlexAndStatusLabelStyle(currentModel, status);
    }

    // 首先根据数据状态判断其颜色以及提示, 然后生效状态下根据不同确认结果的状态进行显示
    private void setTipsFlexAndStatusLabelStyle(AttConfirmRecordModel currentModel, AttConRecordStatusEnum status) {
        // Capacity 3 matches the fc, bc and s keys filled by setStatusLabelStyle. All six tip
        // panels are hidden first so exactly one is shown; DISCARD and INVALID data status take
        // precedence over the record status. If no branch matches, the map stays empty.
        Map<String, Object> map = Maps.newHashMapWithExpectedSize(3);
        getView().setVisible(false, "pernotconfirmtipflex", "peroverduetipflex", "perrevokertipflex",
                "perconfirmtipflex", "perinvalidtipflex", "perdiscardtipflex");
        // 首先判断是否弃用 或 已失效
        if (AttConfirmDataStatusEnum.DISCARD == currentModel.getDataStatus()) {
            getView().setVisible(true, "perdiscardtipflex");
            setStatusLabelStyle(map, "#B2B2B2", "#FAFAFA");
        } else if (AttConfirmDataStatusEnum.INVALID == currentModel.getDataStatus()) {
            getView().setVisible(true, "perinvalidtipflex");
            setStatusLabelStyle(map, "#B2B2B2", "#FAFAFA");
        } else if (AttConRecordStatusEnum.CONFIRM == status) {
            getView().setVisible(true, "perconfirmtipflex");
            setStatusLabelStyle(map, "#1DB363", "#EDFFF3");
        } else if (AttConRecordStatusEnum.SEND == status
                || AttConRecordStatusEnum.GEN == status) {
            // 如果上一单据已失效且需重新确认, 修改提示语
            if (AttConfirmHelper.getInstance().checkLastRecordInvalidAndReconfirmed(currentModel)) {
                // 修改提示语
                Label labelap3 = this.getControl("labelap3");
                // When checkLastRecordInvalidAndReconfirmed returns true, both halves of the
                // pending-confirmation tip are replaced with the texts for reconfirming after an
                // invalid previous record.
                labelap3.setText(AttConfirmKDString.getLastRecordInvalidAndConfirmFrontTips());
                Label labelap21 = this.getControl("labelap21");
                labelap21.setText(AttConfirmKDString.getLastRecordInvalidAndConfirmBackTips());
            }
            getView().setVisible(true, "pernotconfirmtipflex");
            // 等待考勤确认
            setStatusLabelStyle(map, "#2068ED", "#EDF6FF");
        } else if (AttConRecordStatusEnum.NOT_CONFIRM == status) {
            getView().setVisible(true, "peroverduetipflex");
            //等待考勤确认 && 已逾期
            setStatusLabelStyle(map, "#F0262D", "#FFF0ED");
        } else if (AttConRecordStatusEnum.REVOKE == status) {
            getView().setVisible(true, "perrevokertipflex");
            setStatusLabelStyle(map, "#B2B2B2", "#FAFAFA");
        }
        // 设置标签背景样式
        getView().updateControlMetadata("status", map);
    }

    /**
     * From detail, the status name is shown and push, proxy and rollback are hidden according to
     * status: CONFIRM hides push and proxy, NOT_CONFIRM hides push, REVOKE hides all three.
     * Otherwise the detail panel and value column are hidden and only SEND keeps the confirm
     * button, labelled with the to-be-confirmed text.
     */
    private void setEffectButtonAndLabel(AttConfirmRecordModel currentModel, AttConRecordStatusEnum status,
                                         String billSource) {
        if ("detail".equals(billSource)) {
            getView().setVisible(false, "perbuttonflex", "resultvalue");
            Label label = this.getControl("status");
            label.setText(status.getName().loadKDString());
            if (AttConRecordStatusEnum.CONFIRM == status) {
                // 已确认
                getView().setVisible(false, "push", "proxy");
            } else if (AttConRecordStatusEnum.NOT_CONFIRM == status) {
                // 待确认
                getView().setVisible(false, "push");
            } else if (AttConRecordStatusEnum.REVOKE == currentModel.getStatus()) {
                // 已撤销
                getView().setVisible(false, "push", "proxy", "rollback");
            }
        } else {
            getView().setVisible(false, "detailbuttonflex", "value");
            Label label = this.getControl("status");
            if (AttConRecordStatusEnum.SEND != status) {
                getView().setVisible(false, "confirm");
                label.setText(status.getName().loadKDString());
            } else {
                label.setText(AttConfirmKDString.toBeConfirmed());
            }
            if (AttConRecordStatusEnum.NOT_CONFIRM == status) {
                // NOT_CONFIRM hides the status label itself in the non-detail layout.
                getView().setVisible(false, "status");
            }
        }
    }

    /**
     * Fills fc and bc with the two colours and s with a border map that gives all four sides the
     * same line; for example "#1DB363" yields "1px_solid_#1DB363" for r, b, t and l.
     */
    private void setStatusLabelStyle(Map<String, Object> map, String foreColorStr, String backColorStr) {
        map.put("fc", foreColorStr);
        map.put("bc", backColorStr);
        Map<String, Object> anotherBorderMap = Maps.newHashMapWithExpectedSize(4);
        String borderStyleStr = "1px_solid_" + foreColorStr;
        anotherBorderMap.put("r", borderStyleStr);
        anotherBorderMap.put("b", borderStyleStr);
        anotherBorderMap.put("t", borderStyleStr);
        anotherBorderMap.put("l", borderStyleStr);
        Map<String, Object> styleMap = Maps.newHashMapWithExpectedSize(1);
        styleMap.put("b", anotherBorderMap);
        map.put("s", styleMap);
    }

    /**
     * The page cache holds the model as JSON under the record id, so a hit returns a newly parsed
     * object and changes made to it, such as opStatus in preValidator, are not written back. The
     * database query includes records that are not effective, so discarded and invalid ones can
     * still be shown; a miss caches nothing, so a deleted record is queried again on each call.
     */
    private AttConfirmRecordModel queryCurrentAttConfirmRecord() {
        long attConfirmId = getAttConfirmRecordId();
        // 查看缓存是否存在实体类record
        IPageCache pageCache = getPageCache();
        String recordModelCache = pageCache.get(String.valueOf(attConfirmId));
        if (HRStringUtils.isNotEmpty(recordModelCache)) {
            return JSONObject.parseObject(recordModelCache, AttConfirmRecordModel.class);
        }
        // 不存在缓存则查库
        AttConfirmRecordQueryParam queryParam = new AttConfirmRecordQueryParam();
        queryParam.setIds(new HashSet<>(Collections.singleton(attConfirmId)));
        queryParam.setQueryNotEffect(true);
        List<AttConfirmRecordModel> recordModels = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(
                queryParam);
        if (CollectionUtils.isNotEmpty(recordModels)) {
            AttConfirmRecordModel recordModel = recordModels.get(0);
            // 存入缓存
            getPageCache().put(String.valueOf(attConfirmId), JSONObject.toJSONString(recordModel));
            return recordModel;
        }
        return null;
    }

    /**
     * The five listed operations are cancelled when the list page named by confirmListPageId
     * reports changed view permissions for this view; without that parameter no check is made.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 推送、回退、委托、确认、查看详情的权限控制
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "push":
            case "rollback":
            case "proxy":
            case "confirm":
            case "viewdetail":
                String parentPageId = getConfirmListPageId();
                if (WTCStringUtils.isNotEmpty(parentPageId)) {
                    IFormView tabView = getView().getView(parentPageId);
                    boolean isAuthChanged = WTCPermUtils.isViewAuthChanged(tabView, getView());
                    // 若权限变化， 取消操作
                    if (isAuthChanged) {
                        args.setCancel(true);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs only after a successful operation. push opens the modal push form, whose close is
     * handled in closedCallBack; rollback and proxy first ask the user, with the actual operation
     * done in confirmCallBack; confirm runs the confirmation service at once.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (args.getOperationResult() == null || !args.getOperationResult().isSuccess()) {
            return;
        }
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "push":
                // 跳转到推送单隐藏界面
                FormShowParameter formShowParameter = getFormShowParameter(
                        "wtam_attconpushrecordgen");
                String parentPageId = getConfirmListPageId();
                formShowParameter.setCustomParam("confirmListPageId", parentPageId);
                getView().showForm(formShowParameter);
                break;
            case "rollback":
                getView().showConfirm(AttConfirmKDString.getRollBackConfirmTips(),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener("rollback", this));
                break;
            case "proxy":
                getView().showConfirm(AttConfirmKDString.getProxyConfirmTips(),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener("proxy", this));
                break;
            case "confirm":
                // 确认操作 select, 单一数据
                AttConfirmRecordOpParam recordOpParam = new AttConfirmRecordOpParam();
                recordOpParam.setOp(AttConfirmRecordOpEnum.COMFIRM);
                recordOpParam.setAttConfirmRecordIds(Sets.newHashSet(getAttConfirmRecordId()));
                IAttConfirmOpService attConfirmService = AttConfirmServiceFactory.getInstance().getAttConfirmService(
                        AttConfirmRecordOpEnum.COMFIRM);
                attConfirmService.opAttConfirmRecord(recordOpParam);
                // The outcome is read from the model list on the parameter object after the call,
                // not from the call's return value.
                List<AttConfirmRecordModel> modelList = recordOpParam.getAttConfirmRecordModelList();
                if (CollectionUtils.isNotEmpty(modelList)) {
                    AttConfirmRecordModel recordModel = modelList.get(0);
                    Boolean opStatus = recordModel.getOpStatus();
                    if (Boolean.TRUE.equals(opStatus)) {
                        // On success the notification is shown on the parent view and sent to it;
                        // this view itself stays open.
                        IFormView parentView = getView().getParentView();
                        if (parentView != null) {
                            parentView.showSuccessNotification(AttConfirmKDString.getSuccessTips());
                            getView().sendFormAction(parentView);
                        }
                    } else {
                        String msg = recordModel.getMsg();
                        getView().showTipNotification(msg);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds a modal form for the bill's record, passing its id as a JSON array such as "[123]" in
     * selectedRowIds. The close callback uses formId as its action id, which is how closedCallBack
     * recognises wtam_attconpushrecordgen.
     */
    private FormShowParameter getFormShowParameter(String formId) {
        long confirmRecordId = WTCDynamicObjectUtils.getBaseDataId(getModel().getDataEntity(), "attconrecord");
        String confirmRecordIdStr = JSONObject.toJSONString(new HashSet<>(
                Collections.singletonList(confirmRecordId)));
        FormShowParameter gen = new FormShowParameter();
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.Modal);
        gen.setOpenStyle(openStyle);
        gen.setParentPageId(getView().getPageId());
        gen.setCustomParam("selectedRowIds", confirmRecordIdStr);
        gen.setFormId(formId);
        gen.setCloseCallBack(new CloseCallBack(this, formId));
        return gen;
    }

    /**
     * Acts only on a Yes answer, and re-checks permissions because they may have changed while the
     * prompt was open.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        if ("rollback".equals(callBackId)
                && MessageBoxResult.Yes == event.getResult()) {
            // 检查权限后再操作是否合理
            if (checkViewAuthChanged()) {
                return;
            }
            rollBackAndProxyOp(AttConfirmRecordOpEnum.ROLLBACK);
        } else if ("proxy".equals(callBackId)
                && MessageBoxResult.Yes == event.getResult()) {
            // 检查权限后再操作是否合理
            if (checkViewAuthChanged()) {
                return;
            }
            rollBackAndProxyOp(AttConfirmRecordOpEnum.PROXY);
        }
    }

    /**
     * Returns true only when a confirmation list page id is present and the permission check
     * reports a change; with no page id it always returns false.
     */
    private boolean checkViewAuthChanged() {
        String parentPageId = getConfirmListPageId();
        if (WTCStringUtils.isNotEmpty(parentPageId)) {
            if (WTCPermUtils.isViewAuthChanged(getView().getView(parentPageId), getView())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the given operation for the bill's record, hands the serialised result to the parent
     * view and closes this form; the result is returned before close so the parent receives it.
     */
    private void rollBackAndProxyOp(AttConfirmRecordOpEnum op) {
        long confirmRecordId = WTCDynamicObjectUtils.getBaseDataId(getModel().getDataEntity(), "attconrecord");
        AttConfirmRecordOpParam opParam = new AttConfirmRecordOpParam();
        opParam.setAttConfirmRecordIds(Sets.newHashSet(confirmRecordId));
        opParam.setOp(op);
        AttConfirmRecordOpResult result = AttConfirmServiceFactory.getInstance()
                .getAttConfirmService(op)
                .opAttConfirmRecord(opParam);
        getView().returnDataToParent(JSONObject.toJSONString(result));
        getView().close();
    }

    /**
     * Reacts only when the push form closes with return data: the parent is notified and this form
     * closes.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // 接收员工考勤推送记录生成单页面关闭回调
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        if (returnData == null) {
            return;
        }
        String actionId = closedCallBackEvent.getActionId();
        if ("wtam_attconpushrecordgen".equals(actionId)) {
            IFormView parentView = getView().getParentView();
            if (parentView != null) {
                parentView.showSuccessNotification(AttConfirmKDString.getSuccessTips());
                getView().sendFormAction(parentView);
            }
            getView().close();
        }
    }

    /**
     * Prefers the attConfirmBillId custom parameter and falls back to the bill's attconrecord
     * reference when the parameter is null or 0.
     */
    private long getAttConfirmRecordId() {
        Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
        Long attConfirmBillId = (Long) customParams.get("attConfirmBillId");
        if (attConfirmBillId == null || attConfirmBillId == 0L) {
            attConfirmBillId = WTCDynamicObjectUtils.getBaseDataId(getModel().getDataEntity(), "attconrecord");
        }
        return attConfirmBillId;
    }

    /**
     * Switching isshowdiff shows either the diff grid or the main grid, never both; any value
     * other than Boolean true counts as off. The change is marked as not a data edit.
     */
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        if ("isshowdiff".equals(name)) {
            ChangeData[] changeSet = args.getChangeSet();
            if (changeSet != null && changeSet.length > 0) {
                Object newValue = changeSet[0].getNewValue();
                boolean isShowDiff = ((newValue instanceof Boolean) && ((Boolean) newValue));
                getView().setVisible(isShowDiff, "diffentryentity");
                getView().setVisible(!isShowDiff, "entryentity");
            }
            getModel().setDataChanged(false);
        }
    }

    /**
     * Returns the list page id passed by the opener, or an empty string when it is absent, which
     * turns off the permission checks.
     */
    private String getConfirmListPageId() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (WTCCollections.isNotEmpty(customParams)) {
            Object o = customParams.get("confirmListPageId");
            if (null != o) {
                return (String) o;
            }
        }
        return "";
    }

}
