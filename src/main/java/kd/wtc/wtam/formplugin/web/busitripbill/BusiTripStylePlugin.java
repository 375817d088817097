/*
 * Ties the business trip application to its simplified single style, where trip details are edited
 * in an embedded child page instead of directly in the entry grid. The page cache flag FORCE_CLOSE
 * is shared by every handler and decides whether closing the form must first check the child page
 * for unsaved edits: "1" skips the check and "0" runs it. Save, submit and submiteffect first run
 * the child page's comf operation and copy its data into the bill's entry, and only then run the
 * base checks. A successful listed operation then refreshes the child page. Changing
 * treatmethodgroup locks or unlocks the child page, and changing the attachment rebuilds it.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.sdk.wtc.wtam.business.tp.TpInfoExpService;
import kd.sdk.wtc.wtam.business.tp.TpInfoParameterParam;
import kd.wtc.wtam.business.busitrip.TripBillStyleService;
import kd.wtc.wtam.business.busitripmobile.BusiTripBillUtil;
import kd.wtc.wtam.common.model.BusiTimeTypeEnum;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Maps;

/**
 * description:出差申请单，单据样式关系
 */
public class BusiTripStylePlugin extends BusiTripBillEdit {

    /**
     * Callback id of the unsaved-changes confirm; confirmCallBack acts only on replies that carry
     * it.
     */
    public static final String BACK_ID = "back";
    /**
     * Page cache key: "1" lets the form close without looking at the child page, and "0" makes
     * beforeClosed ask first when the child page holds changes.
     */
    public final static String FORCE_CLOSE = "force_close";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        // 出差申请单，单据样式关系
        boolean formChange = getModel().getDataEntity().getBoolean("ischange");
        // Only self applications can have the single style forced; a change bill (ischange) keeps
        // the style it already has.
        boolean selfApply = BillApplyTypeEnum.SELF.getCode().equals(getModel().getValue("applytyperadio"));
        boolean sysSingleStyle = BillStyleService.getInstance().sysSingleStyle(BillTypeEnum.EVECTIONBILL);
        // All three conditions must hold: a new self application, with the system limited to the
        // single style, gets billstyle SINGLE, while any other apply type keeps its default style.
        if (!formChange && selfApply && sysSingleStyle) {
            getModel().setValue("billstyle", BillOpenStyleEnum.SINGLE.getCode());
        }

        // 系统是否关闭子页面 视图态关闭子页签
        if (getView().getFormShowParameter().getStatus() == OperationStatus.VIEW){
            // A form opened read only has no edits to lose, so closing skips the change check.
            getView().getPageCache().put(FORCE_CLOSE,"1");
        }else {
            getView().getPageCache().put(FORCE_CLOSE,"0");
        }

    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // 系统是否关闭子页面
        if (getView().getFormShowParameter().getStatus() == OperationStatus.VIEW){
            // Applies the same rule as for new data when an existing bill is loaded.
            getView().getPageCache().put(FORCE_CLOSE,"1");
        }else {
            getView().getPageCache().put(FORCE_CLOSE,"0");
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // Base close handling runs first; the check below may then cancel the close and show a
        // confirm.
        super.beforeClosed(e);

        // 关闭子页面前检测是否有数据修改
        checkSingleTripInfoDateChanged(e);
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);

        //单据样式简化数据同步到页面
        if (TripBillStyleService.singleStyle(getModel().getDataEntity(true))) {

            Boolean isChange = getModel().getDataEntity().getBoolean("ischange");
            Object value = getModel().getValue("treatmethodgroup");
            OperationStatus status = getView().getFormShowParameter().getStatus();
            // 简化样式的路费申请单使用路费信息 编辑锁定简化信息
            if("1".equals(value) && Boolean.TRUE.equals(isChange)){
                // For a change bill with treatmethodgroup "1", the view is in view status only
                // while handleSingleStyle builds the child page. It is then set back to the status
                // from the show parameters, not to whatever status the view held before.
                getView().setStatus(OperationStatus.VIEW);
            }
            TripBillStyleService.getInstance().handleSingleStyle(getView(), "wtam_singlebusitripinfo");
            // 状态改为原来的
            getView().setStatus(status);
        }

