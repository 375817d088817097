/*
 * Tests the change flow of audited trip bills. Op change on a bill form or list row opens a
 * history list as the last form, and that list's parent view is the change bill. The constructor
 * saves an enabled wtbd_tpchangeset row, which the refusal test later edits to name a travel type.
 * A change is saved as a new wtam_busitripbill row linked to its source by parent, and the
 * source's attachments are copied to it. A change is refused for status, an earlier change, the
 * no-trip flag, the change setting, a lock held by another user, or a selection from the wrong
 * list.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import static kd.wtc.wtam.formplugin.web.busitripbill.BusiTripBillEditTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Runner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The change bill of an audited trip bill, from its form and from the self list. */
public class BusiTripChangeBillTest {
    private final TripSeed seed = new TripSeed();
    private final HRBaseServiceHelper bills = new HRBaseServiceHelper("wtam_busitripbill");

    public BusiTripChangeBillTest() {
        // This runs after the TripSeed field is built, so every test starts with an enabled change
        // setting.
        TripSeed.save("wtbd_tpchangeset", "enable", "1");
    }

    @Test
    public void anAuditedBillIsAdjustedUnderTheLockAndASelfBillIsCancelled() {
        long id = TripBills.bill(seed, "BT-001", "C", "2024-03-04", "2024-03-06");
        // An attachment is linked to the bill through finterid, so the change can be checked for a
        // copy.
        TripSeed.save("bos_attachment", "finterid", String.valueOf(id), "fbilltype", "wtam_busitripbill", "name", "行程单.pdf");
        IFormView bill = Runner.open("wtam_busitripbill", id);
        Runner.operate(bill, "change");
        ListView history = (ListView) Runner.lastOpened();
        // The history list is the form opened last; the change form is its parent view.
        IFormView change = history.getParentView();
        assertEquals("wtam_busibillchange", change.getFormShowParameter().getFormId());
        assertEquals("原单信息", Runner.rows(history).get(0).getString("inputdevicetype"));
        DynamicObjectCollection rows = change.getModel().getEntryEntity("entryentity");
        assertEquals(1, rows.size());
        assertEquals("拜访客户BT-001", rows.get(0).getString("tripresontex"));
        // The change row keeps the id of the source bill's entry row in entryparentid.
        assertEquals(bills.queryOne(id).getDynamicObjectCollection("entryentity").get(0).getLong("id"), rows.get(0).getLong("entryparentid"));

        Runner.selectEntryRows(change, "entryentity", 0);
        Runner.operate(change, "editentry");
        // Shortens the row so it ends on 5 March at mark 2.
        TripSeed.fill(Runner.lastOpened(), seed.business, "2024-03-04", 2, "2024-03-05", 2, null);
        Runner.click(Runner.lastOpened(), "btnok");
        assertTrue(Runner.operate(change, "save").isSuccess());
        assertTrue(Runner.operate(change, "submit").isSuccess());
        DynamicObject stored = bills.queryOne(change.getModel().getDataEntity().getPkValue());
        // The stored change points at the source bill through parent and carries the ischange
        // flag.
        assertEquals(id, stored.getLong("parent"));
        assertTrue(stored.getBoolean("ischange"));
        assertEquals("B", stored.getString("billstatus"));
        assertEquals(TripSeed.date("2024-03-05"), stored.getDynamicObjectCollection("entryentity").get(0).getDate("enddate"));
        DynamicObject copy = new HRBaseServiceHelper("bos_attachment").loadDynamicObject(new QFilter("finterid", "=", stored.getPkValue()));
        // The attachment copied to the change carries the change form id as its bill type.
        assertEquals("wtam_busibillchange", copy.getString("fbilltype"));
        Runner.close(change, null);

        // applytyperadio 0 puts the bill in the self list, where change opens
        // wtam_busiselfbillchange.
        long self = TripBills.bill(seed, "BT-002", "C", "2024-04-01", "2024-04-02", "applytyperadio", "0");
        ListView list = Runner.openList("wtam_busitripselfbill");
        assertEquals("BT-002", Runner.rows(list).get(2).getString("billno"));
        Runner.select(list, 2);
        Runner.operate(list, "change");
        change = Runner.lastOpened().getParentView();
        assertEquals("wtam_busiselfbillchange", change.getFormShowParameter().getFormId());
        // treatmethodgroup 1 turns the change into no trip: triptime drops to zero on the row, and
        // the saved change has isnottrip.
        Runner.setValue(change, "treatmethodgroup", "1");
        assertEquals(BigDecimal.ZERO, change.getModel().getEntryEntity("entryentity").get(0).getBigDecimal("triptime"));
        assertTrue(Runner.operate(change, "save").isSuccess());
        stored = bills.queryOne(change.getModel().getDataEntity().getPkValue());
        assertTrue(stored.getBoolean("isnottrip"));
        assertEquals(self, stored.getLong("parent"));
        assertEquals(0, stored.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("triptime").signum());
    }

