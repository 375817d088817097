/*
 * Drives the self-service trip bill on mobile. The bill fills the user's attendance file by
 * itself. Each card derives its duration, unit and date texts from its type and dates, and a total
 * line sums the cards per type. Save opens the detail page, while submit opens the success page
 * and leaves the bill in status B. Tests also cover a type that requires a travel means,
 * overlapping cards, the last card that cannot be deleted, and a type change clearing the start
 * date.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill;

import static kd.wtc.wtam.formplugin.mob.busitripbill.MobTripSeed.formId;
import static kd.wtc.wtam.formplugin.mob.busitripbill.MobTripSeed.last;
import static kd.wtc.wtam.formplugin.mob.busitripbill.MobTripSeed.picked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;

/** The self-service trip bill on mobile, its cards and their checks. */
public class BusiTripMobSelfPluginTest {
    private final MobTripSeed seed = new MobTripSeed();

    /**
     * Unlike the bill for another person, this page needs no person pick: it opens with the seeded
     * attendance file already set.
     */
    private static IFormView newBill() {
        return Runner.open("wtam_busitripselfbillmob", (Map<String, Object>) null);
    }

    @Test
    public void aCardGetsTypeAndDatesThenSaveOpensTheDetailAndSubmitTheSuccessPage() {
        IFormView bill = newBill();
        assertEquals(seed.file, bill.getModel().getDataEntity().getLong("attfile.id"));
        // Clicking the start date before a type is chosen only shows the unsupported time method
        // message.
        Runner.click(bill, "startdateflex");
        assertEquals("该出差类型不支持此时间方式。", last(bill));

        // The training type counts in hours (unit B), so the span is shown as 12小时. The half-day
        // end method makes the end text the date plus 上午, as in dateText's half-day branch.
        MobTripSeed.fillCard(bill, 0, seed.training, "2024-03-04", "2", "2024-03-05", "0");
        DynamicObject card = bill.getModel().getEntryEntity("entryentity").get(0);
        assertEquals("12小时", card.getString("strapplytime"));
        assertEquals("B", card.getString("unit"));
        assertEquals("2024-03-05上午", card.getString("enddatestr"));
        // The total flex lists each type present as name, a space, the summed duration and its
        // unit.
        assertEquals("培训出差 12小时", Runner.text(bill, "triptotaltimeflex"));
        assertTrue(Runner.operate(bill, "save").isSuccess());
        IFormView detail = Runner.lastOpened();
        assertEquals("wtam_busitripselfdetail", formId(detail));
        // The stored row keeps the card's duration as triptime, 12 here.
        assertEquals(12, MobTripSeed.stored(detail.getModel().getDataEntity().getPkValue())
                .getDynamicObjectCollection("entryentity").get(0).getBigDecimal("triptime").intValue());

        // A second bill checks submit: it opens wtbs_mobsuccess instead of the detail page and
        // stores billstatus B.
        IFormView second = newBill();
        MobTripSeed.fillCard(second, 0, seed.training, "2024-04-01 09:00", "3", "2024-04-01 17:30", "3");
        assertTrue(Runner.operate(second, "submit").isSuccess());
        assertEquals("wtbs_mobsuccess", formId(Runner.lastOpened()));
        assertEquals("B", MobTripSeed.stored(second.getModel().getDataEntity().getPkValue()).getString("billstatus"));
    }

    @Test
    public void aDeclinedVersionPromptSavesNothing() {
        IFormView bill = newBill();
        // A second current attfile with the same boid makes the bill's file outdated, so save
        // raises the version prompt.
        MobTripSeed.save("wtp_attfilebase", "boid", seed.file, "iscurrentversion", true, "name", "李四",
                "number", "AF-002", "person", seed.person, "org", seed.org);
        MobTripSeed.fillCard(bill, 0, seed.training, "2024-04-01 09:00", "3", "2024-04-01 17:30", "3");
        assertFalse(Runner.operate(bill, "save").isSuccess());
        assertEquals("版本变化", last(bill));
        Runner.answer(bill, MessageBoxResult.Cancel);
        // The self-service bill is also stored in the wtam_busitripbill entity, so an empty query
        // there means nothing was saved.
        assertTrue(Store.query("wtam_busitripbill", null, null).isEmpty());
    }

    @Test
    public void aTypeThatAsksForATravelMeansRefusesTheSaveUntilOneIsPicked() {
        IFormView bill = newBill();
        // The business type requires a travel means, shown by the visible istravelrequire flag of
        // row 0. Save is then refused with the type's name in the message, and nothing is stored.
        MobTripSeed.fillCard(bill, 0, seed.business, "2024-03-04", "2", "2024-03-05", "1");
        assertTrue(Runner.visible(bill, "istravelrequire#0"));
        assertFalse(Runner.operate(bill, "save").isSuccess());
        assertEquals("出差类型“公务出差”要求填写交通工具。", last(bill));
        assertTrue(Store.query("wtam_busitripbill", null, null).isEmpty());

        // Picking the train through the travel tool list fills traveltool, after which the same
        // save succeeds.
        Runner.click(bill, "flextraveltool");
        Runner.close(Runner.lastOpened(), picked("id", String.valueOf(seed.train)));
        assertTrue(Runner.operate(bill, "save").isSuccess());
        assertEquals(seed.train, MobTripSeed.stored(bill.getModel().getDataEntity().getPkValue())
                .getDynamicObjectCollection("entryentity").get(0).getLong("traveltool.id"));
    }

    @Test
    public void cardsAreCheckedForOverlapsAndTheLastOneStays() {
        IFormView bill = newBill();
        // Row 0 runs 09:00 to 17:30, which is 8.5 hours. Row 1, from 15:00 to 18:00, overlaps it
        // and is reported, yet its 3 hours still count: 8.5 + 3 = 11.5.
        MobTripSeed.fillCard(bill, 0, seed.training, "2024-04-01 09:00", "3", "2024-04-01 17:30", "3");
        Runner.operate(bill, "newentry");
        MobTripSeed.fillCard(bill, 1, seed.training, "2024-04-01 15:00", "3", "2024-04-01 18:00", "3");
        assertEquals("与已添加时段重叠，请重新输入。", last(bill));
        assertEquals("培训出差 11.5小时", Runner.text(bill, "triptotaltimeflex"));

        // The first delete removes the overlapping card, bringing the total back to 8.5. The
        // second delete is refused, because one card must remain.
        Runner.operate(bill, "mob_deleteentry");
        assertEquals("培训出差 8.5小时", Runner.text(bill, "triptotaltimeflex"));
        Runner.operate(bill, "mob_deleteentry");
        assertEquals("最少需要保留1条出差。", last(bill));
        assertEquals(1, bill.getModel().getEntryRowCount("entryentity"));

        // Picking a new type for row 0 clears its start date and start text, so the dates must be
        // chosen again for that type.
        Runner.focusRow(bill, "entryentity", 0);
        Runner.click(bill, "flexbusitriptype");
        Runner.close(Runner.lastOpened(), picked("id", String.valueOf(seed.business)));
        assertNull(bill.getModel().getValue("startdate", 0));
        assertEquals("", bill.getModel().getValue("startdatestr", 0));
    }
}
