/*
 * Drives the mobile change of an already filed trip bill from start to finish. Each test seeds a
 * person through MobTripSeed and stores a two-row bill with MobChangeSeed.bill. It then opens the
 * bill's detail, taps change, works the change page and checks both the form and what is stored.
 * Change settings are saved into wtbd_tpchangeset before the bill, because the fields and options
 * the change page allows depend on them. JUnit builds one instance per test method, and the seed
 * constructor clears the store, so every test starts from an empty store.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill;

import static kd.wtc.wtam.formplugin.mob.busitripbill.MobChangeSeed.date;
import static kd.wtc.wtam.formplugin.mob.busitripbill.MobChangeSeed.row;
import static kd.wtc.wtam.formplugin.mob.busitripbill.MobTripSeed.formId;
import static kd.wtc.wtam.formplugin.mob.busitripbill.MobTripSeed.last;
import static kd.wtc.wtam.formplugin.mob.busitripbill.MobTripSeed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtam.business.busitrip.BusiTripBillService;

/** A change of a filed trip bill on mobile. */
public class MobBusiChangeEditTest {
    private final MobTripSeed seed = new MobTripSeed();

    /**
     * Opens the detail the way the bill list does, taps the change button and returns whatever
     * page that opened. The refusal case opens its detail directly, since after a refusal the last
     * opened page is still the detail.
     */
    private IFormView change(String detailFormId, long bill) {
        IFormView detail = MobChangeSeed.detail(detailFormId, bill);
        Runner.click(detail, "tblchange");
        return Runner.lastOpened();
    }

    @Test
    public void theSelfDetailsChangeCopiesTheRowsKeepsLockedFieldsAndIsStoredUnderTheOriginal() {
        // business trips may change their dates only; training trips not at all
        MobTripSeed.save("wtbd_tpchangeset", "enable", "1", "traveltype", seed.business);
        // The bill is stored in status C, the status in which the change button shows. Row 0 is
        // the business trip by train (1 day) and row 1 is the training (8 hours).
        long id = MobChangeSeed.bill(seed, "BT-M1", "C");
        // The attachment is keyed by the bill id and the self-bill form id, so the change page can
        // list it and the save can copy it.
        MobTripSeed.save("bos_attachment", "finterid", String.valueOf(id), "fbilltype", "wtam_busitripselfbill", "name", "行程单.pdf");
        IFormView change = change("wtam_busitripselfdetail", id);
        assertEquals("wtam_buchangeselfmob", formId(change));
        assertEquals("BT-M1", Runner.text(change, "headbillno"));
        // Each change row keeps, in entryparentid, the id of the stored row it was copied from,
        // here stored row 1.
        assertEquals(stored(id).getDynamicObjectCollection("entryentity").get(1).getLong("id"), row(change, 1).getLong("entryparentid"));
        assertEquals("8小时", row(change, 1).getString("strapplytime"));
        assertEquals("行程单.pdf", ((AttachmentPanel) change.getControl("attachmentpanel")).getAttachmentData().get(0).get("name"));

        // Row 1 is a training trip, which this setting lets change nothing. Tapping its date card
        // opens no page, and its controls, addressed with the "#1" card suffix, stay disabled.
        Runner.focusRow(change, "entryentity1", 1);
        Runner.click(change, "startdateflex");
        assertSame(change, Runner.lastOpened());
        assertFalse(((FormView) change).isEnable("tripresontex#1"));
        // Row 0 is a business trip, which may change dates only, so its travel-tool and trip-type
        // cards open nothing and their fields stay disabled.
        Runner.focusRow(change, "entryentity1", 0);
        Runner.click(change, "flextraveltool");
        assertSame(change, Runner.lastOpened());
        assertFalse(((FormView) change).isEnable("from#0"));
        Runner.click(change, "flexbusitriptype");
        assertSame(change, Runner.lastOpened());
        assertFalse(((FormView) change).isEnable("busitriptype#0"));

        // Whole days from 2024-03-02 through 2024-03-04 count 3 days, replacing the original 1 day
        // on row 0.
        MobChangeSeed.dates(change, 0, "2024-03-02", "2024-03-04");
        assertEquals("3天", row(change, 0).getString("strapplytime"));
        // A successful save opens the change detail page. The change is stored as a new
        // wtam_busitripbill whose parent is the original id and whose ischange flag is set.
        assertTrue(Runner.operate(change, "save").isSuccess());
        IFormView detail = Runner.lastOpened();
        assertEquals("wtam_buchangeselfdetail", formId(detail));
        DynamicObject saved = stored(detail.getModel().getDataEntity().getPkValue());
        assertEquals(id, saved.getLong("parent"));
        assertTrue(saved.getBoolean("ischange"));
        assertEquals(date("2024-03-02"), saved.getDynamicObjectCollection("entryentity").get(0).getDate("startdate"));
        assertEquals(3, saved.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("triptime").intValue());
        // The attachment is copied under the new bill's id with the change bill type, so both
        // bills have one.
        DynamicObject copy = new HRBaseServiceHelper("bos_attachment").loadDynamicObject(new QFilter("finterid", "=", saved.getPkValue()));
        assertEquals("wtam_busiselfbillchange", copy.getString("fbilltype"));
    }

