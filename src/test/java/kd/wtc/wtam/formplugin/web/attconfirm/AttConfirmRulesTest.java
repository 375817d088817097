/*
 * Tests the generation form's limits and overlap handling on the attendance-confirm record list,
 * and the checks the confirm bill runs when a person opens it. Each test starts from a fresh
 * AttConfirmSeed, which clears the store and settings, and a newly opened record list. Generation
 * runs as list op gen, then op confirmgen on the form, and the result dialog is read as the form
 * opened last. Limits are set through Settings keys under PARAM before the generation they should
 * affect.
 */
package kd.wtc.wtam.formplugin.web.attconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Runner;
import kd.bos.standin.Settings;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The generation limits and rules, and the checks of the confirm bill. */
public class AttConfirmRulesTest {
    /**
     * Prefix of the settings keys for the limits; each full key is PARAM plus fileLimit,
     * periodLimit or dateLimit.
     */
    private static final String PARAM = "kd.wtc.wtp.formplugin.web.attconfirm.";
    private AttConfirmSeed seed;
    private ListView list;

    @Before
    public void setUp() {
        seed = new AttConfirmSeed();
        list = Runner.openList("wtam_attconrecord");
    }

    @Test
    public void generationLimitsComeFromTheSettings() {
        Settings.set(PARAM + "fileLimit", 1);
        IFormView gen = AttConfirmSeed.genForm(list, new Object[]{seed.f1.getPkValue(), seed.f2.getPkValue()},
                "startdate", AttConfirmSeed.MON, "enddate", AttConfirmSeed.SUN);
        Runner.operate(gen, "confirmgen");
        // Two picked files against a limit of 1; the limit message is expected twice among the
        // form's messages.
        assertEquals(Collections.nCopies(2, "所选考勤档案不能超过1个。"), Runner.messages(gen));

        Settings.set(PARAM + "periodLimit", 1);
        DynamicObject april = AttConfirmSeed.save("wtp_attperiodentry", "name", "2024-04");
        // Type 2 generates by period; two period entries are then picked against a period limit of
        // 1.
        gen = AttConfirmSeed.genForm(list, new Object[]{seed.f1.getPkValue()}, "type", "2");
        Runner.f7(gen, "attperiodentry", seed.periodEntry.getPkValue(), april.getPkValue());
        Runner.operate(gen, "confirmgen");
        assertEquals(Collections.nCopies(2, "所选考勤期间不能超过1个。"), Runner.messages(gen));
        // Neither refused generation stored any record.
        assertEquals(0, AttConfirmSeed.records().length);

        Settings.set(PARAM + "dateLimit", 7);
        // A 7-day limit still admits the 4 to 10 March week of genWeek, which is 7 days, so one
        // file succeeds.
        IFormView result = AttConfirmSeed.genWeek(list, seed.f1.getPkValue());
        assertEquals("1", Runner.text(result, "successnum"));
    }

    @Test
    public void overlapIsSkippedOrCoveredAndEmptyRangesFollowTheOption() {
        AttConfirmSeed.genWeek(list, seed.f1.getPkValue());
        // One record is made for f1 over the week, and proxy runs on it, answered Yes, before an
        // overlapping range is generated.
        AttConfirmSeed.listOp(list, "proxy", 0);
        Object[] f1 = {seed.f1.getPkValue()};
        // 6 to 12 March overlaps the stored 4 to 10 March record, so under the default overlap
        // handling f1 fails.
        Object[] later = {"startdate", AttConfirmSeed.d("2024-03-06"), "enddate", AttConfirmSeed.d("2024-03-12")};
        IFormView gen = AttConfirmSeed.genForm(list, f1, later);
        Runner.operate(gen, "confirmgen");
        IFormView result = Runner.lastOpened();
        assertEquals("1", Runner.text(result, "failnum"));
        Runner.click(result, "viewdetail");
        assertEquals("已存在相同范围的考勤确认记录。", Runner.lastOpened().getModel().getEntryEntity("entryentity").get(0).getString("msg"));

        gen = AttConfirmSeed.genForm(list, f1, later);
        // overhandletype 2 makes the new record cover the old one instead: the older record ends
        // with datastatus 2, the new one with 1, and the list shows one row.
        Runner.setValue(gen, "overhandletype", "2");
        Runner.operate(gen, "confirmgen");
        DynamicObject[] records = AttConfirmSeed.records();
        assertEquals("2 1", records[0].getString("datastatus") + " " + records[1].getString("datastatus"));
        assertEquals(1, Runner.rows(list).size());
        ListShowParameter center = new ListShowParameter();
        center.setBillFormId("wtam_attconrecord");
        // A list opened with the older record's id in centerIds still shows one row for it.
        center.setCustomParam("centerIds", "[" + records[0].getPkValue() + "]");
        assertEquals(1, Runner.rows((ListView) Runner.open(center)).size());
        Runner.rows(list);
        Runner.select(list, 0);
        Runner.operate(list, "viewdetail");
        // The detail of the remaining row states that the last confirmed result has lapsed.
        assertEquals("您上一次确认的考勤结果已失效，", Runner.text(Runner.lastOpened(), "labelap3"));

        gen = AttConfirmSeed.genForm(list, new Object[]{seed.f3.getPkValue()}, later);
        // f3 has no daily results in the seed; with noculresult false, its generation over the
        // later range still counts one success.
        Runner.setValue(gen, "noculresult", false);
        Runner.operate(gen, "confirmgen");
        assertEquals("1", Runner.text(Runner.lastOpened(), "successnum"));
    }

