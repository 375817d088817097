/*
 * Seeds a chain of three trip bill versions (an original, a first change, a second change marked
 * as no trip) and checks the history page opened from the change detail. Rows come newest first,
 * each with its change number, treatment, title, dates and per-type durations. Opened from the
 * first change, the page lists only that version and the original.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill;

import static kd.wtc.wtam.formplugin.mob.busitripbill.MobChangeSeed.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Date;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.standin.Runner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The change history of a trip bill on mobile. */
public class BusiTripHistoryTest {
    private final MobTripSeed seed = new MobTripSeed();

    /**
     * Builds one version: a parent of 0 makes an original with ischange false, any other parent
     * makes a change. The day argument sets the day of month of createtime and edate.
     */
    private long version(String status, long parent, long original, int day, Object... fields) {
        Date at = MobChangeSeed.date("2024-03-0" + day);
        // Adds 9 * 3600000 ms, which is nine hours, to createtime for applydate. That is why the
        // first change shows a submit time of 09:00.
        Object[] head = {"ischange", parent != 0L, "parent", parent, "originalid", original, "createtime", at,
                "applydate", new Date(at.getTime() + 9 * 3600000L), "sdate", MobChangeSeed.date("2024-03-04"), "edate", at};
        Object[] all = new Object[head.length + fields.length];
        System.arraycopy(head, 0, all, 0, head.length);
        System.arraycopy(fields, 0, all, head.length, fields.length);
        long id = MobChangeSeed.bill(seed, "BT-H", status, all);
        // An original's id exists only after its first save, so the bill is reloaded, given its
        // own id as originalid and saved again.
        if (original == 0L) {
            // an original is its own original
            DynamicObject bill = MobTripSeed.stored(id);
            bill.set("originalid", id);
            new HRBaseServiceHelper("wtam_busitripbill").saveOne(bill);
        }
        return id;
    }

    @Test
    public void aBillChangedTwiceListsItsVersionsNewestFirst() {
        long original = version("C", 0L, 0L, 5, "isnewbill", false);
        long first = version("C", original, original, 6, "isnewbill", false);
        // The second change is left in status B and sets isnottrip, which the history shows as
        // 单据作废. The first change, without isnottrip, shows 单据调整.
        long second = version("B", first, original, 7, "isnottrip", true);
        Runner.click(MobChangeSeed.detail("wtam_buchangeselfdetail", second), "historyflex");
        IFormView history = Runner.lastOpened();
        assertEquals(3, history.getModel().getEntryRowCount("entryentity"));
        assertEquals("“第2次变更”", row(history, 0).getString("changenum"));
        assertEquals("单据作废", row(history, 0).getString("trestmethod"));
        assertEquals("李四的出差变更单", row(history, 0).getString("changetitle"));
        assertEquals("2024-03-07", row(history, 0).getString("endtime"));
        // Each type line is its name, a space, the total and the unit, joined by newlines. The
        // no-trip version shows zero for both types, while the original shows 1 day and 8 hours.
        assertEquals("公务出差 0天\n培训出差 0小时", row(history, 0).getString("busitriptime"));
        assertEquals("“第1次变更”", row(history, 1).getString("changenum"));
        assertEquals("单据调整", row(history, 1).getString("trestmethod"));
        assertEquals("2024-03-06 09:00", row(history, 1).getString("submitdate"));
        assertEquals("【原单】", row(history, 2).getString("changenum"));
        assertEquals("李四的出差单", row(history, 2).getString("changetitle"));
        assertEquals("2024-03-04", row(history, 2).getString("starttime"));
        assertEquals("公务出差 1天\n培训出差 8小时", row(history, 2).getString("busitriptime"));
        // The original has no treatment, so the treatment flex of its row, the third, is hidden.
        assertFalse(Runner.visible(history, "trestmethodflex#2"));

        // Opened from the first change, the history holds two rows, so newer versions are not
        // listed.
        Runner.click(MobChangeSeed.detail("wtam_buchangeselfdetail", first), "historyflex");
        assertEquals(2, Runner.lastOpened().getModel().getEntryRowCount("entryentity"));
    }
}
