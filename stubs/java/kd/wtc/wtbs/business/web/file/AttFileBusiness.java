// Stand-in for the platform class kd.wtc.wtbs.business.web.file.AttFileBusiness: opens an attendance file.
package kd.wtc.wtbs.business.web.file;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;

public class AttFileBusiness {
    /** Opens the file's detail (wtp_attfilebase, for viewing) over the view; the plugin hears its closing. */
    public static void showAttFileDetailForm(IFormView view, IFormPlugin plugin, String actionId, Long fileId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId("wtp_attfilebase");
        parameter.setPkId(fileId);
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCloseCallBack(new CloseCallBack(plugin, actionId));
        view.showForm(parameter);
    }
}
