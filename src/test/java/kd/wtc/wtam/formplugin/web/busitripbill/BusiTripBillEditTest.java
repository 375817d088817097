package kd.wtc.wtam.formplugin.web.busitripbill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.standin.Runner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** T1: a trip bill for another person, its rows from the trip-row form, the sum, save and submit. */
public class BusiTripBillEditTest {
    private final TripSeed seed = new TripSeed();

    @Test
    public void rowsFromTheTripFormAreSummedAndTheBillSubmits() {
        IFormView bill = seed.newBill("wtam_busitripbill");
        TripSeed.addRow(bill, seed.business, "2024-03-04", 0, "2024-03-06", 0, "拜访客户");
        assertTrue(Runner.text(bill, "richtexteditorap").contains("公务出差须提前申请。"));
        TripSeed.addRow(bill, seed.training, "2024-03-11", 2, "2024-03-11", 2, null);

        DynamicObjectCollection rows = bill.getModel().getEntryEntity("entryentity");
        assertEquals(2, rows.size());
        assertEquals("2024-03-04上午", rows.get(0).getString("startdatestr"));
        assertEquals("2024-03-06上午", rows.get(0).getString("enddatestr"));
        assertEquals("2.5天", rows.get(0).getString("strapplytime"));
        assertEquals(new BigDecimal("8"), rows.get(1).getBigDecimal("triptime").stripTrailingZeros());
        assertEquals("B", rows.get(1).getString("unit"));
        String sum = Runner.text(bill, "sumstr");
        assertTrue(sum, sum.startsWith("已提  ") && sum.contains("公务出差 2.50天") && sum.contains("培训出差 8.00小时"));

        assertTrue(Runner.operate(bill, "submit").isSuccess());
        DynamicObject stored = new HRBaseServiceHelper("wtam_busitripbill").queryOne(bill.getModel().getDataEntity().getPkValue());
        assertEquals("B", stored.getString("billstatus"));
        assertEquals(1L, stored.getLong("applyperson"));
        assertTrue(stored.getDate("applydate") != null);
        assertEquals(2, stored.getDynamicObjectCollection("entryentity").size());
    }
}
