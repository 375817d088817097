/*
 * Tests the two trip bill lists, for others and for oneself. It also covers the change history
 * opened from a bill's barcode link, list submit and unsubmit on change bills, and the export.
 * Bills and changes are seeded through TripBills with a number, a status and a trip date range.
 * Each test then reads list rows under QFilter conditions on btdate, which a bill meets when one
 * of its entry rows overlaps the range. The helpers list and billNos open a fresh list per call
 * and reduce rows to bill numbers in row order.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import static kd.wtc.wtam.formplugin.web.busitripbill.BusiTripBillEditTest.last;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Runner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The trip bill lists, the change history, list operations on change bills, the export. */
public class BusiTripBillListTest {
    private final TripSeed seed = new TripSeed();
    private final HRBaseServiceHelper bills = new HRBaseServiceHelper("wtam_busitripbill");

    @Test
    public void theListShowsNewestVersionsAndOpensAChangeHistory() {
        // BT-A1 changes BT-A, so only the newest version is listed and it gets an expand label in
        // barcode. Unchanged bills get an empty barcode.
        long a = TripBills.bill(seed, "BT-A", "C", "2024-03-04", "2024-03-06");
        long a1 = TripBills.change(seed, a, "BT-A1", "B", "2024-03-04", "2024-03-05");
        TripBills.bill(seed, "BT-B", "C", "2024-02-27", "2024-03-01");
        TripBills.bill(seed, "BT-C", "C", "2024-03-08", "2024-03-09");
        ListView list = Runner.openList("wtam_busitripbill");
        DynamicObjectCollection rows = Runner.rows(list);
        assertEquals(Arrays.asList("BT-A1", "BT-B", "BT-C"), billNos(rows));
        assertEquals("展开", rows.get(0).getString("barcode"));
        assertEquals("", rows.get(1).getString("barcode"));
        // 1 to 8 March, end exclusive: BT-A1 (4 to 5 March) and BT-B (ending 1 March) overlap it,
        // but BT-C, starting 8 March, does not.
        assertEquals(Arrays.asList("BT-A1", "BT-B"), billNos(Runner.rows(Runner.openList("wtam_busitripbill"),
                new QFilter("btdate", ">=", TripSeed.date("2024-03-01")).and("btdate", "<", TripSeed.date("2024-03-08")))));

        Runner.clickLink(list, 0, "barcode");
        ListView history = (ListView) Runner.lastOpened();
        rows = Runner.rows(history);
        // The history lists the newest version first, labels changes by their count, and labels
        // the first bill as the original.
        assertEquals(Arrays.asList("BT-A1", "BT-A"), billNos(rows));
        assertEquals("第1次变更", rows.get(0).getString("inputdevicetype"));
        assertEquals("原单信息", rows.get(1).getString("inputdevicetype"));
        Runner.clickLink(history, 1, "billno");
        IFormView version = Runner.lastOpened();
        assertEquals("wtam_busitripbill", version.getFormShowParameter().getFormId());
        // Opening the original's bill number from the history shows the original by its id, not
        // the newest version.
        assertEquals(a, ((BillShowParameter) version.getFormShowParameter()).getPkId());

        Runner.select(list, 0);
        Runner.operate(list, "unsubmit");
        assertEquals("撤销成功。", last(list));
        // Unsubmit on the change row returns BT-A1 from status B to A.
        assertEquals("A", bills.queryOne(a1).getString("billstatus"));
        ListView self = Runner.openList("wtam_busitripselfbill");
        Runner.rows(self);
        Runner.select(self, 0, 1);
        Runner.operate(self, "submit");
        // The self list refuses submitting an original together with a change bill.
        assertEquals("原单和变更单不能一起提交，请分开选择。", last(self));
        Runner.select(self, 0);
        Runner.operate(self, "submit");
        // Submitting the change alone runs under the self change-bill entity and puts BT-A1 back
        // to B.
        assertEquals("wtam_busiselfbillchange", self.getLastOperate().getEntityId());
        assertEquals("B", bills.queryOne(a1).getString("billstatus"));
    }

    @Test
    public void theTripDateFilterKeepsOverlappingBillsHoweverItIsGiven() {
        TripBills.bill(seed, "BT-B", "C", "2024-02-27", "2024-03-01");
        TripBills.bill(seed, "BT-C", "C", "2024-03-08", "2024-03-09");
        TripBills.bill(seed, "BT-D", "A", "2024-03-02", "2024-03-03");
        // The same kind of range with its bounds in reverse order: 2 to 8 March keeps only BT-D,
        // since BT-B ends 1 March and BT-C starts 8 March.
        QFilter reversed = new QFilter("btdate", "<", TripSeed.date("2024-03-08")).and("btdate", ">=", TripSeed.date("2024-03-02"));
        assertEquals(Arrays.asList("BT-D"), billNos(list(reversed)));
        // A range nested inside another condition still applies: status C with 1 to 9 March keeps
        // BT-B and BT-C and drops BT-D, which has status A.
        QFilter nested = new QFilter("billstatus", "=", "C").and(new QFilter("btdate", ">=", TripSeed.date("2024-03-01"))
                .and("btdate", "<", TripSeed.date("2024-03-09")));
        assertEquals(Arrays.asList("BT-B", "BT-C"), billNos(list(nested)));
        // A lower bound alone does not narrow the list: all three bills stay, though BT-B and BT-D
        // end before 5 March.
        assertEquals(3, list(new QFilter("btdate", ">=", TripSeed.date("2024-03-05"))).size());
        // An empty-value condition on btdate yields no rows.
        assertEquals(0, list(new QFilter("btdate", "=", new QEmptyValue())).size());

        Map<String, List<Object>> common = new HashMap<>();
        common.put("FieldName", new ArrayList<>(Arrays.asList("btdate")));
        common.put("Value", new ArrayList<>(Arrays.asList("2023-01-01", "2024-03-08")));
        ListView list = Runner.openList("wtam_busitripbill");
        Runner.search(list, common, new QFilter("btdate", ">=", TripSeed.date("2023-01-01")).and("btdate", "<", TripSeed.date("2024-03-08")));
        // 1 January 2023 to 8 March 2024 spans more than 366 days, so the search is refused.
        assertEquals("查询的日期范围不能超过366天。", last(list));
        // The common filter's Value list is rewritten in place to the single entry 63.
        assertEquals(Arrays.asList("63"), common.get("Value"));
    }

