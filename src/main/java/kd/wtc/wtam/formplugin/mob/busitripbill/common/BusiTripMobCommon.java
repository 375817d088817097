/*
 * Shared checks on the attendance file chosen in the mobile trip bill forms. The rights check asks
 * BillCommonService whether the user may act on the file's boid. The version check compares the
 * selected attfilebasef7 record with the latest one for the same boid and corrects the model when
 * they differ. Both report through a confirm box, whose callback id and custom value the calling
 * plugin handles in confirmCallBack.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.common;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public class BusiTripMobCommon {

    private static final Log LOG = LogFactory.getLog(BusiTripMobCommon.class);

    /**
     * 判断权限变更
     * @return false ：为false时表示无权限，true为有权限
     */
    public static boolean handleCheckAttFileRight(IFormView formView, IDataModel dataModel){
        DynamicObject attFile = (DynamicObject) dataModel.getValue("attfile");
        // No file chosen yet counts as having the right, so a bill without a file is not blocked.
        if(attFile == null){
            return true;
        }
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(formView);
        // The result depends on the file's boid rather than on the selected version id.
        return BillCommonService.getInstance().haveAttFileRight(attFile.getLong("boid"),appId,formView.getEntityId(),"attfilebasef7");
    }
    /**
     * 权限变更提示
     */
    public static void showAttFileRightChangeBox(AbstractMobBillPlugIn billPlugIn){
        String title =  ResManager.loadKDString("权限变更", "BusiTripMobCommon_0", "wtc-wtam-formplugin", new Object[0]);
        String msg = ResManager.loadKDString("你没有当前{0}人在此单据上的操作权限。", "BusiTripMobCommon_1", "wtc-wtam-formplugin", new Object[] {BillTypeEnum.EVECTIONBILL.getBillName()});
        // The custom value is empty, so confirming this box leaves the caller nothing to re-run.
        openConfirmBox(billPlugIn, title, msg, "CONFIRM_TYPE_ATT_RIGHT","");
    }


    /**
     * 根据当前档案的boid获取人员最新的档案id，判断和前端带过来的档案id是否一致，不一致更换档案版本并提示档案版本变化
     * @param billPlugIn  插件
     * @param openConfirmCustomVal  触发的操作名称，点击确定时触发该操作
     * @return 返回true表示一致，false 不一致
     */
    public static boolean handleCheckAttFileVersion(AbstractMobBillPlugIn billPlugIn,String openConfirmCustomVal){
        IFormView view = billPlugIn.getView();
        IDataModel model = view.getModel();
        DynamicObject attfileF7Dy = (DynamicObject) model.getValue("attfilebasef7");
        // Without a selected file there is nothing to compare, and the check passes.
        if(attfileF7Dy == null){
            return true;
        }
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(billPlugIn.getView());
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr(appId,billPlugIn.getView().getEntityId());
        DynamicObject attfileTop1 = BillCommonService.getInstance().getAttFileBoTop1(attfileF7Dy.getLong("boid"),attr);
        String title = ResManager.loadKDString("版本变化", "BusiTripMobCommon_2", "wtc-wtam-formplugin", new Object[0]);
        String msg = ResManager.loadKDString("{0}人员的档案版本发生了变化，页面将显示最新档案的人员信息。", "BusiTripMobCommon_3", "wtc-wtam-formplugin", new Object[] {BillTypeEnum.EVECTIONBILL.getBillName()});
        if(attfileTop1 == null){
            // When no current version exists for the boid, both file fields are cleared and false
            // stops the caller.
            openConfirmBox(billPlugIn, title, msg, "CONFIRM_TYPE_ATT_VERSION",openConfirmCustomVal);
            model.setValue("attfile",null);
            model.setValue("attfilebasef7",null);
            return false;
        }
        LOG.info("BusiTripMobCommon_handleCheckAttFileVersion attfileF7_id={},attfileTop1_id = {}",attfileF7Dy.getLong("id"),attfileTop1.getLong("id"));
        // Both ids are primitive longs, so == compares values. Example: a selected id 101 against
        // a latest id 205 sets attfilebasef7 to 205 and returns false, leaving attfile as it is.
        boolean sameVersion = attfileF7Dy.getLong("id") == attfileTop1.getLong("id");
        if(!sameVersion){
            openConfirmBox(billPlugIn, title, msg, "CONFIRM_TYPE_ATT_VERSION",openConfirmCustomVal);
            model.setValue("attfilebasef7",attfileTop1.getLong("id"));
            return false ;
        }else{
            return true;
        }
    }
    /**
     * @param title  是确认框的标题。
     * @param detail  是详细内容。
     * @param callBackId   为您识别回调的标识，用于区分是哪一次回调。
     */
    private static void openConfirmBox(AbstractMobBillPlugIn billPlugIn, String title, String detail, String callBackId,String openConfirmCustomVal) {
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(callBackId, billPlugIn);
        Map<Integer, String> btnNameMaps = new HashMap<>(16);
        // Every possible result gets the same localized label, so the single OK button reads the
        // same whatever result value it maps to.
        for (MessageBoxResult messageBoxResult : MessageBoxResult.values()) {
            btnNameMaps.put(messageBoxResult.getValue(), ResManager.loadKDString("确定", "BusiTripMobCommon_4", "wtc-wtam-formplugin", new Object[0]));
        }

        billPlugIn.getView().showConfirm(title, detail, MessageBoxOptions.OK, ConfirmTypes.Save, confirmCallBackListener, btnNameMaps,openConfirmCustomVal);
    }

}
