// Stand-in for the platform class kd.wtc.wtbs.business.web.attperiod.PerAttPeriodQueryServiceImpl: reads the personal attendance periods (wtp_perattperiod).
package kd.wtc.wtbs.business.web.attperiod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam;

public class PerAttPeriodQueryServiceImpl {
    private static final PerAttPeriodQueryServiceImpl INSTANCE = new PerAttPeriodQueryServiceImpl();

    public static PerAttPeriodQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The personal periods of the persons (attperson) within the periods (periodentry); a set left null does not narrow. */
    public List<DynamicObject> queryPerAttPeriodDy(PerAttPeriodQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getAttPersonIdSet() != null) {
            filters.add(new QFilter("attperson", "in", param.getAttPersonIdSet()));
        }
        if (param.getPeriodIdSet() != null) {
            filters.add(new QFilter("periodentry.id", "in", param.getPeriodIdSet()));
        }
        return Arrays.asList(new HRBaseServiceHelper("wtp_perattperiod").query(param.getProperties(),
                filters.toArray(new QFilter[0]), "startdate"));
    }
}
