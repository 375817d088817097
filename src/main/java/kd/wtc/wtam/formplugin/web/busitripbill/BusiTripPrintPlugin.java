/*
 * Prints business trip bills and their change history. A static block reads the entity metadata of
 * wtam_busibillchange once and builds lookup maps of bill status names and unit names.
 * beforeLoadData chooses the workflow form ID from the bill's change flag and apply type, and it
 * adds the startdatestr and enddatestr fields to entry data sources. afterLoadData then reads
 * those fields to overwrite the printed dates and merges position and job into one header text.
 * loadCustomData fills the billchangehis data source with one row per entry line of every bill in
 * the change chain.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;

/**
 * 因公出差申请单打印模板插件
 */
public class BusiTripPrintPlugin extends AbstractPrintPlugin {

    /**
     * Shared by all instances and bound to wtam_busibillchange, so every loadById call, both for
     * workflow form switching and for walking the change chain, reads that entity.
     */
    private static HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtam_busibillchange");

    /**
     * Maps status key to status name; both maps are filled once when the class loads, so their
     * localized names are fixed from then on for every print.
     */
    private static final Map<String, String> BILLSTATUSNAMEMAP = new HashMap<>(16);

    private static final Map<String, String> UNITNAMEMAP = new HashMap<>(16);

    /**
     * The position field is overwritten with the combined position/job text, while the job field
     * is left as loaded.
     */
    private static final String POSITION_NAME ="attfile.position.name";

    private static final String JOB_NAME = "attfile.job.name";

    static {
        // The casts require billstatus to be a BillStatusProp and entryentity.unit to be a
        // ComboProp; otherwise class initialization fails and the plugin cannot load.
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("wtam_busibillchange");
        DataEntityPropertyCollection properties = dataEntityType.getProperties();
        // 单据状态
        BillStatusProp billStatusProp = (BillStatusProp) properties.get("billstatus");
        List<BillStatusProp.StatusItemPro> statusItems = billStatusProp.getStatusItems();
        for (BillStatusProp.StatusItemPro statusItemPro : statusItems) {
            // If two status items share a key, the later one's name wins.
            BILLSTATUSNAMEMAP.put(statusItemPro.getStatusKey(), statusItemPro.getStatusName().getLocaleValue());
        }

        // 计量单位
        EntryProp entryProp = (EntryProp) properties.get("entryentity");
        DataEntityPropertyCollection entryProperties = entryProp.getItemType().getProperties();
        // Unit names come from the entry-level combo property because triptime units are stored
        // per entry line.
        ComboProp property = (ComboProp) entryProperties.get("unit");
        List<ValueMapItem> comboItems = property.getComboItems();
        for (ValueMapItem valueMapItem : comboItems) {
            UNITNAMEMAP.put(valueMapItem.getValue(), valueMapItem.getName().getLocaleValue());
        }
    }

    @Override
    public void beforeLoadData(BeforeLoadDataEvent evt) {
        super.beforeLoadData(evt);
        // 审批中心的，改一下formId
        PrtDataSource dataSource = evt.getDataSource();
        if (dataSource instanceof WorkflowDataSource) {
            WorkflowDataSource workflowDataSource = (WorkflowDataSource) dataSource;
            String businessKey = workflowDataSource.getBusinessKey();
            // An empty key or "0" means there is no saved bill to inspect, so the form ID stays as
            // the workflow set it.
            if (HRStringUtils.isEmpty(businessKey) || "0".equals(businessKey)) {
                return;
            }
            // A key that is not numeric throws NumberFormatException here.
            long pkId = Long.parseLong(businessKey);
            DynamicObject dynamicObject = this.loadById(pkId);
            boolean isChange = dynamicObject.getBoolean("ischange");
            String applyType = dynamicObject.getString("applytyperadio");
            // Form ID rules: change with SELF goes to wtam_busiselfbillchange; change with any
            // other type goes to wtam_busibillchange; non-change with SELF goes to
            // wtam_busitripselfbill; non-change with any other type keeps the current ID.
            if (isChange) {
                if (BillApplyTypeEnum.SELF.getCode().equals(applyType)) {
                    workflowDataSource.setFormId("wtam_busiselfbillchange");
                } else {
                    workflowDataSource.setFormId("wtam_busibillchange");
                }
            } else {
                if (BillApplyTypeEnum.SELF.getCode().equals(applyType)) {
                    workflowDataSource.setFormId("wtam_busitripselfbill");
                }
            }
        } else if (dataSource instanceof MainDataSource) {
            MainDataSource mainDataSource = (MainDataSource) dataSource;
            List<PrtDataSource> prtDataSourceList = mainDataSource.getChildrenDs();
            for (PrtDataSource prtDataSource : prtDataSourceList) {
                String dsName = prtDataSource.getDsName();
                // These string date fields are requested here so that resetPositionJob can later
                // copy them over startdate and enddate; the contains checks keep a template that
                // already selects them from getting them twice.
                if (dsName.contains("entryentity")) {
                    List<String> queryField = prtDataSource.getQueryField();
                    if (!queryField.contains("startdatestr")) {
                        prtDataSource.addField("startdatestr");
                    }
                    if (!queryField.contains("enddatestr")) {
                        prtDataSource.addField("enddatestr");
                    }
                }
            }
        }
    }