    @Test
    public void billChecksShowTheirTips() {
        AttConfirmSeed.genWeek(list, seed.f1.getPkValue());
        seed.push(list, 0);
        Object record = AttConfirmSeed.records()[0].getPkValue();
        // User 12 is the person of f2, not f1, so the bill refuses them as a non-receiver.
        assertEquals("您不是该考勤确认记录的接收人。", tips(AttConfirmSeed.employeeBill(12L, record)));
        updateFile("accountto", AttConfirmSeed.d("2024-03-09"));
        // An accountto of 9 March lies inside the 4 to 10 March range and the bill still shows; at
        // 10 March, the range end, the bill is refused.
        assertEquals(null, tips(AttConfirmSeed.employeeBill(11L, record)));
        updateFile("accountto", AttConfirmSeed.SUN);
        assertEquals("考勤结果已归集至2024-03-10，不能再确认。", tips(AttConfirmSeed.employeeBill(11L, record)));
        updateFile("accountto", null);
        // A discarded file makes the record lapse.
        updateFile("discarded", true);
        assertEquals("考勤档案已弃用，该考勤确认记录已失效。", tips(AttConfirmSeed.employeeBill(11L, record)));

        Runner.signIn(1L);
        // After proxy on the record as user 1, the bill still shows for user 11, and the discard
        // notice arrives as a message instead of the page tip.
        AttConfirmSeed.listOp(list, "proxy", 0);
        IFormView confirmed = AttConfirmSeed.employeeBill(11L, record);
        assertEquals(null, tips(confirmed));
        assertEquals("考勤档案已弃用，该考勤确认记录已失效。", Runner.messages(confirmed).get(0));

        updateFile("discarded", false);
        Runner.signIn(1L);
        // With the file restored, a record is generated by period for f1.
        IFormView gen = AttConfirmSeed.genForm(list, new Object[]{seed.f1.getPkValue()}, "type", "2");
        Runner.f7(gen, "attperiodentry", seed.periodEntry.getPkValue());
        Runner.operate(gen, "confirmgen");
        HRBaseServiceHelper periods = new HRBaseServiceHelper("wtp_perattperiod");
        // The seed stores a single wtp_perattperiod row, so index 0 is f1's. Moving its end to 20
        // March makes the record at row 1 report a changed period.
        DynamicObject period = periods.query("", null)[0];
        period.set("enddate", AttConfirmSeed.d("2024-03-20"));
        periods.saveOne(period);
        Runner.rows(list);
        Runner.select(list, 1);
        Runner.operate(list, "viewdetail");
        assertEquals("考勤期间已变更，该考勤确认记录已失效。", tips(Runner.lastOpened()));
    }

    private void updateFile(String field, Object value) {
        seed.f1.set(field, value);
        // f1 itself is saved, so bills opened afterwards read the changed field.
        new HRBaseServiceHelper("wtp_attfilebase").saveOne(seed.f1);
    }

    /** The tip of the page shown instead of the bill, or null when the bill is shown. */
    private static String tips(IFormView bill) {
        // contentflex and defaulttips must always show one in place of the other; the assertion
        // fails when both or neither are visible.
        assertEquals(Runner.visible(bill, "contentflex"), !Runner.visible(bill, "defaulttips"));
        return Runner.visible(bill, "contentflex") ? null : Runner.text(bill, "defaulttips");
    }
}