        // 清除业务状态
        this.getModel().setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);

        String name = args.getProperty().getName();
        switch (name) {
            // 简化样式逻辑
            case "attfile":
                //单据样式为简化时，修改了附件，需要重新加载子页面，如果已明细为空正常加载
                if (TripBillStyleService.singleStyle(getModel().getDataEntity(true))) {
                    // 简化样式清除明细
                    DynamicObjectCollection entryColl = getModel().getDataEntity().getDynamicObjectCollection("entryentity");
                    // The old trip rows are dropped before the child page is rebuilt; bills not in
                    // single style keep their entry untouched.
                    entryColl.clear();
                    TripBillStyleService.getInstance().handleSingleStyle(getView(), "wtam_singlebusitripinfo");
                }
                break;
            // 路费是否加载行程 简化样式修改表信息字段编辑状态
            case "treatmethodgroup":
                // Locks or unlocks the child page to match the new value.
                updateTripInfoLock();
                break;
            default:
                break;
        }
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
        FormOperate operate = (FormOperate) evt.getSource();
        String operateKey = operate.getOperateKey();

        // 检查子页面数据
        switch (operateKey) {
            case "save":
            case "submit":
            case "submiteffect":
                // 保存后关闭子页面
                getView().getPageCache().put(FORCE_CLOSE,"1");
                // The flag was set to "1" before the checks so that a close after a successful
                // save does not prompt; each cancellation path sets it back to "0".
                if (TripBillStyleService.singleStyle(getModel().getDataEntity(true))) {
                    boolean opResult = checkChildPageSave(evt.getSource());
                    // When the child page rejects the data, the method returns before
                    // super.beforeDoOperation, so the base checks never run for this operation.
                    // Nothing is saved, so closing must still ask about the unsaved edits.
                    if (!opResult) {
                        evt.setCancel(true);
                        getView().getPageCache().put(FORCE_CLOSE,"0");
                        return;
                    }
                }
                break;
            default:
                break;
        }
        super.beforeDoOperation(evt);
        // A save refused by the bill's own checks leaves the edits unsaved as well.
        if (evt.isCancel()) {
            getView().getPageCache().put(FORCE_CLOSE,"0");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        OperationResult opResult = evt.getOperationResult();
        String opKey = evt.getOperateKey();

        // 简化样式操作成功后刷新子页面
        if(TripBillStyleService.singleStyle(getModel().getDataEntity(true))
                && TripBillStyleService.REFRESH_OP.contains(opKey)
                && opResult != null && opResult.isSuccess()){
            // Refreshes the child page only for single style bills, only for operations in
            // REFRESH_OP and only for a non-null successful result, and keeps the form's current
            // show status.
            TripBillStyleService.getInstance().failureFlushSingleFlex(getView(),"wtam_singlebusitripinfo",getView().getFormShowParameter().getStatus(),false);
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Only a Yes reply to the BACK_ID confirm closes the form, and Yes is the button labelled
        // to exit directly; Cancel leaves the form open for editing.
        if (MessageBoxResult.Yes.equals(result) && BACK_ID.equals(messageBoxClosedEvent.getCallBackId())) {
                // Setting the flag and clearing the dirty state stop beforeClosed from asking
                // again during this close.
                getView().getPageCache().put(FORCE_CLOSE,"1");
                getModel().setDataChanged(false);
            getView().close();
        }
    }

    /**
     * description：检查子页面数据并保存
     *
     * @param eventSource
     */
    private boolean checkChildPageSave(Object eventSource) {
        //校验简化样式，子页面并提交
        boolean opResult = true;
        // Reads the child page id from the tripInfoPageId cache key. With no id, or when
        // checkBillAllDisuse holds for the bill, nothing is checked and the result stays true.
        String childPageId = getView().getPageCache().get("tripInfoPageId");

        if (WTCStringUtils.isNotEmpty(childPageId) && !BusiTripBillUtil.checkBillAllDisuse(getModel().getDataEntity(true))) {
            IFormView childPage = getView().getView(childPageId);
            if (childPage == null) {
                // A cached id whose view no longer exists means the child page closed
                // unexpectedly, so the operation stops with a business error.
                throw new KDBizException(ResManager.loadKDString("子页面异常关闭，请联系管理员。", "BusiTripStylePlugin_0", "wtc-wtam-formplugin"));
            }
            // 调用子页面的确认操作
            OperationResult childComfResult;
            try {
                // comf runs the child page's own validation; any exception it throws is logged and
                // rethrown as a generic business error.
                childComfResult = childPage.invokeOperation("comf");
            } catch (Exception e) {
                LOG.warn("invokeSinglePageOperation.fail,error:{}", e.getMessage());
                throw new KDBizException(ResManager.loadKDString("操作失败，请联系管理员处理。", "BusiTripStylePlugin_4", "wtc-wtam-formplugin"));
            }

            // 子页面存在保存校验 不符合就提示
            if (!childComfResult.isSuccess()) {
                if (WTCCollections.isNotEmpty(childComfResult.getAllErrorOrValidateInfo())) {
                    // Only the first error or validation message is shown; a failure with no
                    // messages returns false without any tip.
                    getView().showTipNotification(childComfResult.getAllErrorOrValidateInfo().get(0).getMessage());
                }
                opResult = false;
            } else {
                // 校验通过后将数据写进明细
                int rowIndex = 0;
                // On success, the child page's data entity is written back into this bill's entry,
                // and then the trip info source and the attachment requirement fields are set.
                DynamicObject tripInfo = childPage.getModel().getDataEntity();
                if(tripInfo != null){
                    try {
                        TripBillStyleService.writeTripInfoToPage(tripInfo, this.getView());
                    } catch (Exception e) {
                        LOG.warn("BusiTripStylePlugin.writeTripInfoToPageFail.error:{}", e.getMessage());
                        throw new KDBizException(ResManager.loadKDString("数据回写异常，请联系管理员。", "BusiTripStylePlugin_1", "wtc-wtam-formplugin"));
                    }
                    setBusiTripSys();
                    setAttachMustInput();
                    // rowIndex becomes 1 when a trip row was written back and stays 0 when the
                    // child page had no data entity.
                    rowIndex++;
                }

                // 触发出差信息扩展回调
                ClosedCallBackEvent fakeCloseCallBackEvent = new ClosedCallBackEvent(eventSource, "newentry", tripInfo);
                TpInfoParameterParam tpInfoParameterParam = new TpInfoParameterParam(rowIndex, getView(), fakeCloseCallBackEvent);

                WTCPluginProxy<TpInfoExpService> hrPluginProxy = WTCPluginProxyFactory.create(TpInfoExpService.class, TpInfoExpService.class.getName());
                // Runs the TpInfoExpService extension obtained from the proxy factory with the
                // parameters built above.
                hrPluginProxy.invokeReplace(hrPlugin -> {
                    LOG.info("【二开埋点】出差信息扩展方法调用回调事件开始,调用扩展类：{}", hrPlugin.getClass().getName());
                    hrPlugin.onCallBackTpInfo(tpInfoParameterParam);
                });

            }
        }
        return opResult;
    }


    /**
     * description：路费是否加载行程=使用简化样式时，设置字段编辑状态
     */
    private void updateTripInfoLock() {
        // 非表单页面
        if (getView() == null) {
            return;
        }
        // 路费是否加载行程
        Object value = getModel().getValue("treatmethodgroup");
        // Reads the child page id from CACHE_SINGLE_FLEX_PAGE_ID, the same key the close check
        // uses.
        String childPageId = getView().getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID");
        // 查询子页面是否存在
        IFormView singleTripInfoPage = getView().getView(childPageId);
        // 子页签不存在，目前未加载子页面，不需要改变状态，后续加载的时候有会判断是否使用路费行程简化
        if (singleTripInfoPage == null) {
            return;
        }
        //不加载行程，明细锁定行信息
        if ("1".equals(value)) {
            // For value "1", the child page is refreshed in view status so its trip fields cannot
            // be edited.
            TripBillStyleService.getInstance().failureFlushSingleFlex(getView(), "wtam_singlebusitripinfo", OperationStatus.VIEW, true);
            // 设置行程信息是否锁定与信息来源字段
            setBusiTripSys();
        } else {
            //加载行程，一般编辑状态
            OperationStatus childStatus = OperationStatus.EDIT;
            //重现重新处理简化信息
            DynamicObjectCollection entryEntity = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");

            // 明细已有数据时，同步出差时长到子页面
            if (entryEntity != null && !entryEntity.isEmpty()) {
                // Copies the first entry row's trip time into the child page as a number and as
                // display text. A triptime of 2.5 with the hour unit code becomes "2.5" followed
                // by the hour description; a unit matching neither hour nor day leaves just "2.5".
                // toPlainString keeps the number out of exponent notation.
                String strApplyTime = entryEntity.get(0).getBigDecimal("triptime").toPlainString();
                singleTripInfoPage.getModel().setValue("triptime", entryEntity.get(0).getBigDecimal("triptime"));
                String unitCode = entryEntity.get(0).getString("unit");
                if(BusiTimeTypeEnum.HOUR.getCode().equals(unitCode)) {
                    strApplyTime = strApplyTime + BusiTimeTypeEnum.HOUR.getDescription();
                } else if(BusiTimeTypeEnum.DAY.getCode().equals(unitCode)) {
                    strApplyTime = strApplyTime + BusiTimeTypeEnum.DAY.getDescription();
                }
                singleTripInfoPage.getModel().setValue("strapplytime", strApplyTime);
            }
            // 子页面切换为编辑状态
            TripBillStyleService.getInstance().changeSingleFlexStatus(singleTripInfoPage, childStatus);
            // 将子页面状态变更发送到前端
            getView().sendFormAction(singleTripInfoPage);
        }
    }

    /**
     * description：关闭子页面前检测是否有数据修改
     *
     * @param evt
     */
    private void checkSingleTripInfoDateChanged(BeforeClosedEvent evt) {
        // 是否为简化样式单据
        if (!TripBillStyleService.singleStyle(this.getModel().getDataEntity())) {
            // Bills not in single style close with no extra check.
            return;
        }
        // 是否点击按钮事件
        if ("1".equals(getView().getPageCache().get(FORCE_CLOSE))) {
            return;
        }
        // 子页面标识
        String singlePageId = getPageCache().get("CACHE_SINGLE_FLEX_PAGE_ID");
        // A missing or closed child view means there is nothing to check.
        IFormView singleView = this.getView().getView(singlePageId);
        // 非子页面
        if (singleView == null) {
            return;
        }

        boolean singleTripInfoDateChanged = false;
        try {
            // If the child model cannot report its dirty state, the close goes ahead without a
            // prompt.
            singleTripInfoDateChanged = singleView.getModel().getDataChanged();
        } catch (KDException e) {
            return;
        }

        // 子页面界面是否修改
        if (singleTripInfoDateChanged) {
            String changeDesc = singleView.getModel().getChangeDesc();
            // A dirty child page with an empty change description still closes without asking.
            if (WTCStringUtils.isNotEmpty(changeDesc)) {
                showDateChangeNotifyAndCancelClose(evt, changeDesc);
            }
        }
    }

    /**
     * description：关闭子页面前二次提醒用户
     *
     * @param evt
     * @param changeDesc
     */
    private void showDateChangeNotifyAndCancelClose(BeforeClosedEvent evt, String changeDesc) {
        // 显示弹窗
        Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
        // Cancel is labelled to return to editing and Yes to exit directly; confirmCallBack closes
        // the form only on Yes.
        btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BusiTripStylePlugin_5", "wtc-wtam-formplugin"));
        btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BusiTripStylePlugin_6", "wtc-wtam-formplugin"));
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(BACK_ID, this);
        MessageBoxOptions options = MessageBoxOptions.OKCancel;

        String changeMsg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？", "BusiTripStylePlugin_2", "wtc-wtam-formplugin");
        // A line break joins the question and the warning into one message.
        changeMsg += "\r\n";
        changeMsg += ResManager.loadKDString("若不保存，将丢失这些更改。", "BusiTripStylePlugin_3", "wtc-wtam-formplugin");

        getView().showConfirm(changeMsg, changeDesc, options, ConfirmTypes.Save, confirmCallBackListener, btnNameMaps);
        // The close is cancelled at once because the answer arrives later through confirmCallBack,
        // which closes the form itself when the user chooses to leave.
        evt.setCancel(true);

    }

}
