package kd.wtc.wtam.business.busitripmobile;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtam.business.busitrip.BusiTripBillKDStringHelper;
import kd.wtc.wtam.common.constants.busitripbill.BusiTripConstants;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;

/**
 * Display helpers of the mobile trip bill pages: the detail header, and the start/end texts of the trip rows.
 */
public final class MobBusiTripHelper implements BusiTripConstants {
    private static final MobBusiTripHelper INSTANCE = new MobBusiTripHelper();

    private MobBusiTripHelper() {
    }

    public static MobBusiTripHelper getInstance() {
        return INSTANCE;
    }

    /** Fills the detail header: the applicant's name, the attendance file's number and org, the bill number. */
    public void setHeaderInfo(DynamicObject bill, IFormView view) {
        DynamicObject person = bill.getDynamicObject("personid");
        DynamicObject attFile = bill.getDynamicObject("attfilebasef7");
        DynamicObject org = bill.getDynamicObject("org");
        // A bill without a person, attendance file or org shows an empty label rather than
        // failing.
        setText(view, "headname", person == null ? "" : person.getString("name"));
        setText(view, "headnumber", attFile == null ? "" : attFile.getString("number"));
        setText(view, "headorg", org == null ? "" : org.getString("name"));
        setText(view, "headbillno", bill.getString("billno"));
    }

    private static void setText(IFormView view, String key, String text) {
        Label label = view.getControl(key);
        // A page that lacks one of these labels skips it, so each layout can leave header fields
        // out.
        if (label != null) {
            label.setText(text == null ? "" : text);
        }
    }

    /** The first trip bill (of either trip bill entity) that matches the filter, or null. */
    public DynamicObject loadDynamicObject(QFilter filter) {
        // Loads through the BILL_OTHER entity name, and returns null when no bill matches.
        return new HRBaseServiceHelper(BILL_OTHER).loadDynamicObject(filter);
    }

    /** Writes each dated row's start and end texts, cut to what its methods show (day, half day, time). */
    public static void dateStrCut(DynamicObjectCollection entries, IDataModel model) {
        for (int i = 0; i < entries.size(); i++) {
            DynamicObject row = entries.get(i);
            // A row that lacks either date keeps its old texts, so both texts are written together
            // or not at all.
            if (row.getDate("startdate") == null || row.getDate("enddate") == null) {
                continue;
            }
            // The index i addresses the model's row, so the entries must be the model's own entry
            // rows in the same order.
            model.setValue("startdatestr", text(row.getDate("startdate"), row.getString("startmethod")), i);
            model.setValue("enddatestr", text(row.getDate("enddate"), row.getString("endmethod")), i);
        }
    }

    private static String text(Date date, String method) {
        // The text is formatted to the minute; only a custom time shows it whole.
        return dateTransformation(HRDateTimeUtils.format(date, "yyyy-MM-dd HH:mm"), method);
    }

    /**
     * The text of a "yyyy-MM-dd HH:mm" time by its method: the date for a whole day, the date and the half for a
     * half day, the date and time for a custom time.
     */
    public static String dateTransformation(String dateTime, String method) {
        return dateText(dateTime, method, BusiTripBillKDStringHelper.dayUp(), BusiTripBillKDStringHelper.dayDown());
    }

    /** The text of a "yyyy-MM-dd HH:mm" time by its method, a half day marked with the given morning or afternoon text. */
    public static String dateText(String dateTime, String method, String dayUp, String dayDown) {
        if (HRStringUtils.isEmpty(dateTime)) {
            return "";
        }
        // For example, "2024-03-05 09:00" gives the day "2024-03-05", and a morning half day gives
        // "2024-03-05上午". A text of ten characters or fewer is kept whole.
        String day = dateTime.length() > 10 ? dateTime.substring(0, 10) : dateTime;
        if (HRStringUtils.equals(method, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
            return day + dayUp;
        }
        if (HRStringUtils.equals(method, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
            return day + dayDown;
        }
        if (HRStringUtils.equals(method, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            return dateTime;
        }
        // Any other method, including null, shows only the date.
        return day;
    }
}
