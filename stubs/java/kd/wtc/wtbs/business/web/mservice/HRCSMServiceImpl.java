// Stand-in for the platform class kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl: data rules of the HR permission service; permissions are not rebuilt, so no rule narrows what the user sees.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public class HRCSMServiceImpl {
    private static final HRCSMServiceImpl INSTANCE = new HRCSMServiceImpl();

    public static HRCSMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The data rule that narrows a basedata field for the user: permissions are not rebuilt, so none (null) narrows it. */
    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propKey, String permItemId,
                                        Map<String, Object> params) {
        return null;
    }
}
