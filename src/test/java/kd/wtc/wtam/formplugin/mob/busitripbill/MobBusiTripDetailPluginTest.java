/*
 * Checks the mobile trip-bill detail page: card folding, which button groups show in each bill
 * status, and what modify, unsubmit and delete do. Bills come from MobTripSeed.storedBill or
 * MobChangeSeed.bill. The local detail helper opens them with or without the flagWorkFlow
 * parameter, and that parameter decides whether the header and unsubmit buttons appear. The tests
 * treat status A as saved, B as submitted and C as audited.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill;

import static kd.wtc.wtam.formplugin.mob.busitripbill.MobTripSeed.formId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Runner;

/** The detail of a trip bill on mobile. */
public class MobBusiTripDetailPluginTest {
    /**
     * Built per test instance, so each test method gets an emptied store and a freshly signed-in
     * person.
     */
    private final MobTripSeed seed = new MobTripSeed();

    /** The detail as the person's bill list opens it (flagWorkFlow), or as the edit form does after a save. */
    private static IFormView detail(String formId, long pk, boolean fromMyBills) {
        MobileBillShowParameter parameter = new MobileBillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        // Only a true flag is set; passing false leaves the parameter absent rather than set to
        // false.
        if (fromMyBills) {
            parameter.setCustomParam("flagWorkFlow", Boolean.TRUE);
        }
        return Runner.open(parameter);
    }

    @Test
    public void cardsFoldModifyOpensTheEditFormAndUnsubmitAndDeleteActOnTheBill() {
        long saved = seed.storedBill("A");
        IFormView view = detail("wtam_busitripselfdetail", saved, false);
        // seqtext numbers the cards from 1, so the second row shows 2.
        assertEquals(2, view.getModel().getDataEntity().getDynamicObjectCollection("entryentity").get(1).getInt("seqtext"));
        // panelup folds card 1 away and shows paneldown, and paneldown unfolds it again.
        Runner.click(view, "panelup");
        assertFalse(Runner.visible(view, "cardviewpanel#1"));
        assertTrue(Runner.visible(view, "paneldown"));
        Runner.click(view, "paneldown");
        assertTrue(Runner.visible(view, "cardviewpanel#1"));
        // Modify opens the self-service edit form on the same bill id.
        Runner.click(view, "tblmodity");
        IFormView edit = Runner.lastOpened();
        assertEquals("wtam_busitripselfbillmob", formId(edit));
        assertEquals(saved, edit.getModel().getDataEntity().getLong("id"));

        long submitted = seed.storedBill("B");
        IFormView sent = detail("wtam_busitripselfdetail", submitted, true);
        // Unsubmit returns the bill to status A and reopens the detail with the saved-bill
        // buttons. Delete there removes the stored bill, so stored() gives null, and closes the
        // page.
        Runner.operate(sent, "unsubmit");
        assertEquals("A", MobTripSeed.stored(submitted).getString("billstatus"));
        IFormView reopened = Runner.lastOpened();
        assertTrue(Runner.visible(reopened, "buttonflex"));
        Runner.operate(reopened, "delete");
        assertNull(MobTripSeed.stored(submitted));
        assertTrue(((FormView) reopened).isClosed());
    }

    @Test
    public void theButtonsFollowTheBillStatus() {
        IFormView saved = detail("wtam_busitripselfdetail", seed.storedBill("A"), false);
        assertTrue(Runner.visible(saved, "buttonflex"));
        assertFalse(Runner.visible(saved, "approvalflex"));
        assertFalse(Runner.visible(saved, "unsubmitbuttonflex"));

        // A submitted bill opened from the list shows unsubmit and approval and hides the change
        // button. Clicking a hidden control throws IllegalStateException.
        IFormView submitted = detail("wtam_busitripselfdetail", seed.storedBill("B"), true);
        assertTrue(Runner.visible(submitted, "unsubmitbuttonflex"));
        assertTrue(Runner.visible(submitted, "approvalflex"));
        assertFalse(Runner.visible(submitted, "buttonflex"));
        assertFalse(Runner.visible(submitted, "tblchange"));
        assertThrows(IllegalStateException.class, () -> Runner.click(submitted, "tblchange"));

        IFormView audited = detail("wtam_busitripdetail", seed.storedBill("C"), true);
        assertTrue(Runner.visible(audited, "changebuttonflex"));
        assertFalse(Runner.visible(audited, "unsubmitbuttonflex"));
        assertFalse(Runner.visible(audited, "buttonflex"));

        // Without flagWorkFlow the header and unsubmit stay hidden, even for a submitted bill.
        IFormView unflagged = detail("wtam_busitripselfdetail", seed.storedBill("B"), false);
        assertFalse(Runner.visible(unflagged, "headerflex"));
        assertFalse(Runner.visible(unflagged, "unsubmitbuttonflex"));
    }

    @Test
    public void modifyWithoutTheRightOnTheFileOpensTheEditFormOnlyWhenTheBoxIsConfirmed() {
        // This file row has no boid, unlike the seeded file. It is set on a bill filed for another
        // person, and modify then shows a message box before any edit form.
        long noRight = MobTripSeed.save("wtp_attfilebase", "name", "王五", "number", "AF-003", "person", seed.person, "org", seed.org);
        IFormView view = detail("wtam_busitripdetail", MobChangeSeed.bill(seed, "BT-R1", "A", "applytyperadio", "1",
                "attfile", noRight, "attfilebasef7", noRight), false);
        Runner.click(view, "tblmodity");
        assertEquals("权限变更", MobTripSeed.last(view));
        // Cancel opens nothing, so the detail stays the last opened page. Yes opens the
        // other-person edit form.
        Runner.answer(view, MessageBoxResult.Cancel);
        assertSame(view, Runner.lastOpened());

        Runner.click(view, "tblmodity");
        Runner.answer(view, MessageBoxResult.Yes);
        assertEquals("wtam_busitripbillmob", formId(Runner.lastOpened()));
    }
}
