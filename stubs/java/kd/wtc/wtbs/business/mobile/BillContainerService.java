// Stand-in for the platform class kd.wtc.wtbs.business.mobile.BillContainerService: moves between the pages of a mobile bill (edit, detail, change, success) and back to the source.
package kd.wtc.wtbs.business.mobile;

import java.util.Map;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;

public class BillContainerService {
    /** The page that tells a bill was submitted. */
    public static final String SUCCESS_PAGE = "wtbs_mobsuccess";
    private static final BillContainerService INSTANCE = new BillContainerService();

    public static BillContainerService getInstance() {
        return INSTANCE;
    }

    /** Opens the edit form on a stored bill. */
    public void openEditPage(IFormView view, String formId, long pkId, Map<String, Object> customParams) {
        view.showForm(bill(formId, pkId, OperationStatus.EDIT, customParams));
    }

    /** Opens the detail form of a stored bill. */
    public void openDetailPage(IFormView view, String formId, long pkId, Map<String, Object> customParams) {
        view.showForm(bill(formId, pkId, OperationStatus.VIEW, customParams));
    }

    /** Opens a change form with new data, the original bill in the custom params. */
    public void openChangePage(IFormView view, String formId, Map<String, Object> customParams) {
        view.showForm(bill(formId, null, OperationStatus.ADDNEW, customParams));
    }

    /** Opens the success page of a submitted bill; it links to the bill's detail form. */
    public void openSuccessPage(IFormView view, String applyName, String detailFormId, long pkId) {
        FormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId(SUCCESS_PAGE);
        parameter.setCaption(applyName);
        parameter.setCustomParam("applyname", applyName);
        parameter.setCustomParam("detailformid", detailFormId);
        parameter.setCustomParam("pkid", pkId);
        view.showForm(parameter);
    }

    /** Leaves the page: back to the page it was opened from. */
    public void returnSource(IFormView view) {
        view.close();
    }

    private static MobileBillShowParameter bill(String formId, Object pkId, OperationStatus status,
                                                Map<String, Object> customParams) {
        MobileBillShowParameter parameter = new MobileBillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(status);
        if (customParams != null) {
            parameter.getCustomParams().putAll(customParams);
        }
        return parameter;
    }
}