    @Override
    public void afterLoadData(AfterLoadDataEvent evt) {
        super.afterLoadData(evt);
        // 主数据源的，进行一下重置
        PrtDataSource dataSource = evt.getDataSource();
        if (dataSource instanceof MainDataSource) {
            List<DataRowSet> dataRowSets = evt.getDataRowSets();
            for (DataRowSet dataRowSet : dataRowSets) {
                // Each main row set gets the header merge and the entry date substitution.
                this.resetPositionJob(dataRowSet);
            }
        }
    }

    @Override
    public void loadCustomData(CustomDataLoadEvent evt) {
        super.loadCustomData(evt);
        String dsName = evt.getDataSource().getDsName();
        // Only the billchangehis custom source is filled here; other custom sources keep whatever
        // the base class loaded.
        if ("billchangehis".equals(dsName)) {
            DataRowSet mainDataRow = evt.getDataSource().getMainDataRow();
            // The field value is read as a String, and Boolean.parseBoolean returns true only for
            // "true" in any case, so a null or other value counts as an original bill and no
            // history rows are added.
            boolean isChange = Boolean.parseBoolean((String) mainDataRow.getField("ischange").getValue());
            if (isChange) {
                long pkId = (long) evt.getDataSource().getPkId();
                List<DataRowSet> customDataRows = evt.getCustomDataRows();
                this.loadBillChangeList(pkId, customDataRows);
            }
        }

    }

    /**
     * 头部的岗位和职位的重置，如果都填了，就用/分隔，
     * 其中任意一个没有不显示/
     * @param mainDataRow
     */
    private void resetPositionJob(DataRowSet mainDataRow) {
        String format;
        Field<String> positionField = mainDataRow.getField(POSITION_NAME);
        String position = positionField.getValue();
        Field<String> jobField = mainDataRow.getField(JOB_NAME);
        String job = jobField.getValue();
        // Example: position "Engineer" and job "Lead" give "Engineer/Lead"; with only job "Lead"
        // the result is "Lead"; with neither, the job value (empty or null) is written.
        if (HRStringUtils.isNotEmpty(position) && HRStringUtils.isNotEmpty(job)) {
            format = position + "/" + job;
        } else {
            format = HRStringUtils.isNotEmpty(position) ? position : job;
        }
        mainDataRow.put(POSITION_NAME, new TextField(format));

        Field entryentity = mainDataRow.getField("entryentity");
        // A row without an entry field has no dates to swap, so the method stops once the header
        // is updated.
        if (entryentity instanceof NullField) {
            return;
        }
        List<DataRowSet> dataRowSets = (List<DataRowSet>) entryentity.getValue();
        if (CollectionUtils.isNotEmpty(dataRowSets)) {
            for (DataRowSet dataRowSet : dataRowSets) {
                Field startDate = dataRowSet.getField("startdatestr");
                // The printed start and end dates come from the string fields whenever they were
                // loaded; if not, the original date fields stay.
                if (!(startDate instanceof NullField)) {
                    dataRowSet.put("startdate", startDate);
                }
                Field endDate = dataRowSet.getField("enddatestr");
                if (!(endDate instanceof NullField)) {
                    dataRowSet.put("enddate", endDate);
                }
            }
        }
    }


