package kd.wtc.wtam.business.busitripmobile;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.wtc.wtbs.business.bill.BillCommonService;

/**
 * Checks a permission item of the current user on the entity of a mobile form, in the app the form runs in.
 */
public final class CheckWtamPermissionHelper {
    private static final Log LOG = LogFactory.getLog(CheckWtamPermissionHelper.class);
    private static final CheckWtamPermissionHelper INSTANCE = new CheckWtamPermissionHelper();

    private CheckWtamPermissionHelper() {
    }

    public static CheckWtamPermissionHelper getInstance() {
        return INSTANCE;
    }

    /** Whether the current user holds the permission item on the form's entity. */
    public boolean checkPermission(String permItemId, IFormView view) {
        // The app id is resolved from this view, so the same item is checked against the app the
        // form runs in rather than a fixed app.
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(view);
        boolean permitted = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), appId,
                view.getEntityId(), permItemId);
        // Every check is logged together with its item, entity and result.
        LOG.info("CheckWtamPermissionHelper.checkPermission item={}, entity={}, permitted={}", permItemId,
                view.getEntityId(), permitted);
        return permitted;
    }
}
