/*
 * Customises the business trip bill list. It swaps in its own list data provider and turns off
 * custom sums. It turns the trip-date filter into an overlap test on entry start and end dates,
 * and checks trip-date filters when a search is clicked. A barcode click opens the change history,
 * and print preview is blocked for rows that no longer exist. The list refreshes after operations
 * that change bill state, and exports are rebuilt as change chains grouped by original id with a
 * change label on each bill. State is shared across calls: dateList is filled by setFilter and
 * then reused, and exportSelectFields is set in beforeQueryOfExport and read by afterQueryOfExport
 * and checkTripBillUpgrade, so the export hooks must run in that order.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import com.alibaba.fastjson.JSON;

import java.math.RoundingMode;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.CompareTypeEnum;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.AfterQueryOfExportEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeQueryOfExportEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtam.business.busitrip.BusiTripBillKDStringHelper;
import kd.wtc.wtam.business.busitrip.TripBillOriginalUpgradeHelper;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.enums.WTCBillChangeEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCBillViewUtils;

/**
 * @description:出差单
 */
public class BusiTripBillList extends HRDataBaseList {
    private static final Log LOG = LogFactory.getLog(BusiTripBillList.class);
    private static final String KEY_BTDATE = "btdate";
    private HRBaseServiceHelper serviceHelper;
    /**
     * Holds the trip-date bounds taken from the btdate filter. It is only filled while empty, so
     * later setFilter calls on the same plugin instance reuse the first pair instead of reading
     * new filter values.
     */
    private final List<Date> dateList = new ArrayList<>(2);
    /**
     * Compare types accepted for btdate in a scheme filter; any other type makes
     * filterContainerSearchClick throw.
     */
    private final Set<CompareTypeEnum> compareTypeEnums = Sets.newHashSet(
            CompareTypeEnum.TODAY, CompareTypeEnum.YESTERDAY, CompareTypeEnum.THISWEEK,
            CompareTypeEnum.LASTWEEK, CompareTypeEnum.THISMONTH, CompareTypeEnum.LASTMONTH,
            CompareTypeEnum.LASTONEMONTH, CompareTypeEnum.LASTTHREEMONTH, CompareTypeEnum.THISQUARTER,
            CompareTypeEnum.LASTQUARTER, CompareTypeEnum.THISYEAR, CompareTypeEnum.LASTYEAR, CompareTypeEnum.TOMORROW,
            CompareTypeEnum.NEXTWEEK, CompareTypeEnum.NEXTMONTH, CompareTypeEnum.FUTUREONEMONTH,
            CompareTypeEnum.FUTURETHREEMONTH, CompareTypeEnum.NEXTYEAR, CompareTypeEnum.NEXTQUARTER,
            CompareTypeEnum.BETWEEN);
    /**
     * The export field list after beforeQueryOfExport adds its extra fields; it is reused to
     * requery bills and to repair original ids.
     */
    private String exportSelectFields;

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Replaces the provider set up by super with a BusTripListProvider for every query of this
        // list.
        args.setListDataProvider(new BusTripListProvider());
    }

    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        super.setEnableCustomSum(args);
        // Forces custom sums off after super has run, whatever super set.
        args.setEnableCustomSum(false);
    }

    public BusiTripBillList() {
        // Bound to the change entity, so barcode clicks and getIdList read change records and not
        // the list's own entity.
        serviceHelper = new HRBaseServiceHelper("wtam_busibillchange");
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The cast assumes that list hyperlink events always carry a BillListHyperLinkClickEvent.
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
        String fieldName = clickEvent.getFieldName();
        if (fieldName.equals("barcode")) {
            Object primaryKeyValue = clickEvent.getCurrentRow().getPrimaryKeyValue();
            DynamicObject currentRow = serviceHelper.queryOne(primaryKeyValue);
            // Cancels the default link action so that only the history list below opens.
            args.setCancel(true);

            // The list starts with the clicked record's own id, and getIdList then appends its
            // ancestors, so the history list shows the whole chain.
            Long parentId = currentRow.getLong("parent");
            List<Long> list = new ArrayList<>();
            list.add((Long)currentRow.getPkValue());
            // 通过递归获取所有的关联id集合
            this.getIdList(list, parentId);
            // 列表形式打开单据
            ListShowParameter lsp = new ListShowParameter();
            ListFilterParameter fParameter = new ListFilterParameter();
            QFilter filter = new QFilter("id","in",list);
            fParameter.setFilter(filter);
            lsp.setListFilterParameter(fParameter);

            lsp.getOpenStyle().setShowType(ShowType.Modal);
            // 根据申请类型弹出数据
            String formId;
            // 普通申请
            if (BillApplyTypeEnum.SELF.getCode().equals(currentRow.getString("applytyperadio"))) {
                // Self-apply records open in the self-service change form; every other apply type
                // opens in the assisted change form.
                formId = "wtam_busiselfbillchange";
                // 协助申请
            } else {
                formId = "wtam_busibillchange";
                // 从自助出差单列表查看变更历史时，也需要支持查看
                ListView listView = (ListView)getView();
                if (HRStringUtils.equals("wtam_busitripselfbill", listView.getBillFormId())){
                    lsp.setCustomParam("wtcbill_hasright","1");
                }
            }
            lsp.setBillFormId(formId);
            OpenStyle openStyle = lsp.getOpenStyle();
            StyleCss styleCss = new StyleCss();
            styleCss.setWidth("1050px");
            styleCss.setHeight("400px");
            openStyle.setInlineStyleCss(styleCss);
            // Opens the history list with rights granted, so it shows even when the user has no
            // list permission on the change form.
            lsp.setHasRight(true);
            lsp.setCaption(ResManager.loadKDString("{0}变更历史", "BusiTripBillList_13",
                    "wtc-wtam-formplugin", new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()}));
            // Opens the modal history list; its caption is built from the trip bill type name.
            getView().showForm(lsp);
        }

    }

    /**
     * Walks up the parent links: it appends parentId and recurses while the loaded record has
     * ischange true. Example: clicked C with parent B, where B has ischange true and parent A, and
     * A has ischange false: the list becomes [C, B, A] and recursion stops at A.
     */
    private void getIdList(List<Long> list, Long parentId) {
        // Each recursion level runs one query against the change entity.
        DynamicObject parentDynamicObject = serviceHelper.loadDynamicObject(new QFilter("id", "=", parentId));
        boolean isChange = parentDynamicObject.getBoolean("ischange");
        list.add(parentId);
        if (isChange) {
            Long id = parentDynamicObject.getLong("parent");
            this.getIdList(list, id);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if (source instanceof FormOperate) {
            FormOperate formOperate = (FormOperate)args.getSource();
            String operateKey = formOperate.getOperateKey();
            // Only print preview is checked; every other operation passes through untouched.
            if ("printpreview".equals(operateKey)) {
                // 选中的数据已不存在时，给出错误信息并取消操作
                ListView view = (ListView)this.getView();
                ListSelectedRowCollection selectedRows = view.getSelectedRows();
                String errorMsg = ResManager.loadKDString("数据已不存在，请刷新页面。",
                        "BusiTripBillList_02", "wtc-wtam-formplugin", new Object[0]);
                // With several rows, the bill-number message is used and {0} is filled per missing
                // row. With one row, the generic message is used, and MessageFormat leaves it
                // unchanged because it has no placeholder.
                if (selectedRows.size() > 1) {
                    errorMsg = ResManager.loadKDString("单据编号：{0}已不存在，请刷新页面。",
                            "BusiTripBillList_01", "wtc-wtam-formplugin", new Object[0]);
                }
                // On duplicate primary keys the merge keeps the later bill number, so each key is
                // checked once.
                Map<Object, String> pkIdBillNoMap = selectedRows.stream()
                        .collect(Collectors.toMap(ListSelectedRow::getPrimaryKeyValue, ListSelectedRow::getBillNo, (o1, o2) -> o2));
                Set<Object> pkIds = pkIdBillNoMap.keySet();
                HRBaseServiceHelper serviceHelper = HRBaseServiceHelper.create(view.getEntityTypeId());
                // Only ids are read, which is enough to tell which selected rows still exist in
                // the database.
                DynamicObject[] billDys = serviceHelper.queryOriginalArray("id",
                        new QFilter("id", "in", pkIds).toArray());
                List<Object> dbPkIds = Arrays.stream(billDys).map(item -> item.get("id")).collect(Collectors.toList());
                for(Map.Entry<Object, String> entry : pkIdBillNoMap.entrySet()){
                    if(!dbPkIds.contains(entry.getKey())) {
                        view.showErrorNotification(MessageFormat.format(errorMsg, entry.getValue()));
                        // Each missing row raises its own notification, and one missing row is
                        // enough to cancel the whole preview.
                        args.setCancel(true);
                    }
                }
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Runs for any child form that closes. It refreshes the list and drops the selection so
        // stale rows cannot stay selected.
        BillList billlistap = getView().getControl("billlistap");
        if (billlistap != null) {
            billlistap.refresh();
            billlistap.clearSelection();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs){
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A null result counts as failure, so the list is not refreshed.
        boolean success = false;
        if (operationResult != null) {
            success = operationResult.isSuccess();
        }
        switch (operateKey) {
            case "save":
            case "submit":
            case "submiteffect":
            case "discard":
            case "unsubmit":
            case "wfauditing":
            case "wfauditnotpass":
            case "wfrejecttosubmit":
                // The list is refreshed only for these state-changing operations, and only when
                // they succeed.
                if (success){
                    // 列表页面刷新
                    refreshListPage();
                }
                break;
            default:
                break;
        }
    }

    private void refreshListPage() {
        BillList billlistap = getView().getControl("billlistap");
        if (billlistap != null) {
            billlistap.refresh();
        }
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        // Runs super first so that the platform's filters exist before the btdate filters are
        // rewritten.
        super.setFilter(event);
        // 过滤掉历史的单据
        event.addCustomQFilter(new QFilter("isnewbill", "=", Boolean.TRUE));
        // 出差日期设置自定义过滤条件
        setBtDateQFilter(event);
    }

    /**
     * 设置出差日期字段的自定义过滤条件
     * <p>按分录的开始、结束日期判断是否与筛选区间有交集</p>
     *
     * @param event
     */
    private void setBtDateQFilter(SetFilterEvent event) {
        // Nested filters are flattened into one set with the top-level ones, so a btdate filter is
        // found whether it sits at the top or inside a nest.
        List<QFilter> qFilters = event.getQFilters();
        LOG.info("BusiTripBillList.setFilter,qFilters:{}", qFilters);
        // 嵌套的方式查询和非嵌套的方式查询，都进行处理
        Set<QFilter> filters = event.getQFilters().stream()
                .map(filter -> filter.getNests(true).stream()
                        .map(QFilter.QFilterNest::getFilter)
                        .collect(Collectors.toList()))
                .flatMap(Collection::stream)
                .collect(Collectors.toSet());
        filters.addAll(qFilters);
        // 取出出差日期条件的值，并将原条件替换为恒成立的条件
        if (dateList.isEmpty()) {
            // Extraction runs only while dateList is empty; later calls skip it and reuse the
            // stored dates.
            for (QFilter qFilter : filters) {
                if (StringUtils.equals(KEY_BTDATE, qFilter.getProperty())) {
                    Object value = qFilter.getValue();
                    String cp = "=";
                    // Each btdate filter with a Date value adds one date, so a range split into a
                    // top filter and a nested filter yields both bounds.
                    if (value instanceof Date) {
                        dateList.add((Date)qFilter.getValue());
                    } else if (value instanceof QEmptyValue) {
                        // An empty-value filter adds the max end date twice and switches the
                        // compare to "!=". The placeholder condition becomes 1 != 1, and the
                        // overlap filter uses the max end date for both bounds.
                        dateList.add(WTCDateUtils.getMaxEndDate());
                        dateList.add(WTCDateUtils.getMaxEndDate());
                        cp = "!=";
                    }
                    // Rewrites the filter in place so that it no longer touches btdate; with "="
                    // it becomes 1 = 1, which always holds.
                    qFilter.__setProperty("1");
                    qFilter.__setCP(cp);
                    qFilter.__setValue(1);
                }
            }
        }
        // Fewer than two dates, such as a single bound, adds no overlap filter. Sorting makes the
        // earlier date the start, and only the first two dates are used.
        if (dateList.size() >= 2) {
            Collections.sort(dateList);
            // Example: dates day 20 and day 5 sort to start day 5 and end day 20. An entry from
            // day 18 to day 25 matches because 18 < 20 and 25 >= 5, while an entry from day 20 to
            // day 22 fails because 20 < 20 is false.
            Date startDate = dateList.get(0);
            Date endDate = dateList.get(1);
            // （分录.开始<筛选条件.结束）and（分录.结束>=筛选条件.开始）
            QFilter dateFilter = new QFilter("entryentity.startdate", "<",
                    endDate).and("entryentity.enddate", ">=", startDate);
            // The custom filter list can be null at this point, so it is created before the date
            // filter is added.
            if (event.getCustomQFilters() == null) {
                event.setCustomQFilters(new ArrayList<>(1));
            }
            event.getCustomQFilters().add(dateFilter);
        }
    }

    /**
     * 单表过滤条件限制：
     * 1.普通筛选：出差日期不能超过系统参数设置的范围
     * 2.方案筛选：出差日期只能限制于几个时间范围内的其中一个时间范围
     *
     * @param args 查询过滤条件
     */
    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getFilterValues();
        List<Map<String, List<Object>>> schemeFilters = filterValues.get("schemefilter");
        // A missing or empty scheme filter list skips straight to the common filter check.
        if (schemeFilters != null && !schemeFilters.isEmpty()) {
            for (Map<String, List<Object>> schemeFilter : schemeFilters) {
                List<Object> fieldName = schemeFilter.get("FieldName");
                List<Object> compares = schemeFilter.get("Compare");
                // Malformed scheme entries are logged and skipped, so they never block the search.
                if (fieldName == null || fieldName.isEmpty() || compares == null || compares.isEmpty()) {
                    LOG.warn("获取的方案查询条件异常, schemeFilters:{}", JSON.toJSONString(schemeFilters));
                    continue;
                }
                // 1.限制了出差日期的方案筛选
                boolean exitBtDate = false;
                // Any FieldName equal to btdate marks the scheme as a trip-date scheme.
                for (Object obj : fieldName) {
                    if (obj instanceof String && HRStringUtils.equals(KEY_BTDATE, (String)obj)) {
                        exitBtDate = true;
                    }
                }
                if (exitBtDate) {
                    // 2.限制出差日期筛选的比较方式只能从支持的比较类型中选择
                    String compare = (String)compares.get(0);
                    // Only the first compare of the entry is checked against the allowed set.
                    CompareTypeEnum compareTypeEnum = CompareTypeEnum.createCompareTypeEnum(compare);
                    if (!compareTypeEnums.contains(compareTypeEnum)) {
                        String errMsg = ResManager.loadKDString("{0}日期字段"
                                        + "仅支持今天、昨天、本周、上周、本月、上月、过去一个月、过去三个月、本季度、上季度、今年、去年、明天、下周、下个月、未来一个月、"
                                        + "未来三个月、下季度、明年、从...到...的条件查询。",
                                "BusiTripBillList_4", "wtc-wtam-formplugin",
                                new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()});
                        // Throwing aborts the search and shows the message to the user.
                        throw new KDBizException(errMsg);
                    }
                }
            }
        }

        // 限制出差日期筛选只能跟系统参数的筛选范围一致，不允许超过系统参数设置的范围
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        if (currentCommonFilter != null && currentCommonFilter.get("FieldName") != null) {
            for (Object fieldName : currentCommonFilter.get("FieldName")) {
                if (KEY_BTDATE.equals(fieldName)) {
                    // Called once for each btdate occurrence in the common filter's FieldName
                    // list.
                    handleBTDateFilter(args, currentCommonFilter);
                }
            }
        }
    }

    /**
     * Takes the start date from the first btdate QFilter and the end date from the last of its
     * nested filters. When the common filter carries more than one value, it checks the range
     * against the trip system-parameter range; on failure it shows a tip and rewrites the filter
     * values.
     */
    private void handleBTDateFilter(final FilterContainerSearchClickArgs args,
                                    Map<String, List<Object>> currentCommonFilter) {
        Date startDate = null;
        Date endDate = null;
        // Reads the filter result that the platform built for this search, not the raw common
        // filter values.
        List<QFilter> qFilters = args.getFilterModel().getFilterObject().getFilterResult().getQFilters();
        for (QFilter qFilter : qFilters) {
            if (!StringUtils.equals(KEY_BTDATE, qFilter.getProperty())) {
                continue;
            }
            // The cast assumes that the btdate filter value is a Date.
            startDate = (Date)qFilter.getValue();
            // With several nested filters the last one wins as the end date; with no nests the end
            // date stays null.
            for (QFilter.QFilterNest nest : qFilter.getNests(true)) {
                endDate = (Date)nest.getFilter().getValue();
            }
            break;
        }
        List<Object> values = currentCommonFilter.get("Value");
        // The range is checked only when the common filter has more than one value.
        if (values != null && values.size() > 1) {
            BillSystemParamRange range = SystemParamQueryUtil
                    .getBillSystemParamRange(BillSystemParamConfigEnum.BUSITRIP);
            Tuple<Boolean, String> result = WTCBillViewUtils.dateCheckSuccess(range, startDate, endDate);
            if (!result.getKey()) {
                getView().showTipNotification(result.getValue());
                // The values are rewritten in place, so the changed filter is what the search goes
                // on to use.
                values.clear();
                // The value list is left holding the single entry "63".
                values.add("63");
            }
        }
    }


    @Override
    public void beforeQueryOfExport(BeforeQueryOfExportEvent ee) {
        super.beforeQueryOfExport(ee);

        String selectFields = ee.getSelectFields();
        // Adds the reason text, the change-chain fields and the entry date fields that
        // afterQueryOfExport and setEntryStartEndDate read.
        String fields = String.join(",", selectFields, "tripresontex","originalid","ischange","parent",
                "entryentity.startdate","entryentity.startmethod","entryentity.enddate","entryentity.endmethod", "entryentity.triptime");
        ee.setSelectFields(fields);
        // Stored so that afterQueryOfExport can requery with the same field list.
        exportSelectFields = ee.getSelectFields();
    }

    @Override
    public void afterQueryOfExport(AfterQueryOfExportEvent ee) {
        super.afterQueryOfExport(ee);
        DynamicObject[] dataArr = ee.getQueryValues();
        // 修复原始单据编号并按变更记录导出
        if (dataArr != null && dataArr.length > 0){
            // Repairs missing original ids first; otherwise those bills would group under id 0.
            checkTripBillUpgrade(dataArr);

            // 查询同一原始单下的单据，按叶子单据过滤后导出，并设置变更次数、使用自定义排序
            Map<Long, Long> leafBillIdMap = new LinkedHashMap<>(dataArr.length);
            // LinkedHashMap keeps the exported order, mapping each bill id to its original id; a
            // duplicate bill id keeps one entry.
            Arrays.stream(dataArr).forEach(dy -> leafBillIdMap.put(dy.getLong("id"), dy.getLong("originalid")));
            // Requeries every bill that shares any of those original ids, newest id first.
            DynamicObject[] resultDys = HRBaseServiceHelper.create("wtam_busitripbill").query(exportSelectFields,
                    new QFilter("originalid", "in", leafBillIdMap.values()).toArray(), "id desc");
            List<DynamicObject> result = new ArrayList<>(resultDys.length);

            // Groups the requeried bills by original id so that each exported bill can find its
            // chain.
            Map<Long, List<DynamicObject>> dyMapByOriginalId = Arrays.stream(resultDys)
                    .collect(Collectors.groupingBy(dy -> dy.getLong("originalid")));
            leafBillIdMap.forEach((leafId, originalId) -> {
                List<DynamicObject> dys = dyMapByOriginalId.get(originalId);
                if (WTCCollections.isNotEmpty(dys)) {
                    if (dys.size() > 1) {
                        // When a group holds more than one bill, leafFilter trims it with respect
                        // to the exported bill's id.
                        dys = BillCommonService.getInstance().leafFilter(leafId, dys, WTCBillChangeEnum.BUSTRIP);
                    }
                    // Labels count down along the list. Example: three bills get "第2次变更", "第1次变更"
                    // and "原单", in the order the list holds them.
                    int changeNum = dys.size() - 1;
                    for (DynamicObject dy : dys) {
                        if (dy.containsProperty("changenum")) {
                            String changeNumStr;
                            // The post-decrement uses the current number and then lowers it for
                            // the next bill.
                            if (changeNum > 0) {
                                changeNumStr = ResManager.loadKDString("第{0}次变更", "BusiTripBillList_2",
                                        "wtc-wtam-formplugin", new Object[]{changeNum--});
                            } else {
                                changeNumStr = ResManager.loadKDString("原单", "BusiTripBillList_3",
                                        "wtc-wtam-formplugin");
                            }
                            // The label is written only when the export includes the changenum
                            // property.
                            dy.set("changenum", changeNumStr);
                        }
                    }
                    result.addAll(dys);
                }
            });

            // 自定义数据顺序
            ee.setCustomOrder(true);
            // Replaces the exported rows with the rebuilt chains; custom order keeps this order
            // instead of re-sorting.
            ee.setQueryValues(result.toArray(new DynamicObject[result.size()]));
        }

        // 出差事由导出
        for (DynamicObject dy : ee.getQueryValues()) {
            // Runs over the final export rows: the rebuilt chains, or the original rows when the
            // query returned none.
            DynamicObjectCollection coll = dy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : coll) {
                // 设置出差事由文本
                if(entry.containsProperty("tripreason")){
                    // The tripreason column is filled from the reason text field added in
                    // beforeQueryOfExport.
                    entry.set("tripreason", entry.getString("tripresontex"));
                }
                // 按开始、结束方式设置分录开始时间、结束时间的字符串格式
                this.setEntryStartEndDate(entry);
            }
        }
    }

    /**
     * Fills startdatestr and enddatestr based on the start and end methods, and fills triptimestr
     * from triptime.
     */
    private void setEntryStartEndDate(DynamicObject entry) {
        // New formatters are built on each call, since SimpleDateFormat keeps internal state.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        String endMethod = entry.getString("endmethod");
        String startMethod = entry.getString("startmethod");
        // When either date is missing, the string fields are left as they are.
        if (entry.get("startdate") != null && entry.get("enddate") != null) {
            String startDataStr = " ";
            String endDataStr = " ";
            // 1、分录开始时间、结束时间都是1/2天,
            if ((HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) || HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) &&
                    (HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) || HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value))) {
                // Each side gets its own half-day suffix. Example: a HALF_UP start and a HALF_DOWN
                // end give the start date plus dayUp text and the end date plus dayDown text.
                String endMethodStr = HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) ?
                        BusiTripBillKDStringHelper.dayUp() : BusiTripBillKDStringHelper.dayDown();
                String startMethodStr = HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) ?
                        BusiTripBillKDStringHelper.dayUp() : BusiTripBillKDStringHelper.dayDown();
                startDataStr = simpleDateFormat.format(entry.get("startdate")) + startMethodStr;
                endDataStr = simpleDateFormat.format(entry.get("enddate")) + endMethodStr;
                // 2.按天
            } else if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.DAY.value) &&
                    HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
                // Whole-day entries show dates only.
                startDataStr = simpleDateFormat.format(entry.get("startdate"));
                endDataStr = simpleDateFormat.format(entry.get("enddate"));
                // 3.自定义时间
            } else if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value) &&
                    HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
                // Custom entries keep hours and minutes.
                startDataStr = dateTimeFormat.format(entry.get("startdate"));
                endDataStr = dateTimeFormat.format(entry.get("enddate"));
                // 4.其他都是yyyy-MM-dd的时间格式
            } else {
                // Mixed methods, such as a half-day start with a whole-day end, fall back to dates
                // only.
                startDataStr = simpleDateFormat.format(entry.get("startdate"));
                endDataStr = simpleDateFormat.format(entry.get("enddate"));
            }
            // Both strings are written together, so an export row never has just one of them
            // filled.
            entry.set("startdatestr", startDataStr);
            entry.set("enddatestr", endDataStr);
        }
        if (entry.containsProperty("triptime")) {
            // Rounds to two places with HALF_UP. Example: 1.005 becomes "1.01" and 2.5 becomes
            // "2.50".
            entry.set("triptimestr", entry.getBigDecimal("triptime").setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
    }

    /**
     * 出差单缺失原始单据编号字段数据时，进行数据修复。
     * @param dataArr：导出的出差单DO对象
     */
    private void checkTripBillUpgrade(DynamicObject[] dataArr) {
        // 查询缺失原始单据编号数据的出差单DO数组
        List<DynamicObject> notHaveOriginalBills = Arrays.stream(dataArr).filter(dy -> dy.getLong("originalid") == 0).collect(Collectors.toList());
        // Only bills whose originalid equals 0 are sent for repair, and the helper is called only
        // when there is at least one such bill.
        if(notHaveOriginalBills.size() > 0) {
            TripBillOriginalUpgradeHelper.getInstance().upgradeOriginalId(notHaveOriginalBills, exportSelectFields);
        }
    }

}