    @Test
    public void theNoTripSwitchZeroesEveryRowAndAdjustBringsTheEditedRowsBack() {
        // This setting allows vehicle and trip-type changes, so the type card opens a picker
        // offering both seeded types.
        MobTripSeed.save("wtbd_tpchangeset", "enable", "1", "isvehicle", true, "istypechange", true);
        long id = MobChangeSeed.bill(seed, "BT-M2", "C");
        IFormView change = change("wtam_busitripselfdetail", id);
        Runner.focusRow(change, "entryentity1", 0);
        Runner.click(change, "flexbusitriptype");
        List<Map<String, String>> types = Runner.lastOpened().getFormShowParameter().getCustomParam("options");
        assertEquals(2, types.size());
        // Closing the picker with null picks nothing, so row 0 stays a business trip.
        Runner.close(Runner.lastOpened(), null);
        MobChangeSeed.dates(change, 0, "2024-03-02", "2024-03-03");

        // Method 1 means no trip was made. Every row's time drops to zero in that row's own unit
        // (days on row 0, hours on row 1, shown with two decimals), isnottrip is set and the
        // adjust area hides.
        Runner.setValue(change, "treatmethodgroup", "1");
        assertEquals("0.00天", row(change, 0).getString("strapplytime"));
        assertEquals("0.00小时", row(change, 1).getString("strapplytime"));
        assertEquals(0, row(change, 1).getBigDecimal("triptime").signum());
        assertTrue(change.getModel().getDataEntity().getBoolean("isnottrip"));
        assertEquals("实际没有出差，无需维护出差信息，原出差单做失效处理。", Runner.text(change, "treatmethodtips"));
        assertFalse(Runner.visible(change, "adjustflex"));

        // Switching back to 0 restores the dates edited before the switch (end 2024-03-03, also as
        // the text enddatestr), clears isnottrip and shows the adjust area again.
        Runner.setValue(change, "treatmethodgroup", "0");
        assertEquals(date("2024-03-03"), row(change, 0).getDate("enddate"));
        assertEquals("2024-03-03", row(change, 0).getString("enddatestr"));
        assertFalse(change.getModel().getDataEntity().getBoolean("isnottrip"));
        assertTrue(Runner.visible(change, "adjustflex"));

        // Saved with method 1, the stored row has zero time and the original end date 2024-03-04,
        // not the edited 2024-03-03.
        Runner.setValue(change, "treatmethodgroup", "1");
        assertTrue(Runner.operate(change, "save").isSuccess());
        DynamicObject saved = stored(change.getModel().getDataEntity().getPkValue());
        assertTrue(saved.getBoolean("isnottrip"));
        assertEquals(0, saved.getDynamicObjectCollection("entryentity").get(0).getBigDecimal("triptime").signum());
        assertEquals(date("2024-03-04"), saved.getDynamicObjectCollection("entryentity").get(0).getDate("enddate"));
    }