    @Test
    public void theSumFollowsTheRowsWhenTheChangeTurnsNoTripAndBack() {
        long id = TripBills.bill(seed, "BT-S", "C", "2024-03-04", "2024-03-06");
        Runner.operate(Runner.open("wtam_busitripbill", id), "change");
        IFormView change = Runner.lastOpened().getParentView();
        String sum = Runner.text(change, "sumstr");
        // 4 to 6 March gives 3.00 days. Setting no trip rewrites only that figure to 0.00, and
        // setting 0 restores the exact earlier text.
        assertTrue(sum, sum.endsWith(" 3.00天"));
        Runner.setValue(change, "treatmethodgroup", "1");
        assertEquals(sum.replace("3.00天", "0.00天"), Runner.text(change, "sumstr"));
        Runner.setValue(change, "treatmethodgroup", "0");
        assertEquals(sum, Runner.text(change, "sumstr"));
    }

    @Test
    public void billsThatMayNotChangeAreRefusedWithTheirReasons() {
        // Status A is not audited, so the change is refused.
        assertEquals("只有审核通过的单据才能变更。", refusal(TripBills.bill(seed, "BT-A", "A", "2024-03-04", "2024-03-04")));
        long changed = TripBills.bill(seed, "BT-C", "C", "2024-03-04", "2024-03-04");
        // BT-C already has the change BT-C1, so a second change of BT-C is refused.
        TripBills.change(seed, changed, "BT-C1", "C", "2024-03-05", "2024-03-05");
        assertEquals("该出差单已变更，不能重复变更。", refusal(changed));
        assertEquals("已销差的数据不能变更。", refusal(TripBills.bill(seed, "BT-N", "C", "2024-03-04", "2024-03-04", "isnottrip", true)));
        // Once the enabled setting names the training type, a change of BT-T is refused.
        DynamicObject set = new HRBaseServiceHelper("wtbd_tpchangeset").queryOne("id", new QFilter("enable", "=", "1"));
        set.set("traveltype", seed.training);
        new HRBaseServiceHelper("wtbd_tpchangeset").saveOne(set);
        assertEquals("该出差单不允许变更。", refusal(TripBills.bill(seed, "BT-T", "C", "2024-03-04", "2024-03-04")));
    }

    @Test
    public void aLockedBillAndListSelectionsThatMayNotChangeAreRefused() {
        long id = TripBills.bill(seed, "BT-L", "C", "2024-03-04", "2024-03-04");
        IFormView bill = Runner.open("wtam_busitripbill", id);
        Runner.operate(bill, "change");
        IFormView change = Runner.lastOpened().getParentView();
        Runner.signIn(2L);
        // User 1 holds the open change form, so user 2 is refused with a lock message naming user
        // 1.
        assertTrue(refusal(id).startsWith("数据正被用户1锁定"));
        Runner.close(change, null);
        // With the change form closed, the same bill opens its change form again.
        Runner.operate(bill, "change");
        assertEquals("wtam_busibillchange", Runner.lastOpened().getParentView().getFormShowParameter().getFormId());

        TripBills.bill(seed, "BT-S", "C", "2024-04-01", "2024-04-01", "applytyperadio", "0");
        ListView others = Runner.openList("wtam_busitripbill");
        Runner.rows(others);
        Runner.select(others, 0, 1);
        Runner.operate(others, "change");
        // Two selected rows are refused, since change takes one bill.
        assertEquals("请选择一条单据变更。", last(others));
        Runner.signIn(TripSeed.USER);
        Runner.select(others, 0);
        Runner.operate(others, "change");
        // Signed in as TripSeed.USER, row 0 of the for-others list gets the message for one's own
        // bill, and the self list's row 0 gets the reverse message.
        assertEquals("不可在为他人申请页面变更本人申请的单据。", last(others));
        ListView self = Runner.openList("wtam_busitripselfbill");
        Runner.rows(self);
        Runner.select(self, 0);
        Runner.operate(self, "change");
        assertEquals("不可在本人申请页面变更他人为我申请的单据。", last(self));
    }

    /** Asks for a change from the bill's form; returns the tip it shows. */
    private static String refusal(long id) {
        // Opens the bill's form anew on every call and returns its newest message, or null.
        IFormView bill = Runner.open("wtam_busitripbill", id);
        Runner.operate(bill, "change");
        return last(bill);
    }
}