    @Test
    public void theTripDateRangeIsMetByOneAndTheSameRow() {
        long e = TripBills.bill(seed, "BT-E", "C", "2024-07-20", "2024-07-21");
        DynamicObject bill = bills.queryOne(e);
        // BT-E gets a second entry row, so its rows cover 20 to 21 July and 20 to 21 August with
        // nothing between them.
        DynamicObject second = bill.getDynamicObjectCollection("entryentity").addNew();
        second.set("startdate", TripSeed.date("2024-08-20"));
        second.set("enddate", TripSeed.date("2024-08-21"));
        second.set("startdatestr", "2024-08-20");
        bills.saveOne(bill);
        TripBills.bill(seed, "BT-F", "C", "2024-08-12", "2024-08-13");
        ListView list = Runner.openList("wtam_busitripbill");
        // 10 to 14 August falls between BT-E's two rows, so only BT-F is listed.
        assertEquals(Arrays.asList("BT-F"), billNos(Runner.rows(list, range("2024-08-10", "2024-08-14"))));
        // The export follows the list's current filter: exactly one bill, BT-F.
        assertEquals("BT-F", Runner.export(list)[0].getString("billno"));
        assertEquals(1, Runner.export(list).length);
        // 14 to 20 August, end exclusive, meets neither BT-E row nor BT-F.
        assertEquals(0, list(range("2024-08-14", "2024-08-20")).size());
        DynamicObjectCollection rows = list(range("2024-08-19", "2024-08-25"));
        assertEquals(Arrays.asList("BT-E"), billNos(rows));
        // The row field entryentity.startdatestr comes from BT-E's matching August row, not its
        // first row.
        assertEquals("2024-08-20", rows.get(0).getString("entryentity.startdatestr"));
    }

    private static QFilter range(String from, String to) {
        // from is inclusive and to is exclusive, both on btdate.
        return new QFilter("btdate", ">=", TripSeed.date(from)).and("btdate", "<", TripSeed.date(to));
    }

    @Test
    public void theHistoryAndTheExportNumberEveryVersion() {
        long a = TripBills.bill(seed, "BT-A", "C", "2024-03-04", "2024-03-06");
        long a1 = TripBills.change(seed, a, "BT-A1", "C", "2024-03-04", "2024-03-05");
        long a2 = TripBills.change(seed, a1, "BT-A2", "B", "2024-03-04", "2024-03-04");
        DynamicObject last = bills.queryOne(a2);
        // The last change's row runs from start mark 0 to end mark 1 on one day, morning to
        // afternoon, which the export shows as 1.00 day.
        last.getDynamicObjectCollection("entryentity").get(0).set("startmethod", "0");
        last.getDynamicObjectCollection("entryentity").get(0).set("endmethod", "1");
        bills.saveOne(last);
        TripBills.bill(seed, "BT-B", "C", "2024-03-11", "2024-03-11");

        ListView list = Runner.openList("wtam_busitripbill");
        Runner.rows(list);
        Runner.clickLink(list, 0, "barcode");
        List<String> labels = new ArrayList<>();
        Runner.rows((ListView) Runner.lastOpened()).forEach(row -> labels.add(row.getString("inputdevicetype")));
        assertEquals(Arrays.asList("第2次变更", "第1次变更", "原单信息"), labels);

        DynamicObject[] exported = Runner.export(list);
        List<String> numbers = new ArrayList<>();
        Arrays.stream(exported).forEach(bill -> numbers.add(bill.getString("billno") + " " + bill.getString("changenum")));
        // The export lists every version newest first, then other bills. changenum labels changes
        // by their count and originals as the original.
        assertEquals(Arrays.asList("BT-A2 第2次变更", "BT-A1 第1次变更", "BT-A 原单", "BT-B 原单"), numbers);
        DynamicObject row = exported[0].getDynamicObjectCollection("entryentity").get(0);
        assertEquals("拜访客户BT-A2", row.getString("tripreason"));
        assertEquals("2024-03-04上午", row.getString("startdatestr"));
        assertEquals("2024-03-04下午", row.getString("enddatestr"));
        assertEquals("1.00", row.getString("triptimestr"));
        // exported[2] is BT-A, which keeps its own 6 March end.
        assertEquals("2024-03-06", exported[2].getDynamicObjectCollection("entryentity").get(0).getString("enddatestr"));
        // A change's originalid points at the first bill of its chain.
        assertEquals(a, bills.queryOne(a1).getLong("originalid"));
    }

    /** The rows of a new list of the bills for another person, under these filters. */
    private static DynamicObjectCollection list(QFilter... filters) {
        // A new list is opened on every call, so filters from earlier calls don't carry over.
        return Runner.rows(Runner.openList("wtam_busitripbill"), filters);
    }

    private static List<String> billNos(DynamicObjectCollection rows) {
        List<String> numbers = new ArrayList<>();
        rows.forEach(row -> numbers.add(row.getString("billno")));
        return numbers;
    }
}
