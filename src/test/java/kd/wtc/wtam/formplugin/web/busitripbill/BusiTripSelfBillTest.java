/*
 * Drives the self-service trip bill form in its two layouts, which the singlestyle.EVECTIONBILL
 * setting selects when the form opens. In the default layout, the bill starts with applytyperadio
 * and billstyle at 0 and takes its rows through the trip-row form, as the staff bill does. In the
 * single layout, billstyle is 1 and the one trip is entered in a wtam_singlebusitripinfo child
 * opened with the bill. The tests check the save results, the summary text, the unsaved-changes
 * prompt after a refused save, and what a reopened bill holds.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import static kd.wtc.wtam.formplugin.web.busitripbill.BusiTripBillEditTest.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.standin.Runner;
import kd.bos.standin.Settings;

/** The self-service trip bill, in the default and in the single-trip layout. */
public class BusiTripSelfBillTest {
    private final TripSeed seed = new TripSeed();

    @Test
    public void withoutSingleStyleTheSelfBillTakesRowsFromTheTripForm() {
        IFormView bill = seed.newBill("wtam_busitripselfbill");
        assertEquals("0", Runner.text(bill, "applytyperadio"));
        assertEquals("0", Runner.text(bill, "billstyle"));
        // The training type has unit B and no reason rule, so a null reason saves. 03-04 method 2
        // to the same day gives 8.00小时 in sumstr.
        TripSeed.addRow(bill, seed.training, "2024-03-04", 2, "2024-03-04", 2, null);
        assertTrue(Runner.operate(bill, "save").isSuccess());
        assertEquals("已提  培训出差 8.00小时", Runner.text(bill, "sumstr"));
    }

    @Test
    public void singleStyleCarriesTheOneTripInTheEmbeddedChild() {
        // The setting has to be in place before newBill, because billstyle 1 is already expected
        // on opening.
        Settings.set("singlestyle.EVECTIONBILL", true);
        IFormView bill = seed.newBill("wtam_busitripselfbill");
        assertEquals("1", Runner.text(bill, "billstyle"));
        IFormView child = Runner.lastOpened();
        assertEquals("wtam_singlebusitripinfo", child.getFormShowParameter().getFormId());
        TripSeed.fill(child, seed.business, "2024-03-04", 2, "2024-03-05", 2, null);
        assertFalse(Runner.operate(bill, "save").isSuccess());
        assertEquals("出差类型“公务出差”要求填写出差事由。", last(bill));
        // After the refused save, closing shows the unsaved-changes question instead of closing.
        // Cancel keeps the bill open so that the reason can be filled in.
        Runner.close(bill, null);
        assertFalse(((FormView) bill).isClosed());
        assertTrue(last(bill).startsWith("检测到您有更改内容，是否不保存直接退出？"));
        Runner.answer(bill, MessageBoxResult.Cancel);

        Runner.setValue(child, "tripresontex", "拜访客户");
        assertTrue(Runner.operate(bill, "save").isSuccess());
        // Reopening by primary key shows the seeded person's name in the caption.
        IFormView opened = Runner.open("wtam_busitripselfbill", bill.getModel().getDataEntity().getPkValue());
        assertEquals("本人申请出差-张三", opened.getFormShowParameter().getCaption());
        assertEquals(1, opened.getModel().getEntryRowCount("entryentity"));
        DynamicObject row = opened.getModel().getEntryEntity("entryentity").get(0);
        assertEquals("2天", row.getString("strapplytime"));
        assertEquals("拜访客户", row.getString("tripresontex"));
        // The reopened bill opens a single-trip child again, and that child shows the end date.
        assertEquals("2024-03-05", Runner.text(Runner.lastOpened(), "enddatestr"));
    }

    @Test
    public void aSaveRefusedByTheSingleTripChildStillAsksBeforeClosing() {
        Settings.set("singlestyle.EVECTIONBILL", true);
        IFormView bill = seed.newBill("wtam_busitripselfbill");
        // Only a type is set on the child, with no date range. The save is refused, and closing
        // still asks first.
        Runner.setValue(Runner.lastOpened(), "busitriptype", seed.training);
        assertFalse(Runner.operate(bill, "save").isSuccess());
        Runner.close(bill, null);
        assertFalse(((FormView) bill).isClosed());
    }
}
