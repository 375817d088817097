/*
 * Drives the mobile self-service business-trip application form. On new data it looks up the
 * current user's attendance archives, fills the person, attendance file, file version and org
 * fields, checks the chosen file, and starts the entry grid with one row. Before binding it shows
 * or locks the person picker depending on whether the user has exactly one archive. After binding
 * it checks the archive version and may force single-bill style. Save and submit are cancelled
 * when that version check fails, and a confirmed version prompt reruns the operation through
 * confirmCallBack. After save or submit the entry dates are trimmed, and a successful result opens
 * either the detail page or a success page.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.original.self;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtam.business.busitrip.BusiTripBillKDStringHelper;
import kd.wtc.wtam.business.busitrip.TripBillStyleService;
import kd.wtc.wtam.business.busitripmobile.BusiTripBillUtil;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripHelper;
import kd.wtc.wtam.common.constants.busitripbill.BusiTripConstants;
import kd.wtc.wtam.common.constants.busitripbill.BusiTripMConstants;
import kd.wtc.wtam.formplugin.mob.busitripbill.common.BusiTripMobCommon;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillStyleService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;

public class BusiTripMobSelfPlugin extends AbstractMobBillPlugIn implements BusiTripMConstants, BusiTripConstants {
    private static final Log LOG = LogFactory.getLog(BusiTripMobSelfPlugin.class);

    public void afterCreateNewData(EventObject eventObject) {
        // 取出申请类型
        boolean selfApply = BillApplyTypeEnum.SELF.getCode().equals(getModel().getValue("applytyperadio"));

        // 判断开单方式是否为单张开单
        boolean sysSingleStyle = BillStyleService.getInstance().sysSingleStyle(BillTypeEnum.EVECTIONBILL);

        // Single-bill style is forced only when the applicant is applying for themself and the
        // system-level style for trip bills is single; the tab panel is then hidden.
        if (selfApply && sysSingleStyle) {
            // 设置开单方式为单张，并隐藏标签页
            getModel().setValue("billstyle", BillOpenStyleEnum.SINGLE.getCode());
            getView().setVisible(false, new String[]{"flexpanelap9"});
        }
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        // 判断申请单据是否具备申请权限
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());
        List<Long> top1IdList = BillUnifyService.getCurrUserAttFileTop1Ver(userId, appId, "wtam_busitripselfbill", "attfilebasef7");
        // With no top-1 file version for this user and app, the method stops here. attfile, org
        // and the apply type are left unset, and no default entry row is created.
        if (top1IdList.isEmpty()) {
            getView().showTipNotification(BusiTripBillKDStringHelper.notAttPer());
            return;
        }
        List<Map<String, String>> attArchives = MobileCommonServiceHelper.getInstance().getAttFile(userId);
        LOG.info("BusiTripMobSelfPlugin.afterCreateNewData.attArchives:{}", attArchives);
        // Stays 0 only when the user has no archives at all, because an empty top1IdList has
        // already returned. The file check below then runs with 0.
        Long attFileBoId = 0L;
        // Archive map values are strings, so boid is parsed to Long for attfile; boid, id and
        // attperson.id are read from the same first map.
        if (attArchives.size() == 1) {
            // 只有一个人员，人员隐藏
            String attFile = attArchives.get(0).get("boid");
            String attFileBase = attArchives.get(0).get("id");
            String attPerson = attArchives.get(0).get("attperson.id");
            getView().getPageCache().put("isoneperson","1");
            // 隐藏人员选择
            getView().setVisible(Boolean.FALSE, new String[]{"vectorap"});
            // 设置值
            getView().getModel().setValue("attfile", Long.parseLong(attFile));
            getView().getModel().setValue("personid", attPerson);
            getView().getModel().setValue("attfilebasef7", attFileBase);
            attFileBoId = Long.parseLong(attFile);
        } else if (attArchives.size() > 1 && !CollectionUtils.isEmpty(top1IdList)) {
            // 多个人员的处理
            Long attFileId = top1IdList.get(top1IdList.size() - 1);
            List<Long> boids = AttFileF7Utils.batchQueryAttFileBoidByVid(Collections.singletonList(attFileId));
            getView().getModel().setValue("personid", userId);
            getView().getModel().setValue("attfile", boids.get(0));
            getView().getModel().setValue("attfilebasef7", attFileId);
            attFileBoId = boids.get(0);
        }
        // 获取员工档案boid，进行申请单据校验
        BustripEntityCheckService billCommonCheckHelper = new BustripEntityCheckService(attFileBoId,UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIP, null, this.getView().getEntityId(), appId);
        BillResponse personResponse = billCommonCheckHelper.checkAttfile();
        if (!personResponse.isSuccess()) {
            //展示错误信息
            this.getView().showTipNotification(personResponse.getMessage().get(0));
        }
        //获取修改后的最新档案
        DynamicObject attFileV = this.getModel().getDataEntity().getDynamicObject("attfile");
        // attfile is read back from the data entity after the setValue calls above, so org follows
        // the file just chosen. It is null when no branch filled it.
        if (attFileV != null) {
            this.getModel().setValue("org", attFileV.get("org"));
        }
        // 切换到本人申请的布局
        getModel().setValue("applytyperadio", BillApplyTypeEnum.SELF.getCode());

        // 单据体中默认添加一行
        getModel().deleteEntryData("entryentity");
        // Clearing the grid before adding one row means a new bill that reaches this point always
        // starts with exactly one entry row.
        getModel().batchCreateNewEntryRow("entryentity", 1);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        // 选人vis
        selectPersonVis();
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        //检查归档版本
        BusiTripMobCommon.handleCheckAttFileVersion(this, "");
        // The style is judged from the fully loaded data entity; when single, the same field value
        // and hidden panel as in afterCreateNewData are applied.
        if (TripBillStyleService.singleStyle(getModel().getDataEntity(true))) {
            getModel().setValue("billstyle", BillOpenStyleEnum.SINGLE.getCode());
            getView().setVisible(false, new String[]{"flexpanelap9"});
        }
    }

    /**
     * Page-cache flags "isoneperson" ("1" or "0") and "edit" are written here. In edit status,
     * "edit" is written for several archives only if it is not already cached, so an existing
     * value survives rebinding.
     */
    private void selectPersonVis(){
        Long userId = MobileCommonServiceHelper.getInstance().getUserId();
        List<Map<String, String>> attArchives = MobileCommonServiceHelper.getInstance().getAttFile(userId);
        // 人员个数是否不为1
        boolean isMoreBo = Boolean.FALSE;
        if (attArchives.size() == 1){
            getView().getPageCache().put("isoneperson", "1");
            // 隐藏人员选择
            getView().setVisible(Boolean.FALSE, new String[]{"vectorap"});
            // 选人面板disable
            getView().setEnable(Boolean.FALSE, new String[]{"flexpanelap5"});
            // 只有一个人员，人员隐藏变量为0
            getView().getPageCache().put("edit", "0");
        } else {
            isMoreBo = Boolean.TRUE;
            // 标志是多个人员
            getView().getPageCache().put("isoneperson", "0");
            // 显示人员选择
            getView().setVisible(Boolean.TRUE, new String[]{"vectorap"});
            // 选人面板enable
            getView().setEnable(Boolean.TRUE, new String[]{"flexpanelap5"});
            // 编辑状态下尚未设置时，人员隐藏变量为0
            if (OperationStatus.EDIT.equals(getView().getFormShowParameter().getStatus())
                    && null == this.getView().getPageCache().get("edit")) {
                this.getView().getPageCache().put("edit", "0");
            }
        }
        // 编辑控制
        if (OperationStatus.EDIT.equals(getView().getFormShowParameter().getStatus())) {
            // 编辑时申请类型禁用
            getView().setEnable(Boolean.FALSE, new String[]{"applytyperadio"});
            if (!isMoreBo) {
                getView().setVisible(Boolean.FALSE, new String[]{"vectorap"});
                getView().setEnable(Boolean.FALSE, new String[]{"flexpanelap5"});
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String key = source.getOperateKey();
        // Only save and submit are gated; the operation key is passed to the version check, and a
        // false result cancels the operation.
        if ((HRStringUtils.equals(key, "save") || HRStringUtils.equals(key, "submit"))
            && !BusiTripMobCommon.handleCheckAttFileVersion(this, key)) {
            args.setCancel(true);
        }
    }

    /**
     * 员工归档版本校验结果回调事件
     * @param messageBoxClosedEvent 回调事件参数
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // The custom value is invoked as an operation key, so confirming the version prompt reruns
        // that operation. An empty value, or a declined prompt, does nothing.
        if (HRStringUtils.equals("CONFIRM_TYPE_ATT_VERSION", callBackId)
                && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            String customVal = messageBoxClosedEvent.getCustomVaule();
            if (HRStringUtils.isNotEmpty(customVal)) {
               this.getView().invokeOperation(customVal);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        switch (operateKey) {
            case "save":
                // Entry date strings are trimmed whether or not the save succeeded; only the
                // navigation depends on the result.
                DynamicObjectCollection busSaveChangeBillEntry = this.getView().getModel().getDataEntity().getDynamicObjectCollection("entryentity");
                MobBusiTripHelper.dateStrCut(busSaveChangeBillEntry, this.getModel());
                boolean isSuccess = args.getOperationResult().isSuccess();
                if (isSuccess) {
                    // 跳转申请详情页
                    BusiTripBillUtil.showBusTripDetail("wtam_busitripselfdetail", this.getModel(), this.getView());
                }
                break;
            case "submit":
                // Same date trimming as for save, again done before the success check.
                DynamicObjectCollection busChangeBillEntry = this.getView().getModel().getDataEntity().getDynamicObjectCollection("entryentity");
                MobBusiTripHelper.dateStrCut(busChangeBillEntry, this.getModel());
                boolean isSuccessSub = args.getOperationResult().isSuccess();
                if (isSuccessSub) {
                    // The caption is built by placing the trip bill name into the localized
                    // "{0}申请" template.
                    String applyName = ResManager.loadKDString("{0}申请",
                            "BusiTripMobOtherPlugin_1",
                            "wtc-wtam-formplugin",
                            BillTypeEnum.EVECTIONBILL.getBillName());
                    // Submit opens a success page that points at the detail form for this bill's
                    // id, whereas save goes straight to the detail page.
                    BillContainerService.getInstance().openSuccessPage(this.getView(),applyName, "wtam_busitripselfdetail",this.getModel().getDataEntity().getLong("id"));
                }

                break;
            default:
                break;
        }
    }
}
