/*
 * Handles the simplified style of the trip bill, in which the trip details are edited in a child
 * page embedded in the "singleflex" panel. The child page's id is kept in the page cache under one
 * key, so each new embed first closes the page that key points to. The embed passes the bill's
 * person, attendance file, change flags and first row to the child. writeTripInfoToPage carries
 * the child's result back into the bill rows. The status methods then switch the child between
 * editable and view mode.
 */
package kd.wtc.wtam.business.busitrip;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;

/**
 * 出差单的单据样式：简化样式下出差信息由内嵌的出差信息子页面承载
 */
public class TripBillStyleService {
    private static final Log LOG = LogFactory.getLog(TripBillStyleService.class);
    private static final TripBillStyleService INSTANCE = new TripBillStyleService();
    /** 操作成功后需刷新子页面的操作 */
    public static final Set<String> REFRESH_OP = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList("save", "submit", "unsubmit", "submiteffect", "refresh")));
    /**
     * The page cache key under which the id of the current embedded child page is stored.
     */
    private static final String CACHE_PAGE_ID = "CACHE_SINGLE_FLEX_PAGE_ID";
    /** 承载子页面的面板 */
    private static final String SINGLE_FLEX = "singleflex";
    /**
     * The trip fields that are locked or unlocked together on the child page.
     */
    private static final String[] TRIP_FIELDS = {"busitriptype", "traveltool", "from", "to", "tripresontex"};

    public static TripBillStyleService getInstance() {
        return INSTANCE;
    }

    /** 单据是否为简化样式 */
    public static boolean singleStyle(DynamicObject bill) {
        return bill != null && BillOpenStyleEnum.SINGLE.getCode().equals(bill.getString("billstyle"));
    }

    /**
     * 出差信息写入单据的出差行：简化样式写入唯一一行；否则行号(rowindex)为0时新增一行，为n时覆盖第n行
     */
    public static void writeTripInfoToPage(DynamicObject tripInfo, IFormView view) {
        IDataModel model = view.getModel();
        DynamicObjectCollection rows = model.getEntryEntity("entryentity");
        // When the trip info type has no rowindex property, the rowindex is taken as 0, which
        // means a new row.
        int rowIndex = tripInfo.getDynamicObjectType().getProperty("rowindex") == null ? 0 : tripInfo.getInt("rowindex");
        int index;
        // A simplified bill keeps exactly one row: the first row is reused, and a row is only
        // created when there is none.
        if (singleStyle(model.getDataEntity())) {
            index = rows.isEmpty() ? model.createNewEntryRow("entryentity") : 0;
        } else if (rowIndex > 0 && rowIndex <= rows.size()) {
            index = rowIndex - 1;
        } else {
            index = model.createNewEntryRow("entryentity");
        }
        // Every property of the row type is copied when the trip info has one of the same name.
        // The id and seq are skipped, so the target row keeps its identity and position.
        for (IDataEntityProperty property : rows.getDynamicObjectType().getProperties()) {
            String name = property.getName();
            if (!"id".equals(name) && !"seq".equals(name) && tripInfo.getDynamicObjectType().getProperty(name) != null) {
                model.setValue(name, tripInfo.get(name), index);
            }
        }
    }

    /** 简化样式：在单据中内嵌出差信息子页面(有考勤档案与人员时)，并缓存其页面ID */
    public void handleSingleStyle(IFormView view, String formId) {
        // The child opens in the same status the bill form was shown with.
        embed(view, formId, view.getFormShowParameter().getStatus());
    }

    /**
     * 按指定状态重新加载子页面
     *
     * @param lock 是否锁定出差信息
     */
    public void failureFlushSingleFlex(IFormView view, String formId, OperationStatus status, boolean lock) {
        IFormView child = embed(view, formId, status);
        // The lock only applies when a child page was actually embedded, because embed returns
        // null without a file or person.
        if (child != null && lock) {
            child.setEnable(Boolean.FALSE, TRIP_FIELDS);
        }
    }

    /** 切换子页面状态，查看态时出差信息不可编辑 */
    public void changeSingleFlexStatus(IFormView child, OperationStatus status) {
        child.setStatus(status);
        // Editability follows the status, so any status except VIEW re-enables the trip fields.
        child.setEnable(status != OperationStatus.VIEW, TRIP_FIELDS);
    }

    private IFormView embed(IFormView view, String formId, OperationStatus status) {
        // Any child opened earlier is closed, and its cache entry is removed, before deciding
        // whether to open a new one. As a result, a bill without a file or person ends with no
        // child and no cached id.
        String oldPageId = view.getPageCache().get(CACHE_PAGE_ID);
        IFormView old = oldPageId == null ? null : view.getView(oldPageId);
        if (old != null) {
            old.close();
        }
        view.getPageCache().remove(CACHE_PAGE_ID);
        // The data entity is read with its reference values loaded, so the file and person objects
        // are available.
        DynamicObject bill = view.getModel().getDataEntity(true);
        DynamicObject attFile = bill.getDynamicObject("attfile");
        DynamicObject person = bill.getDynamicObject("personid");
        if (attFile == null || person == null) {
            LOG.info("TripBillStyleService.embed: no attendance file or person yet");
            return null;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        // The child page id is built from the parent page id and the form id, so it is the same
        // each time for the same form and can be found again.
        parameter.setPageId(view.getPageId() + "_" + formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(SINGLE_FLEX);
        parameter.setStatus(status);
        parameter.setCustomParam("singleStyle", Boolean.TRUE);
        parameter.setCustomParam("personid", person.getPkValue());
        parameter.setCustomParam("attfile", attFile.getPkValue());
        parameter.setCustomParam("isfromchange", bill.getBoolean("ischange"));
        parameter.setCustomParam("parent", bill.getLong("parent"));
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        if (!rows.isEmpty()) {
            DynamicObject row = rows.get(0);
            Map<String, Object> edit = new HashMap<>(8);
            // Only the first row is passed to the child, with rowindex 1. On return this makes
            // writeTripInfoToPage overwrite that row.
            edit.put("editentry", row);
            edit.put("rowindex", 1);
            edit.put("tripresontex", row.get("tripresontex"));
            edit.put("strapplytime", row.getString("strapplytime"));
            parameter.setCustomParam("editentry", edit);
        }
        view.showForm(parameter);
        // The id is cached only after showForm, so the next embed can find this child and close
        // it.
        view.getPageCache().put(CACHE_PAGE_ID, parameter.getPageId());
        return view.getView(parameter.getPageId());
    }
}
