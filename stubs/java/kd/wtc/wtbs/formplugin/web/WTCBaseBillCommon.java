// Stand-in for the platform class kd.wtc.wtbs.formplugin.web.WTCBaseBillCommon: common checks of attendance bill forms.
package kd.wtc.wtbs.formplugin.web;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;

public class WTCBaseBillCommon {
    /** False, with a tip and the operation cancelled, when the bill's attendance file is no longer stored. */
    public static boolean verifyAttFileExist(BeforeDoOperationEventArgs args, IFormView view) {
        long fileId = view.getModel().getDataEntity().getLong("attfile.id");
        if (fileId == 0L || BustripEntityCheckService.attFile(fileId) != null) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("考勤档案已被删除，请重新选择。", "WTCBaseBillCommon_0", "wtc-wtbs-formplugin"));
        args.setCancel(true);
        return false;
    }
}
