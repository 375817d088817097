/*
 * Drives the trip bill for another person on mobile. Picking a person through the person selector
 * fills the attendance file and the person. Switching the org, once confirmed, clears both. Saving
 * opens the detail page and stores applytyperadio as 1. When a newer current attfile version
 * appears for the same boid, save fails with a version prompt, and declining it stores no bill.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill;

import static kd.wtc.wtam.formplugin.mob.busitripbill.MobTripSeed.formId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;

/** The trip bill for another person on mobile. */
public class BusiTripMobOtherPluginTest {
    private final MobTripSeed seed = new MobTripSeed();

    /**
     * Answers the selector with a map of id, boid and attperson.id, from which the bill takes the
     * chosen file and person.
     */
    private void pickPerson(IFormView bill) {
        Runner.operate(bill, "openselectperson");
        IFormView select = Runner.lastOpened();
        assertEquals("wtbs_selectperson", formId(select));
        Map<String, Object> file = new HashMap<>();
        file.put("id", seed.file);
        file.put("boid", seed.file);
        file.put("attperson.id", seed.person);
        Runner.close(select, file);
    }

    @Test
    public void thePickedPersonFillsTheFileAnotherOrgClearsItAndSaveOpensTheDetail() {
        // The new bill opens with applytyperadio preset to 1, the value later found on the stored
        // bill.
        IFormView bill = Runner.open("wtam_busitripbillmob", (Map<String, Object>) null);
        assertEquals("1", Runner.text(bill, "applytyperadio"));
        pickPerson(bill);
        assertEquals(seed.file, bill.getModel().getDataEntity().getLong("attfile.id"));
        assertEquals("李四", bill.getModel().getDataEntity().getString("personid.name"));

        Runner.f7(bill, "org");
        // The org switch asks for confirmation first; the org list opens only after Yes.
        assertEquals("切换组织将清除单据信息，是否确认？", MobTripSeed.last(bill));
        Runner.answer(bill, MessageBoxResult.Yes);
        IFormView orgs = Runner.lastOpened();
        assertEquals("bos_mobileorglist", formId(orgs));
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        // A new org is saved so that the pick differs from the seeded one; the switch must then
        // null attfile and personid.
        long south = MobTripSeed.save("bos_org", "name", "华南公司");
        picked.add(new ListSelectedRow(south));
        Runner.close(orgs, picked);
        assertEquals(south, bill.getModel().getDataEntity().getLong("org.id"));
        assertNull(bill.getModel().getValue("attfile"));
        assertNull(bill.getModel().getValue("personid"));

        // The person is picked again because the org switch cleared it. Row 0 then gets a training
        // type with times of day on a single day.
        pickPerson(bill);
        MobTripSeed.fillCard(bill, 0, seed.training, "2024-04-01 09:00", "3", "2024-04-01 17:30", "3");
        assertTrue(Runner.operate(bill, "save").isSuccess());
        IFormView detail = Runner.lastOpened();
        assertEquals("wtam_busitripdetail", formId(detail));
        assertEquals("李四", Runner.text(detail, "headname"));
        assertEquals("1", MobTripSeed.stored(detail.getModel().getDataEntity().getPkValue()).getString("applytyperadio"));
    }

    @Test
    public void aDeclinedVersionPromptSavesNothing() {
        IFormView bill = Runner.open("wtam_busitripbillmob", (Map<String, Object>) null);
        pickPerson(bill);
        // Saving a second attfile with the same boid, marked current, makes the bill's file an
        // older version. Save then reports 版本变化 instead of storing.
        MobTripSeed.save("wtp_attfilebase", "boid", seed.file, "iscurrentversion", true, "name", "李四",
                "number", "AF-002", "person", seed.person, "org", seed.org);
        MobTripSeed.fillCard(bill, 0, seed.training, "2024-04-01 09:00", "3", "2024-04-01 17:30", "3");
        assertFalse(Runner.operate(bill, "save").isSuccess());
        assertEquals("版本变化", MobTripSeed.last(bill));
        // Cancel declines the prompt, and the trip bill entity stays empty.
        Runner.answer(bill, MessageBoxResult.Cancel);
        assertTrue(Store.query("wtam_busitripbill", null, null).isEmpty());
    }
}
