/*
 * List plugin for self-service business trip bills that switches operations to the change-bill
 * entity. Before every operation it sets the option variable list_op to "1". Submit and unsubmit
 * query the selected bills: a mix of originals and change bills is cancelled with a tip, and a
 * selection of only change bills is switched to wtam_busiselfbillchange. viewflowchart does the
 * same switch for a single selected change bill, and change is passed to BusiTripCommonService,
 * which opens the change view after the operation succeeds. Closing any child view refreshes the
 * list and clears its selection.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtam.business.busitrip.BusiTripBillKDStringHelper;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * <p>因公出差申请单(员工自助录入)列表插件
 *
 */
public class BusiTripSelfBillList extends HRDataBaseList {

    /**
     * Empty body: list hyperlink clicks get no handling from this method.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        OperateOption option = operate.getOption();
        // Set before the operation key is checked, so every operation started from this list
        // carries list_op "1".
        option.setVariableValue("list_op", "1");
        String operateKey = operate.getOperateKey();
        if (operateKey.equals("submit") || operateKey.equals("unsubmit")) {
            //提交、撤销：按所选单据是否为变更单切换实体
            jumpToChangePageStream(args, operateKey, operate);
        }else if("viewflowchart".equals(operateKey)){
            //流程图，只处理单选，变更单切换到变更单实体
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            // Each selected primary key is cast to Long; the check below reroutes only when
            // exactly one row is selected, and zero or several rows leave the entity unchanged.
            List<Long> selectRowIds = listSelectedData.stream().map(e -> (Long) e.getPrimaryKeyValue()).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(selectRowIds) || selectRowIds.size() > 1) {
                return;
            }
            String entityId = operate.getEntityId();
            // Reads the selected bill from the operation's current entity to check its change
            // flag.
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityId);
            DynamicObject dy = serviceHelper.queryOne(selectRowIds.get(0));
            if(dy.getBoolean("ischange")){
                operate.setEntityId("wtam_busiselfbillchange");
            }
        } else if ("change".equals(operateKey)) {
            //变更
            new BusiTripCommonService().jumpToChangePage(args, this.getView());
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A null result counts as failure, so the change view opens only after a reported success.
        boolean success = operationResult != null && operationResult.isSuccess();
        if (success && ("change".equals(operateKey))) {
            new BusiTripCommonService().showChangeView(afterDoOperationEventArgs, this.getView(), this);
        }

    }

    /**
     * 所选单据同时包含原始单和变更单时提示并取消操作，只有变更单时切换到变更单实体
     * @param args
     * @param operateKey
     * @param operate
     */
    private void jumpToChangePageStream(BeforeDoOperationEventArgs args, String operateKey,FormOperate operate) {

        // Submit and unsubmit handling: the selected bills are split into change bills and
        // originals. Both kinds present means a tip and a cancel; only change bills means a switch
        // to wtam_busiselfbillchange; only originals, or no rows found, leaves the operation as it
        // is.
        ListSelectedRowCollection listSelectedData = args.getListSelectedData();
        List<Long> selectRowIds = listSelectedData.stream().map(e -> (Long) e.getPrimaryKeyValue()).collect(Collectors.toList());
        QFilter qFilter = new QFilter("id", "in", selectRowIds);
        //只查询出是否变更和单号
        String properties = String.join(",", "ischange", "billno");
        //两个list分别用于归集变更单和原始单
        List<DynamicObject> bgList = Lists.newArrayListWithExpectedSize(selectRowIds.size());
        List<DynamicObject> tgList = Lists.newArrayListWithExpectedSize(selectRowIds.size());

        // The change flag is always read from wtam_busitripbill, whichever entity the operation
        // currently targets.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtam_busitripbill");
        DynamicObject[] dynamicObjects = serviceHelper.query(properties, new QFilter[]{qFilter});
        //按是否变更分组
        Arrays.stream(dynamicObjects).forEachOrdered(dyn -> {
            if(dyn.getBoolean("ischange")){
                bgList.add(dyn);
            }else{
                tgList.add(dyn);
            }
        });

        // Example: one change bill and one original selected gives the tip and a cancelled
        // operation, because one operation cannot target both entities.
        if(!bgList.isEmpty() && !tgList.isEmpty()){
            //同时包含原始单和变更单，提示
            String tipsMessage = getTipsMessage(operateKey);
            this.getView().showTipNotification(tipsMessage);
            args.setCancel(true);
        }else if(!bgList.isEmpty()){
            operate.setEntityId("wtam_busiselfbillchange");
        }

    }

    private String getTipsMessage(String operateKey){
        // Any key other than submit (only unsubmit reaches here) gets the unsubmit message.
        if (StringUtils.equals(operateKey, "submit")) {
            return BusiTripBillKDStringHelper.submit();
        }
        return  BusiTripBillKDStringHelper.unSubmit();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Runs for every child view that closes; the null check skips the refresh when the list
        // control billlistap is absent.
        BillList billlistap = getView().getControl("billlistap");
        if (billlistap != null) {
            billlistap.refresh();
            billlistap.clearSelection();
        }
    }
}
