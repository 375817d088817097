// Stand-in for the platform class kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper: the mobile bill pages' common services: the current user's person and attendance files (wtp_attfilebase) from the store, bill states and checks.
package kd.wtc.wtbs.business.mobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class MobileCommonServiceHelper {
    private static final MobileCommonServiceHelper INSTANCE = new MobileCommonServiceHelper();

    public static MobileCommonServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The person of the signed-in user (see BillUnifyService.getUserId). */
    public Long getUserId() {
        return BillUnifyService.getUserId();
    }

    /** The person's attendance files in use, each its latest version: "id", "boid", "attperson.id". */
    public List<Map<String, String>> getAttFile(Long personId) {
        Map<Long, DynamicObject> latest = BillCommonService.latestVersions(new QFilter("person", "=", personId),
                new QFilter("enable", "!=", "0"));
        List<Map<String, String>> files = new ArrayList<>(latest.size());
        for (Map.Entry<Long, DynamicObject> file : latest.entrySet()) {
            Map<String, String> item = new HashMap<>(4);
            item.put("id", file.getValue().getString("id"));
            item.put("boid", String.valueOf(file.getKey()));
            item.put("attperson.id", String.valueOf(WTCDynamicObjectUtils.getBaseDataId(file.getValue(), "person")));
            files.add(item);
        }
        return files;
    }

    /** A bill can still be edited while it is saved (A) or sent back (G). */
    public boolean isEditable(IDataModel model) {
        String status = model.getDataEntity().getString("billstatus");
        return "A".equals(status) || "G".equals(status);
    }

    /** The bill's attendance file is still stored and in use; otherwise a tip, and false. */
    public boolean judgeAttFile(IFormView view, String billName) {
        DynamicObject file = view.getModel().getDataEntity().getDynamicObject("attfile");
        if (file != null && !"0".equals(file.getString("enable"))) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("{0}人员的考勤档案已不可用。", "MobileCommonServiceHelper_0",
                "wtc-wtbs-business", billName));
        return false;
    }

    /** A bill page opened by primary key (or businessKey) is cancelled when the bill is no longer stored. */
    public void preOpenForm(PreOpenFormEventArgs args) {
        FormShowParameter parameter = args.getFormShowParameter();
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        pk = pk == null ? parameter.getCustomParam("businessKey") : pk;
        boolean given = pk != null && !"0".equals(String.valueOf(pk)) && !"".equals(pk);
        if (given && Store.load(((IFormView) args.getSource()).getEntityId(), pk) == null) {
            args.setCancel(true);
            args.setCancelMessage(ResManager.loadKDString("单据不存在，可能已被删除。", "MobileCommonServiceHelper_1",
                    "wtc-wtbs-business"));
        }
    }

    /** The params of the mobile org list: the filters the org F7 carried. */
    public Map<String, Object> generateMobOrgSelectParam(String otherFilters) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("_otherFilters_", otherFilters);
        return params;
    }
}
