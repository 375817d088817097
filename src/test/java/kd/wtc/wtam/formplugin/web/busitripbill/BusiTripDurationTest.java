/*
 * Checks the duration text that the trip-row form shows in strapplytime, and its refusal of time
 * methods that a trip type does not allow. Each test starts from a fresh TripSeed. It can change
 * one rule on a stored trip type, then opens a new staff bill and adds a row through the toolbar
 * and the row form. It reads back the row form's text and its last message.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import static kd.wtc.wtam.formplugin.web.busitripbill.BusiTripBillEditTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Runner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The duration the trip-row form shows follows the trip type's stored rules. */
public class BusiTripDurationTest {
    private final TripSeed seed = new TripSeed();

    /**
     * Edits the stored trip type in place. It has to run before row(), because the row form reads
     * the type's rules when the row is filled.
     */
    private void rule(long typeId, String field, Object value) {
        HRBaseServiceHelper types = new HRBaseServiceHelper("wtbd_traveltype");
        DynamicObject type = types.queryOne(typeId);
        type.set(field, value);
        types.saveOne(type);
    }

    private IFormView row(long type, String start, int startMethod, String end, int endMethod) {
        return TripSeed.addRow(seed.newBill("wtam_busitripbill"), type, start, startMethod, end, endMethod, "出差");
    }

    @Test
    public void halfDaysCountHalfAndHoursAreRoundedToTheTypesStep() {
        IFormView info = row(seed.business, "2024-03-04", 1, "2024-03-05", 0);
        assertEquals("1天", Runner.text(info, "strapplytime"));

        // With minunit set to 1, hours on the training type are rounded up to whole hours.
        rule(seed.training, "minunit", 1);
        // 09:00 to 18:30 is 9.5 hours, which rounds up to the 1-hour step and gives 10小时 plus the
        // rounding notice.
        info = row(seed.training, "2024-03-04 09:00", 3, "2024-03-04 18:30", 3);
        assertEquals("10小时", Runner.text(info, "strapplytime"));
        assertEquals("出差时长已按最小单位1小时向上取整。", last(info));
    }

    @Test
    public void rangesTheTypeDoesNotAllowAreRefused() {
        // Storing applytimetype "2" on the business type makes this row's start method 0 and end
        // method 1 unacceptable. The row form reports the type by name and stays open.
        rule(seed.business, "applytimetype", "2");
        IFormView info = row(seed.business, "2024-03-04", 0, "2024-03-04", 1);
        assertEquals("出差类型“公务出差”不支持所选的时间方式。", last(info));
        assertFalse(((FormView) info).isClosed());
    }
}