    /**
     * 加载变更单列表数据，先从最新的开始找
     *
     * @param pkId           wtam_busibillchange表的id
     * @param customDataRows 行数据
     */
    public void loadBillChangeList(long pkId, List<DataRowSet> customDataRows) {
        List<DynamicObject> tripChangeList = new ArrayList<>(16);
        // 递归获取因公出差原始单和变更单数据
        this.getTripChangeList(tripChangeList, pkId);
        String changeDesc = ResManager.loadKDString("第%s次变更", "BusiTripListChangeProvider_0", "wtc-wtam-formplugin");
        String originalDesc = ResManager.loadKDString("原单信息", "BusiTripListChangeProvider_1", "wtc-wtam-formplugin");



        // The counter runs backwards because the list is newest first. Example: a chain of three
        // bills is labelled change 2, then change 1, then the original info.
        int index = tripChangeList.size() - 1;
        for (DynamicObject tripBill : tripChangeList) {
            String changeInfoDesc;
            if (index == 0) {
                changeInfoDesc = originalDesc;
            } else {
                // Locale.ROOT fixes how the change number is formatted, whatever the user locale.
                changeInfoDesc = String.format(Locale.ROOT, changeDesc, index);
            }
            // A status key missing from the static map gives a null name, which is written as a
            // TextField holding null.
            String billStatusName = BILLSTATUSNAMEMAP.get(tripBill.getString("billstatus"));
            String billNo = tripBill.getString("billno");
            DynamicObjectCollection entryentity = tripBill.getDynamicObjectCollection("entryentity");
            // Each entry line becomes one output row that repeats the bill's label, status and
            // number; a bill with no entry lines adds no rows but still uses up its label number.
            for (DynamicObject tripBillDetail : entryentity) {
                DataRowSet dataRowSet = new DataRowSet();
                dataRowSet.put("changeinfo", new TextField(changeInfoDesc));
                dataRowSet.put("billstatus", new TextField(billStatusName));
                dataRowSet.put("billno", new TextField(billNo));
                String startDate = tripBillDetail.getString("startdatestr");
                dataRowSet.put("startdate", new TextField(startDate));
                String endDate = tripBillDetail.getString("enddatestr");
                dataRowSet.put("enddate", new TextField(endDate));
                // 保留2位小数
                BigDecimal tripTime = tripBillDetail.getBigDecimal("triptime");
                // Rounded half-up to two places, so 1.005 prints as "1.01" and 2 prints as "2.00";
                // toPlainString keeps exponent notation out of the text.
                String tripTimeStr = tripTime.setScale(2, RoundingMode.HALF_UP).toPlainString();
                dataRowSet.put("triptime", new TextField(tripTimeStr));
                String unit = UNITNAMEMAP.get(tripBillDetail.getString("unit"));
                dataRowSet.put("unit", new TextField(unit));
                customDataRows.add(dataRowSet);
            }
            // Decremented once per bill, not per entry line, so every line of a bill shares one
            // label.
            index--;
        }
    }

    /**
     * 递归获取因公出差原始单和变更单数据
     *
     * @param tripChangeList 因公出差原始单和变更单数据集
     * @param pkId           wtam_busibillchange表的id
     */
    private void getTripChangeList(List<DynamicObject> tripChangeList, long pkId) {
        // Adds the current bill before recursing, which gives newest-first order; recursion ends
        // at the first bill whose ischange is false.
        DynamicObject parentDynamicObject = this.loadById(pkId);
        tripChangeList.add(parentDynamicObject);
        boolean isChange = parentDynamicObject.getBoolean("ischange");
        if (isChange) {
            Long id = parentDynamicObject.getLong("parent");
            this.getTripChangeList(tripChangeList, id);
        }
    }

    /**
     * 根据id获取因公出差原始单和变更单数据
     *
     * @param pkId wtam_busibillchange表的id
     * @return 因公出差原始单和变更单数据
     */
    private DynamicObject loadById(long pkId) {
        // Loads the full wtam_busibillchange record, entries included, whose id equals pkId.
        return serviceHelper.loadDynamicObject(new QFilter("id", "=", pkId));
    }
}
