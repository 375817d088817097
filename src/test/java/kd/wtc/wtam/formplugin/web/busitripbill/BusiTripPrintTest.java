/*
 * Prints trip bills through the runner with the platform's main and workflow data sources, and
 * checks the rows handed to the print template. Each test puts a position and a job on the seeded
 * file and builds an audited bill through the form's submit and audit operations. Some tests then
 * copy the stored bill into wtam_busibillchange as a submitted change whose parent is the
 * original. The printed result is keyed by data source name: the bill's own entity for the header
 * with its entry rows, and billchangehis for the version history. The workflow tests check which
 * form id the source takes from the stored bill's flags.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.WorkflowDataSource;
import kd.bos.standin.Runner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** An audited trip bill with one change printed: date strings, position/job, and every version's rows. */
public class BusiTripPrintTest {
    private final TripSeed seed = new TripSeed();
    /**
     * change() queries this entity with the original bill's id, so an audited bill must be
     * readable through it.
     */
    private final HRBaseServiceHelper changes = new HRBaseServiceHelper("wtam_busibillchange");

    /** An audited bill made on the form, with one row, or two. */
    private long auditedBill(boolean twoRows) {
        IFormView bill = seed.newBill("wtam_busitripbill");
        TripSeed.addRow(bill, seed.business, "2024-03-04", 0, "2024-03-06", 0, "拜访客户");
        if (twoRows) {
            TripSeed.addRow(bill, seed.business, "2024-03-11", 2, "2024-03-12", 2, "拜访客户");
        }
        // The operations run in this order so that the stored bill ends audited, which the history
        // line 已审核 expects.
        Runner.operate(bill, "submit");
        Runner.operate(bill, "audit");
        return (Long) bill.getModel().getDataEntity().getPkValue();
    }

    /** A submitted change of the bill: its row moved to whole days of the training type. */
    private long change(long original) {
        DynamicObject change = changes.queryOne(original);
        // The ids of the bill and of its row are cleared so that saveOne returns a key of its own,
        // and the original stays a separate bill.
        change.set("id", 0L);
        change.set("billno", "BT-C1");
        // Status B prints as 已提交 in the history.
        change.set("billstatus", "B");
        change.set("ischange", true);
        change.set("parent", original);
        DynamicObject row = change.getDynamicObjectCollection("entryentity").get(0);
        row.set("id", 0L);
        row.set("busitriptype", seed.training);
        row.set("startdatestr", "2024-03-04");
        row.set("enddatestr", "2024-03-05");
        // 16 with unit B prints as 16.00|小时, against the original's 2.50|天.
        row.set("triptime", 16);
        row.set("unit", "B");
        return (Long) changes.saveOne(change);
    }

    private void placeFile(String position, String job) {
        HRBaseServiceHelper files = new HRBaseServiceHelper("wtp_attfilebase");
        DynamicObject file = files.queryOne(seed.file);
        // A null name stores null, which leaves that part of the printed position/job text empty.
        file.set("position", named("hbpm_positionhr", position));
        file.set("job", named("hbjm_jobhr", job));
        files.saveOne(file);
    }

    private static DynamicObject named(String entity, String name) {
        // Saves a row that holds only a name and reads it back, so the file holds a full object
        // rather than a bare id.
        return name == null ? null : new HRBaseServiceHelper(entity).queryOne(TripSeed.save(entity, "name", name));
    }

    private static String text(DataRowSet row, String key) {
        return (String) row.getField(key).getValue();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void changeBillPrintsDateStringsPositionJobAndBothVersions() {
        placeFile("工程师", "组长");
        long original = auditedBill(false);
        long change = change(original);

        Map<String, List<DataRowSet>> printed = Runner.print(new MainDataSource("wtam_busibillchange", change));
        DataRowSet main = printed.get("wtam_busibillchange").get(0);
        // Position and job are joined with a slash into the field that the template reads as
        // attfile.position.name.
        assertEquals("工程师/组长", text(main, "attfile.position.name"));
        List<DataRowSet> entries = (List<DataRowSet>) main.getField("entryentity").getValue();
        // The change row prints its plain date strings, without the 上午 half-day mark that the
        // original carries.
        assertEquals("2024-03-04", text(entries.get(0), "startdate"));
        assertEquals("2024-03-05", text(entries.get(0), "enddate"));

        List<String> history = new ArrayList<>();
        // Each history entry is joined into one string so that the order and the values can be
        // checked in a single comparison.
        for (DataRowSet row : printed.get("billchangehis")) {
            history.add(text(row, "changeinfo") + "|" + text(row, "billstatus") + "|" + text(row, "startdate") + "|"
                    + text(row, "enddate") + "|" + text(row, "triptime") + "|" + text(row, "unit"));
        }
        // The newest version comes first as 第1次变更, and the original follows as 原单信息.
        assertEquals("[第1次变更|已提交|2024-03-04|2024-03-05|16.00|小时, 原单信息|已审核|2024-03-04上午|2024-03-06上午|2.50|天]",
                history.toString());
    }

    @Test
    public void originalPrintsNoHistoryAndJoinsWhatIsThere() {
        placeFile(null, "组长");
        long original = auditedBill(false);
        Map<String, List<DataRowSet>> printed = Runner.print(new MainDataSource("wtam_busitripbill", original));
        // With no position, only the job is printed and no slash is added.
        assertEquals("组长", text(printed.get("wtam_busitripbill").get(0), "attfile.position.name"));
        // A bill without changes still gets the billchangehis key, but with no rows.
        assertTrue(printed.get("billchangehis").isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void workflowSourceIsTheMainSourceOfTheBillItHolds() {
        placeFile("工程师", "组长");
        long original = auditedBill(true);
        // The workflow source takes the bill's primary key as a string business key.
        WorkflowDataSource source = new WorkflowDataSource("wtam_busitripbill", String.valueOf(original));
        DataRowSet main = Runner.print(source).get("wtam_busitripbill").get(0);
        assertEquals("工程师/组长", text(main, "attfile.position.name"));
        List<DataRowSet> entries = (List<DataRowSet>) main.getField("entryentity").getValue();
        assertEquals(2, entries.size());
        // The second row's start is compared as the zero-time Date that TripSeed.date builds.
        assertEquals(TripSeed.date("2024-03-11"), entries.get(1).getField("startdate").getValue());

        long change = change(original);
        // A stored change bill switches the form id to the change entity, and the original keeps
        // the staff bill's id.
        assertEquals("wtam_busibillchange", workflowFormId(change));
        assertEquals("wtam_busitripbill", workflowFormId(original));
        DynamicObject self = changes.queryOne(change);
        // applytyperadio "0" on the change selects the self-service change form.
        self.set("applytyperadio", "0");
        changes.saveOne(self);
        assertEquals("wtam_busiselfbillchange", workflowFormId(change));
        // With ischange cleared, the same self-service bill maps to the self-service bill form.
        self.set("ischange", false);
        changes.saveOne(self);
        assertEquals("wtam_busitripselfbill", workflowFormId(change));
        // Key 0 matches no bill, so the id passed to the source is kept.
        assertEquals("wtam_busitripbill", workflowFormId(0L));
    }

    /**
     * Runs print only for its effect on the source, and reads the form id afterwards.
     */
    private static String workflowFormId(long businessKey) {
        WorkflowDataSource source = new WorkflowDataSource("wtam_busitripbill", String.valueOf(businessKey));
        Runner.print(source);
        return source.getFormId();
    }
}
