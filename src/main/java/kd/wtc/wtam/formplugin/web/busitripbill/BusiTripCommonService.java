/*
 * Checks whether an approved business trip bill may be changed and, if so, opens a change bill
 * form filled with the original bill's data. There are three entry points: openChangeForDetail
 * works from a bill detail form, jumpToChangePage vets a list operation before it runs and cancels
 * it on failure, and showChangeView opens the change form after the list operation. Each one
 * reloads the bill by primary key from wtam_busitripbill. The first two require status "C" and
 * not-yet-cancelled trips, and they call couldChange. Each change form opens in a new main tab
 * with the close-callback key "change".
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import java.util.HashSet;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtam.business.busitrip.BusiTripBillKDStringHelper;
import kd.wtc.wtam.business.busitrip.BusiTripBillService;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;

/**
 * 出差单公用Service
 */
public class BusiTripCommonService {
    /**
     * 打开变更单列表-详情页面
     *
     * @param formView
     */
    void openChangeForDetail(IFormView formView,
                             AbstractFormPlugin closeCallBackPlugin) {
        if (formView == null) return;
        // The id of the form's current data entity is the key used to reload the stored bill, so
        // checks below see the persisted status rather than unsaved edits.
        long pkId = formView.getModel ().getDataEntity (true).getLong("id");
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_busitripbill");
        DynamicObject dynamicObject = helper.queryOne(pkId);
        if (dynamicObject == null) {
            return;
        }
        String billStatus = dynamicObject.getString("billstatus");
        // Only bills in status "C" can be changed; any other status shows the audit-pass tip and
        // stops.
        if (!HRStringUtils.equals("C", billStatus)) {
            formView.showTipNotification(BusiTripBillKDStringHelper.auditPass());
            return;
        }
        boolean isNewBill = dynamicObject.getBoolean("isnewbill");
        // A bill whose isnewbill flag is false is treated as already changed, so a repeated change
        // is refused.
        if (!isNewBill) {
            formView.showTipNotification(BillUnifyKDStringHelper.changeRepeat(BillTypeEnum.EVECTIONBILL.getBillName()));
            return;
        }
        if (dynamicObject.getBoolean("isnottrip")) {
            formView.showTipNotification(ResManager.loadKDString("已销差的数据不能变更。", "BusiTripCommonService_1", "wtc-wtam-formplugin", new Object[0]));
            return;
        }
        // Even a valid bill is refused unless at least one entry row matches a change setting for
        // its attendance period.
        if (!couldChange (dynamicObject, formView)) {
            formView.showTipNotification(ResManager.loadKDString ("该{0}单不允许变更。", "BusiTripCommonService_3", "wtc-wtam-formplugin", new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()}));
            return;
        }
        // 是否给个人发起的单据
        Long currentPersonId = BillUnifyService.getUserId();
        // A null user id becomes 0 so the primitive comparison below cannot throw; a null user
        // then matches only a bill whose person id is 0.
        long cPersonId = currentPersonId == null ? 0L : currentPersonId;
        String applytype = dynamicObject.getString("applytyperadio");
        long personId = dynamicObject.getLong("personid.id");
        BillShowParameter showParameter = new BillShowParameter();
        // 本人发起，并且发起方式是给自己补录，即是给自己的变更。都使用本人变更界面
        if (personId == cPersonId && HRStringUtils.equals(applytype, BillApplyTypeEnum.SELF.getCode())) {
            showParameter.setFormId("wtam_busiselfbillchange");
        } else {
            showParameter.setFormId("wtam_busibillchange");
        }
        showParameter.setStatus(OperationStatus.ADDNEW);
        // 获取原单业务数据
        Map<String, Object> returnMap = BusiTripBillService.getInstance().genOriginDataMap(dynamicObject);
        // The apply type is added to the original-data map so the change form receives it with the
        // rest of the bill data.
        returnMap.put("applytyperadio", applytype);
        showParameter.setCustomParam("wtam_busitripbill", returnMap);
        // The billopenfrom parameter of the calling form is passed through unchanged to the change
        // form.
        showParameter.setCustomParam("billopenfrom", formView.getFormShowParameter().getCustomParam("billopenfrom"));
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // The "change" action id lets the callback plugin recognise that the change form has
        // closed.
        showParameter.setCloseCallBack(new CloseCallBack(closeCallBackPlugin, "change"));
        formView.showForm(showParameter);
    }

    /**
     * 跳转到变更单据
     *
     * @param args
     * @param view
     */
    protected void jumpToChangePage(BeforeDoOperationEventArgs args, IFormView view) {
        // Sets collapse duplicates, so the same bill selected twice counts as one selection.
        HashSet<ListSelectedRow> selectedRows = new HashSet<>();
        HashSet<Long> selectedIds = new HashSet<>();
        ListSelectedRowCollection listSelectedDatas = args.getListSelectedData();
        listSelectedDatas.forEach(row -> {
            long id = (Long)row.getPrimaryKeyValue();
            selectedIds.add(id);
            selectedRows.add(row);
        });
        // 判断是否多行选择，若是多行则提示给用户
        if (selectedIds.size() > 1) {
            view.showTipNotification(ResManager.loadKDString("请选择一条单据变更。", "BusiTripCommonService_0", "wtc-wtam-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        ListSelectedRow row = selectedRows.iterator().next();
        long id = (Long)row.getPrimaryKeyValue();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_busitripbill");
        DynamicObject dynamicObject = helper.queryOne(id);
        if (!HRStringUtils.equals("C", dynamicObject.getString("billstatus"))) {
            view.showTipNotification(BusiTripBillKDStringHelper.auditPass());
            args.setCancel(true);
            return;
        }
        if (dynamicObject.getBoolean("isnottrip")) {
            view.showTipNotification(ResManager.loadKDString("已销差的数据不能变更。", "BusiTripCommonService_1", "wtc-wtam-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        // The view is cast to ListView because this check runs only from a bill list.
        ListView listView = (ListView) view;
        if (!couldChange (dynamicObject, listView)) {
            view.showTipNotification(ResManager.loadKDString ("该{0}单不允许变更。", "BusiTripCommonService_2", "wtc-wtam-formplugin", new Object[]{BillTypeEnum.EVECTIONBILL.getBillName()}));
            args.setCancel(true);
            return;
        }
        // On the for-others list, a bill whose attendance file belongs to the current user is
        // refused.
        if (HRStringUtils.equals("wtam_busitripbill", listView.getBillFormId()) &&
                BillUnifyService.verifyAttFileContainsCurrentUser(new DynamicObject[]{dynamicObject})) {
            view.showTipNotification(ResManager.loadKDString("不可在为他人申请页面变更本人申请的单据。", "BusiTripBillList_0", "wtc-wtam-formplugin", new Object[0]));
            args.setCancel(true);
        }
        // On the self list, a bill applied for by someone else (OTHER apply type) is refused;
        // either check cancels the operation but does not return early.
        if (HRStringUtils.equals("wtam_busitripselfbill", listView.getBillFormId()) &&
                BillApplyTypeEnum.OTHER.getCode().equals(dynamicObject.getString("applytyperadio"))) {
            view.showTipNotification(ResManager.loadKDString("不可在本人申请页面变更他人为我申请的单据。", "BusiTripBillList_1", "wtc-wtam-formplugin", new Object[0]));;
            args.setCancel(true);
        }
    }

    /**
     * @param dynamicObject 出差单动态对象
     * @param formView      界面
     * @return 是否可以变更
     */
    private boolean couldChange(DynamicObject dynamicObject, IFormView formView) {
        // Returns true as soon as one entry row has a matching attendance-period change set, and
        // false when there are no rows or none match.
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
        // 获取考勤档案ID
        Long attfileBo = dynamicObject.getLong("attfile.id");
        // 默认不可变更
        boolean couldchange = false;
        // 通过帮助类 获取AppId
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(formView);
        String entityId = formView.getEntityId();
        // List views use the entity type id of the listed bills instead of the view's own entity
        // id.
        if (formView instanceof ListView) {
            entityId = ((ListView) formView).getEntityTypeId();
        }
        for (DynamicObject entryRow : entryEntity) {
            // A new checker is built for each entry row, with that row, the attendance file, the
            // trip bill type and the resolved entity and app ids.
            BustripEntityCheckService billCommonCheckHelper = new BustripEntityCheckService(attfileBo, UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIP, entryRow, entityId, appId);
            // 获取匹配上的考勤期间业务变更单
            DynamicObject matchChangeSet = billCommonCheckHelper.getMatchChangeSet();
            boolean isMatch = Objects.nonNull(matchChangeSet);
            if (isMatch) {
                couldchange = true;
                return couldchange;
            }
        }
        return couldchange;
    }

    /**
     * @param args        操作事件参数
     * @param view        列表view
     * @param plugin      回调插件
     */
    protected void showChangeView(AfterDoOperationEventArgs args, IFormView view, IFormPlugin plugin){
        HashSet<ListSelectedRow> selectedRows = new HashSet<>();
        HashSet<Long> selectedIds = new HashSet<>();
        // The operation source is cast to Donothing to read the rows the list operation ran on.
        Donothing operator = (Donothing) args.getSource();
        ListSelectedRowCollection listSelectedDatas = operator.getListSelectedData();
        listSelectedDatas.forEach(row -> {
            long id = (Long)row.getPrimaryKeyValue();
            selectedIds.add(id);
            selectedRows.add(row);
        });
        ListSelectedRow row = selectedRows.iterator().next();
        // The status comes from the selected list row, not from the reloaded bill; any status
        // other than "C" opens nothing.
        String billStatus = row.getBillStatus();
        long id = (Long)row.getPrimaryKeyValue();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_busitripbill");
        DynamicObject dynamicObject = helper.queryOne(id);
        if ("C" .equals(billStatus)) {
            BillShowParameter showParameter = new BillShowParameter();
            String applytype = dynamicObject.getString("applytyperadio");
            // 判断是否本人单据列表变更单
            ListView listView = (ListView) view;
            // On the for-others list the general change form is always used; elsewhere the SELF
            // apply type selects the self change form.
            if (HRStringUtils.equals("wtam_busitripbill", listView.getBillFormId())) {
                showParameter.setFormId("wtam_busibillchange");
            } else if (HRStringUtils.equals(applytype, BillApplyTypeEnum.SELF.getCode())) {
                showParameter.setFormId("wtam_busiselfbillchange");
            }else {
                showParameter.setFormId("wtam_busibillchange");
            }
            showParameter.setStatus(OperationStatus.ADDNEW);
            // 获取原单业务数据
            Map<String, Object> returnMap = BusiTripBillService.getInstance().genOriginDataMap(dynamicObject);
            returnMap.put("applytyperadio", applytype);
            showParameter.setCustomParam("wtam_busitripbill", returnMap);
            showParameter.setCustomParam("billopenfrom", view.getFormShowParameter().getCustomParam("billopenfrom"));
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setCloseCallBack(new CloseCallBack(plugin, "change"));
            view.showForm(showParameter);
        }
    }
}
