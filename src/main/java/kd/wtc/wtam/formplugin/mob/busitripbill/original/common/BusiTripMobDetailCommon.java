/*
 * Shared helper for the mobile trip-bill detail pages. It holds no state and works on the view and
 * model passed in by the calling plugin. handleDetailButton picks which header and action panels
 * show from billstatus, the workflow flag and editability. clickChange checks that the bill may be
 * changed, then opens a change page seeded with a map of the original data. jumpToEdit releases
 * the current user's mutex on the record and opens the paired edit entity, optionally telling it
 * to clear the attendance file.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.original.common;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtam.business.busitrip.BusiTripBillService;
import kd.wtc.wtam.business.busitripmobile.MobBusiEntityRelationHelper;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripBusiness;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * description: 原出差单和自由出差单信息填充类。
 */
public class BusiTripMobDetailCommon {


    private static final Log LOG = LogFactory.getLog(BusiTripMobDetailCommon.class);


    /**
     * 控制头部各个按钮是否显示。
     *
     * @param model
     */
    public void handleDetailButton(IDataModel model, IFormView formView) {
        DynamicObject busiTripBill = model.getDataEntity(true);
        String billStatus = busiTripBill.getString("billstatus");

        // 先隐藏所有按钮。
        formView.setVisible(Boolean.FALSE, "headerflex", "approvalflex", "buttonflex", "changebuttonflex","leftflex","rightflex", "unsubmitbuttonflex");
        Object flagWorkFlow = formView.getFormShowParameter().getCustomParam("flagWorkFlow");

        // Any value of flagWorkFlow but FALSE enables the workflow layout.
        if (flagWorkFlow != null && !Boolean.FALSE.equals(flagWorkFlow)) {
            formView.setVisible(Boolean.TRUE, "leftflex");
            formView.setVisible(Boolean.TRUE, "rightflex");
            // In workflow mode an editable bill gets the approval, header and button panels. A
            // read-only bill gets approval and header, plus the change panel for status C or the
            // unsubmit panel for D and B.
            boolean editable = MobileCommonServiceHelper.getInstance().isEditable(model);
            if (editable) {
                formView.setVisible(Boolean.TRUE, "approvalflex", "headerflex", "buttonflex");
            } else {
                formView.setVisible(Boolean.TRUE, "approvalflex", "headerflex");
                if ("C".equals(billStatus)) {
                    formView.setVisible(Boolean.TRUE, "changebuttonflex");
                } else if ("D".equals(billStatus) || "B".equals(billStatus)) {
                    formView.setVisible(Boolean.TRUE, "unsubmitbuttonflex");
                }
            }
        }

        // These status checks run after the workflow block and override it. Status A or G always
        // shows header and buttons, and A then hides approvalflex again. Example: flagWorkFlow
        // TRUE, editable, status A ends with leftflex, rightflex, headerflex and buttonflex
        // visible and approvalflex hidden.
        if (StringUtils.equalsAny(billStatus, "A", "G")) {
            formView.setVisible(Boolean.TRUE, "headerflex", "buttonflex");
        }
        if (StringUtils.equalsAny(billStatus, "A")) {
            formView.setVisible(Boolean.FALSE, "approvalflex");
        }

    }


    /**
     * Two guards run before the change page opens, and each failure ends with a tip notification.
     * The bill must have isnewbill true, and couldChange must find a matching change setting on at
     * least one entry row.
     */
    public void clickChange(IDataModel model, IFormView formView) {
        DynamicObject dataEntity = model.getDataEntity(true);
        if (!dataEntity.getBoolean("isnewbill")) {
            formView.showTipNotification(BillUnifyKDStringHelper.changeRepeat(BillTypeEnum.EVECTIONBILL.getBillName()));
            return;
        }
        // 是否存在变更.
        if (!couldChange(formView, model.getDataEntity(true))) {
            formView.showTipNotification(ResManager.loadKDString("该{0}单不允许变更。", "BusiTripMobDetailCommon_0", "wtc-wtam-formplugin", BillTypeEnum.EVECTIONBILL.getBillName()));
            return;
        }

        // The change page receives the original data under key wtam_busitripbill and the bill id
        // under pkId. When billChangeOpenType returns SELF the self-service change form opens; any
        // other result opens the general one.
        Map<String, Object> returnMap = getReturnMap(model.getDataEntity());
        Map<String, Object> customParams = new HashMap<String, Object>(2);
        customParams.put("wtam_busitripbill",returnMap);
        customParams.put("pkId",model.getDataEntity().getLong("id"));
        BillApplyTypeEnum billApplyTypeEnum=new BillCommonService().billChangeOpenType(model.getDataEntity(true));
        String targetFormId = billApplyTypeEnum == BillApplyTypeEnum.SELF ? "wtam_buchangeselfmob" : "wtam_busichangedetail";
        BillContainerService.getInstance().openChangePage(formView, targetFormId, customParams);
    }

    /**
     * Builds one BustripEntityCheckService per entry row from the bill's attfile id and the view's
     * entity and app ids. It returns true at the first row whose getMatchChangeSet is non-null. An
     * empty entry collection yields false.
     */
    private boolean couldChange(IFormView view, final DynamicObject dynamicObject) {
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
        Long attFileBo = dynamicObject.getLong("attfile.id");
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(view);
        for (DynamicObject entryRow : entryEntity) {
            BustripEntityCheckService billCommonCheckHelper = new BustripEntityCheckService(attFileBo, UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIP, entryRow, view.getEntityId(), appId);
            DynamicObject matchChangeSet = billCommonCheckHelper.getMatchChangeSet();
            boolean isMatch = Objects.nonNull(matchChangeSet);
            if (isMatch) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> getReturnMap(DynamicObject dynamicObject) {
        BusiTripBillService billService = new BusiTripBillService();
        return billService.genOriginDataMap(dynamicObject);
    }

    /**
     * The pk id is cast from the show parameter to Long, so the form must have been opened with a
     * Long pk. isAbnormal is always passed FALSE, which BusiTripMobEidtPlugin reads after binding.
     * needCleanAttFile is added only when requested, and BusiTripMobChoseAttFilePlugin reads it.
     */
    public static void jumpToEdit(boolean needCleanAttFile, IFormView formView, IDataModel dataModel) {
        MobileBillShowParameter formShowParameter = (MobileBillShowParameter) formView.getFormShowParameter();
        //抢占式数据权限的剔除
        MobBusiTripBusiness.getInstance().releaseMutexIfIsCurrentUser((Long)formShowParameter.getPkId(),formView.getEntityId());
        // The edit form id comes from the current entity id through MobBusiEntityRelationHelper,
        // so each detail entity opens its paired edit entity.
        String targetFormId = MobBusiEntityRelationHelper.getOriginalEntityEdit(formView.getEntityId());
        Map<String, Object> customParams = new HashMap<String, Object>(2);
        customParams.put("isAbnormal", Boolean.FALSE);
        if (needCleanAttFile) {
            customParams.put("needCleanAttFile", Boolean.TRUE);
        }
        BillContainerService.getInstance().openEditPage(formView, targetFormId, dataModel.getDataEntity().getLong("id"), customParams);
    }


}
