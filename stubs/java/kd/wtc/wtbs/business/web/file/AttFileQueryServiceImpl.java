// Stand-in for the platform class kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl: reads attendance files (wtp_attfilebase).
package kd.wtc.wtbs.business.web.file;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AttFileQueryServiceImpl {
    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The files with these ids. */
    public List<DynamicObject> queryAttFileByIds(String properties, List<Object> ids) {
        return Arrays.asList(new HRBaseServiceHelper("wtp_attfilebase").query(properties,
                new QFilter("id", "in", ids).toArray()));
    }
}
