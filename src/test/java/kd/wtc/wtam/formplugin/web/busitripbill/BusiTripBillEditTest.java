/*
 * Tests the trip bill form filled for another person. Its rows come from the trip-row form through
 * TripSeed.addRow or editentry, and the bill shows their sum. Save and submit check for rows,
 * required fields, overlaps and the trip type's current rules. Each test builds a new TripSeed and
 * a new bill, and most assertions read the newest message of a view through last.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.standin.Runner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** A trip bill for another person, its rows from the trip-row form, the sum, save and submit. */
public class BusiTripBillEditTest {
    private final TripSeed seed = new TripSeed();

    @Test
    public void rowsFromTheTripFormAreSummedAndTheBillSubmits() {
        IFormView bill = seed.newBill("wtam_busitripbill");
        // Both ends are given as mark 0, which reads as morning, so 4 March morning to 6 March
        // morning is stored as 2.5 days.
        TripSeed.addRow(bill, seed.business, "2024-03-04", 0, "2024-03-06", 0, "拜访客户");
        assertTrue(Runner.text(bill, "richtexteditorap").contains("公务出差须提前申请。"));
        // A one-day training row at marks 2 is kept in unit B as 8 hours, not as days.
        TripSeed.addRow(bill, seed.training, "2024-03-11", 2, "2024-03-11", 2, null);

        DynamicObjectCollection rows = bill.getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        assertEquals("2024-03-04上午", rows.get(0).getString("startdatestr"));
        assertEquals("2024-03-06上午", rows.get(0).getString("enddatestr"));
        assertEquals("2.5天", rows.get(0).getString("strapplytime"));
        assertEquals(new BigDecimal("8"), rows.get(1).getBigDecimal("triptime").stripTrailingZeros());
        assertEquals("B", rows.get(1).getString("unit"));
        String sum = Runner.text(bill, "sumstr");
        // The sum starts with a fixed prefix and lists each type with two decimals and its own
        // unit, days or hours.
        assertTrue(sum, sum.startsWith("已提  ") && sum.contains("公务出差 2.50天") && sum.contains("培训出差 8.00小时"));

        // Submit stores billstatus B, applyperson 1 and an applydate, with both entry rows.
        assertTrue(Runner.operate(bill, "submit").isSuccess());
        DynamicObject stored = new HRBaseServiceHelper("wtam_busitripbill").queryOne(bill.getModel().getDataEntity().getPkValue());
        assertEquals("B", stored.getString("billstatus"));
        assertEquals(1L, stored.getLong("applyperson"));
        assertTrue(stored.getDate("applydate") != null);
        assertEquals(2, stored.getDynamicObjectCollection("entryentity").size());
    }

    @Test
    public void rowsAreEditedAndDeletedButOneStays() {
        IFormView bill = seed.newBill("wtam_busitripbill");
        TripSeed.addRow(bill, seed.business, "2024-03-04", 2, "2024-03-05", 2, "拜访客户");
        TripSeed.addRow(bill, seed.training, "2024-03-11", 2, "2024-03-11", 2, null);
        Runner.selectEntryRows(bill, "entryentity", 0);
        Runner.operate(bill, "editentry");
        IFormView info = Runner.lastOpened();
        assertEquals("拜访客户", Runner.text(info, "tripresontex"));
        // Refilling row 0 as 4 to 7 March at marks 2 gives 4 days, while the row count stays 2, so
        // editentry replaces the row in place.
        TripSeed.fill(info, seed.business, "2024-03-04", 2, "2024-03-07", 2, "培训客户");
        Runner.click(info, "btnok");
        assertEquals(2, bill.getModel().getEntryRowCount("entryentity"));
        assertEquals("4天", bill.getModel().getEntryEntity("entryentity").get(0).getString("strapplytime"));

        Runner.selectEntryRows(bill, "entryentity", 0);
        Runner.operate(bill, "deleteentry");
        Runner.selectEntryRows(bill, "entryentity", 0);
        // The second delete is refused: one row must remain, and the bill shows the minimum-row
        // message.
        Runner.operate(bill, "deleteentry");
        assertEquals(1, bill.getModel().getEntryRowCount("entryentity"));
        assertEquals("最少需要保留1条出差。", last(bill));
    }

    @Test
    public void saveNeedsARowAndNewentryStopsAtAHundredRows() {
        IFormView bill = seed.newBill("wtam_busitripbill");
        assertFalse(Runner.operate(bill, "save").isSuccess());
        assertEquals("请至少添加1条出差信息。", last(bill));
        // Filling 100 rows directly reaches the cap. newentry then opens no form, so lastOpened is
        // still the bill itself.
        bill.getModel().batchCreateNewEntryRow("entryentity", 100);
        Runner.itemClick(bill, "advcontoolbarap", "newentry");
        assertSame(bill, Runner.lastOpened());
        assertEquals("出差信息最多添加100条。", last(bill));
    }

    @Test
    public void requiredFieldsAndOverlapsAreRefused() {
        IFormView bill = seed.newBill("wtam_busitripbill");
        IFormView info = TripSeed.addRow(bill, seed.business, "2024-03-04", 2, "2024-03-05", 2, null);
        // The trip reason was left null, so the row form's own btnok is refused.
        assertEquals("请按要求填写“出差原因”。", last(info));
        Runner.setValue(info, "tripresontex", "拜访客户");
        Runner.click(info, "btnok");
        // Starting on 5 March falls inside the first row's 4 to 5 March span, so the row is
        // refused and the bill keeps one row.
        info = TripSeed.addRow(bill, seed.training, "2024-03-05", 1, "2024-03-06", 0, null);
        assertEquals("与已添加时段重叠，请重新输入。", last(info));
        assertEquals(1, bill.getModel().getEntryRowCount("entryentity"));

        // the type's rules now also ask for a travel means, then for the places
        DynamicObject type = new HRBaseServiceHelper("wtbd_traveltype").queryOne(seed.business);
        // The type's flags change after the row was added, which shows that submit and save read
        // the type's rules at that time.
        type.set("isvehicle", true);
        new HRBaseServiceHelper("wtbd_traveltype").saveOne(type);
        assertFalse(Runner.operate(bill, "submit").isSuccess());
        assertEquals("出差类型“公务出差”要求填写交通工具。", last(bill));
        type.set("isvehicle", false);
        type.set("isplace", true);
        new HRBaseServiceHelper("wtbd_traveltype").saveOne(type);
        assertFalse(Runner.operate(bill, "save").isSuccess());
        assertEquals("出差类型“公务出差”要求填写出发地。", last(bill));
    }

    static String last(IFormView view) {
        List<String> messages = Runner.messages(view);
        // Returns null when the view has no messages; otherwise returns the newest.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
