/*
 * Guards the mobile trip change bill against stale attendance file access. After binding data, and
 * before save or submit, it checks the user's right on the file and then whether the selected file
 * is still the latest version. A failed check shows a confirm box, and before save or submit it
 * also cancels the operation. confirmCallBack re-runs the stored operation only when the version
 * box is confirmed.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.change.other;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtam.formplugin.mob.busitripbill.common.BusiTripMobCommon;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;

/**
 * 出差变更单-移动端-档案权限及版本校验
 */
public class MobBusiChangeOtherEditPlugin extends AbstractMobBillPlugIn {


    @Override
    public void preOpenForm(PreOpenFormEventArgs ee) {
        super.preOpenForm(ee);
        MobileCommonServiceHelper.getInstance().preOpenForm(ee);
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        boolean haveRight = BusiTripMobCommon.handleCheckAttFileRight(this.getView(), this.getModel());
        if (!haveRight) {
            BusiTripMobCommon.showAttFileRightChangeBox(this);
            return;
        }
        // An empty custom value means confirming the version box shown on opening re-runs nothing.
        BusiTripMobCommon.handleCheckAttFileVersion(this,"");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String key = ((FormOperate) args.getSource()).getOperateKey();
        if (HRStringUtils.equals(key, "save") || HRStringUtils.equals(key, "submit")) {
            boolean haveRight = BusiTripMobCommon.handleCheckAttFileRight(this.getView(), this.getModel());
            if (!haveRight) {
                BusiTripMobCommon.showAttFileRightChangeBox(this);
                args.setCancel(true);
                return;
            }
            // Passing the operation key stores it in the version box, so confirming the box
            // re-invokes save or submit against the refreshed file.
            boolean haveVersionRange = BusiTripMobCommon.handleCheckAttFileVersion(this,key);
            if (!haveVersionRange) {
                args.setCancel(true);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // Only the confirmed version box re-runs an operation. The rights box carries an empty
        // custom value.
        if (HRStringUtils.equals("CONFIRM_TYPE_ATT_VERSION", callBackId)
                && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            String customVal = messageBoxClosedEvent.getCustomVaule();
            if(HRStringUtils.isNotEmpty(customVal)){
                // The re-run passes through beforeDoOperation again, where the version check now
                // passes because the earlier check updated or cleared the file field.
                this.getView().invokeOperation(customVal);
            }
        }
    }
}
