/*
 * Lists trip and change bills inside the change bill form's "trip" container, using the id filter
 * supplied by that form. The org filter and custom filters are cleared, rows come from
 * BusiTripListChangeProvider, and custom sums are turned off. Clicking a bill number cancels the
 * default handling and opens that bill read-only in a new tab. The form used depends on the bill's
 * ischange flag and application type, and the bill that opened the list is refused with a tip
 * instead.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.EnableCustomSumEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.wtc.wtam.business.busitrip.BusiTripBillService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * @Description 变更流程单 列表插件
 */
public class BusiTripChangeList extends HRCoreBaseBillList {

    /**
     * 设置数据包过滤
     * @param event
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        // 视图列表不过滤org
        event.setMainOrgQFilter(null);
        // Replaces the custom filters with an empty list, so only the filter set by the opening
        // form narrows the rows.
        event.setCustomQFilters(Lists.newArrayList());
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new BusiTripListChangeProvider());
    }

    @Override
    public void setEnableCustomSum(EnableCustomSumEvent args) {
        super.setEnableCustomSum(args);
        args.setEnableCustomSum(false);
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // 阻止默认的处理行为
        args.setCancel(true);

        BillListHyperLinkClickEvent billListHyperLinkClickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
        // 取外层界面的id
        IFormView parentView = getView().getViewNoPlugin(getView().getFormShowParameter().getParentPageId());
        if (parentView == null){
            return;
        }
        String rootPageId = parentView.getFormShowParameter().getRootPageId();
        String appId = parentView.getFormShowParameter().getAppId();
        // Copies the outer form's root page and app id, so the bill opened below belongs to them.
        getView().getFormShowParameter().setRootPageId(rootPageId);
        getView().getFormShowParameter().setAppId(appId);

        Object primaryKeyValue = billListHyperLinkClickEvent.getCurrentRow().getPrimaryKeyValue();
        // 出差流程单DY
        DynamicObject billDy = BusiTripBillService.getInstance().queryOne(primaryKeyValue);
        BillShowParameter showParameter = new BillShowParameter();
        // 出差流程单id
        showParameter.setPkId(primaryKeyValue);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);

        // Form choice: change bill by self gives wtam_busiselfbillchange, and other change bills
        // give wtam_busibillchange. Trip bill by self gives wtam_busitripselfbill, and other trip
        // bills give wtam_busitripbill.
        if(billDy.getBoolean("ischange")){
            if(BillApplyTypeEnum.SELF.getCode().equals(billDy.getString("applytyperadio"))){
                showParameter.setFormId("wtam_busiselfbillchange");
            }else{
                showParameter.setFormId("wtam_busibillchange");
            }
        }else{
            if(BillApplyTypeEnum.SELF.getCode().equals(billDy.getString("applytyperadio"))){
                showParameter.setFormId("wtam_busitripselfbill");
            }else{
                showParameter.setFormId("wtam_busitripbill");
            }
        }
        // 当前点击行的出差流程单单号
        String curBillNo = billDy.getString("billno");
        // 打开本列表时传入的单号
        String billNo = getView().getFormShowParameter().getCustomParam("billno");
        // Equal numbers mean the clicked row is the bill already open behind this list, so only a
        // repeat tip is shown.
        if (HRStringUtils.equals(curBillNo, billNo)) {
            getView().showTipNotification(BillUnifyKDStringHelper.repeat(curBillNo));
            // 阻止默认的处理行为
            args.setCancel(true);
            return;
        }
        // 外层进入是否有权限
        String hasRight = parentView.getFormShowParameter().getCustomParam("wtcbill_hasright");
        // 本层界面是否有权限
        String currentHasRight = getView().getFormShowParameter().getCustomParam("wtcbill_hasright");
        // 带有权限标识时，传递参数并以查看状态打开
        if (HRStringUtils.equals("1", hasRight) || HRStringUtils.equals("1", currentHasRight)) {
            // If either the outer form or this list carries "1", the flag is passed on and the
            // bill opens in view status with hasRight set.
            showParameter.setCustomParam("wtcbill_hasright", "1");
            showParameter.setBillStatus(BillOperationStatus.VIEW);
            showParameter.setStatus(OperationStatus.VIEW);
            showParameter.setHasRight(true);
        }
        // billopenfrom is forwarded from the outer form, whatever its value.
        showParameter.setCustomParam("billopenfrom", parentView.getFormShowParameter().getCustomParam("billopenfrom"));
        getView().showForm(showParameter);
    }

}