    @Test
    public void anotherPersonsBillChangesOnTheOtherSideFormAndABillAlreadyChangedIsRefused() {
        MobTripSeed.save("wtbd_tpchangeset", "enable", "1");
        // applytyperadio 1 is a bill filed for another person, and its change opens on
        // wtam_busichangedetail instead of the self-service change form.
        long id = MobChangeSeed.bill(seed, "BT-M3", "C", "applytyperadio", "1");
        IFormView change = change("wtam_busitripdetail", id);
        assertEquals("wtam_busichangedetail", formId(change));
        MobChangeSeed.dates(change, 1, "2024-03-05", "2024-03-06");
        // Submit, unlike save, opens the mobile success page, which is told which detail form to
        // open next; the stored change is in status B and keeps applytyperadio 1.
        assertTrue(Runner.operate(change, "submit").isSuccess());
        IFormView success = Runner.lastOpened();
        assertEquals("wtbs_mobsuccess", formId(success));
        assertEquals("wtam_buchangedetail", success.getFormShowParameter().getCustomParam("detailformid"));
        DynamicObject saved = stored(change.getModel().getDataEntity().getPkValue());
        assertEquals(id, saved.getLong("parent"));
        assertEquals("B", saved.getString("billstatus"));
        assertEquals("1", saved.getString("applytyperadio"));

        // A bill stored with isnewbill false counts as already changed. Tapping change on its
        // detail only adds a refusal message, and no page opens.
        IFormView changed = MobChangeSeed.detail("wtam_busitripdetail", MobChangeSeed.bill(seed, "BT-M4", "C", "applytyperadio", "1", "isnewbill", false));
        Runner.click(changed, "tblchange");
        assertEquals("该出差单已变更，不能重复变更。", last(changed));
        assertSame(changed, Runner.lastOpened());
    }

    @Test
    public void aNewerVersionOfTheAttendanceFileIsTakenBeforeTheOtherSideChangeIsSaved() {
        MobTripSeed.save("wtbd_tpchangeset", "enable", "1");
        IFormView change = change("wtam_busitripdetail", MobChangeSeed.bill(seed, "BT-M5", "C", "applytyperadio", "1"));
        // A newer current version of the same file, sharing its boid, is saved after the change
        // page opened, so the next save stops and asks.
        long newer = MobTripSeed.save("wtp_attfilebase", "boid", seed.file, "iscurrentversion", true, "name", "李四",
                "number", "AF-002", "person", seed.person, "org", seed.org);
        assertFalse(Runner.operate(change, "save").isSuccess());
        assertEquals("版本变化", last(change));
        // Cancel still moves the change onto the newer version, but nothing is saved: the store
        // holds only the original bill.
        Runner.answer(change, MessageBoxResult.Cancel);
        assertEquals(newer, change.getModel().getDataEntity().getLong("attfilebasef7.id"));
        assertEquals(1, Store.query("wtam_busitripbill", null, null).size());

        // A second newer version is saved. Answering Yes this time moves the change onto it and
        // saves, opening the change detail page.
        long newest = MobTripSeed.save("wtp_attfilebase", "boid", seed.file, "iscurrentversion", true, "name", "李四",
                "number", "AF-002", "person", seed.person, "org", seed.org);
        assertFalse(Runner.operate(change, "save").isSuccess());
        Runner.answer(change, MessageBoxResult.Yes);
        assertEquals("wtam_buchangedetail", formId(Runner.lastOpened()));
        assertEquals(newest, stored(change.getModel().getDataEntity().getPkValue()).getLong("attfilebasef7.id"));
    }

    @Test
    public void aChangeWithoutAnAttendanceFileIsRefusedWithATip() {
        MobTripSeed.save("wtbd_tpchangeset", "enable", "1");
        // A bill with no attfilebasef7 opens its change page, but saving it is refused with the
        // missing-file tip.
        IFormView change = change("wtam_busitripselfdetail", MobChangeSeed.bill(seed, "BT-M6", "C", "attfilebasef7", null));
        assertFalse(Runner.operate(change, "save").isSuccess());
        assertEquals("考勤档案不存在。", last(change));
    }

    @Test
    public void aChangeOpenedWithTheBillButWithoutItsPkIdStillShowsTheRows() {
        long id = MobChangeSeed.bill(seed, "BT-M7", "C");
        Map<String, Object> params = new HashMap<>();
        // The origin data map is passed under the entity key with no pk id, and the change page
        // still builds both rows from it.
        params.put("wtam_busitripbill", new BusiTripBillService().genOriginDataMap(stored(id)));
        IFormView change = Runner.open("wtam_buchangeselfmob", params);
        assertEquals(2, change.getModel().getEntryRowCount("entryentity"));
    }
}
