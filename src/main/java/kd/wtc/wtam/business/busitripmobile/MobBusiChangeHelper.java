package kd.wtc.wtam.business.busitripmobile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtam.common.constants.busitripbill.BusiTripConstants;

/**
 * Reads the trip bills as change bills (a change bill shares the table of the trip bill, so an original bill reads
 * here too, with its own values) and fills the header of the mobile change pages.
 */
public final class MobBusiChangeHelper implements BusiTripConstants {
    private static final MobBusiChangeHelper INSTANCE = new MobBusiChangeHelper();
    /**
     * All reads go through the CHANGE_OTHER entity. Because the table is shared, original bills
     * load here too.
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper(CHANGE_OTHER);

    private MobBusiChangeHelper() {
    }

    public static MobBusiChangeHelper getInstance() {
        return INSTANCE;
    }

    /** The bill (original or change) with its rows, or null. */
    public DynamicObject loadSingle(Object pkId) {
        // A null key returns null without running a query.
        return pkId == null ? null : helper.loadDynamicObject(new QFilter("id", "=", pkId));
    }

    /** The first bill that matches the filter, or null. */
    public DynamicObject loadDynamicObject(QFilter filter) {
        return helper.loadDynamicObject(filter);
    }

    /** Every bill that matches the filters. */
    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return helper.loadDynamicObjectArray(filters);
    }

    /** The header of a change page reads as the detail header: applicant, attendance file, org, bill number. */
    public void setHeaderInfo(DynamicObject bill, IFormView view) {
        // This delegates to the detail helper, so the change and detail headers are filled the
        // same way.
        MobBusiTripHelper.getInstance().setHeaderInfo(bill, view);
    }
}
