// Stand-in for the platform class kd.wtc.wtbs.business.web.mservice.HRCSMServiceImpl: data rules of the HR permission service; none are set up.
package kd.wtc.wtbs.business.web.mservice;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public class HRCSMServiceImpl {
    private static final HRCSMServiceImpl INSTANCE = new HRCSMServiceImpl();

    public static HRCSMServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The data rule that narrows a basedata field for the user; null as no data rules are set up. */
    public QFilter getDataRuleForBdProp(long userId, String appId, String entityNum, String propKey, String permItemId,
                                        Map<String, Object> params) {
        return null;
    }
}
