/*
 * Exercises the attendance confirmation jobs through the list of confirm records. It covers
 * generating records for a date range or a period, the center list, rollback, push messages, the
 * employee's confirm bill, differences from the last confirmation and the progress page. setUp
 * builds a fresh AttConfirmSeed and opens the wtam_attconrecord list before each test. Most tests
 * first generate a week for two files with genWeek, then act through list or bill operations whose
 * result page reports total, success and fail counts. The status values these tests check are 1
 * after generation, 2 after push, 3 after confirm and 5 after rollback.
 */
package kd.wtc.wtam.formplugin.web.attconfirm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.container.Container;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Generate, list, push, confirm bill, progress tags, each through the list of confirm records. */
public class AttConfirmJobsTest {
    private AttConfirmSeed seed;
    private ListView list;

    @Before
    public void setUp() {
        seed = new AttConfirmSeed();
        list = Runner.openList("wtam_attconrecord");
    }

    @Test
    public void generateShowsCountsLimitAndFailures() {
        // Both files succeed, so the total and success counts are 2 and the failure detail link
        // stays hidden.
        IFormView result = AttConfirmSeed.genWeek(list, seed.f1.getPkValue(), seed.f2.getPkValue());
        assertEquals("wtam_attconopresult", result.getFormShowParameter().getFormId());
        assertEquals("2", Runner.text(result, "totalnum"));
        assertEquals("2", Runner.text(result, "successnum"));
        assertFalse(Runner.visible(result, "viewdetail"));
        assertEquals(2, AttConfirmSeed.records().length);

        // 2024-03-01 to 2024-04-01 is longer than 31 days, so confirmgen is refused; the range
        // message appears twice and no record is added, leaving the count at 2.
        IFormView gen = AttConfirmSeed.genForm(list, new Object[]{seed.f3.getPkValue()},
                "startdate", AttConfirmSeed.d("2024-03-01"), "enddate", AttConfirmSeed.d("2024-04-01"));
        Runner.operate(gen, "confirmgen");
        assertEquals(Collections.nCopies(2, "日期范围不能超过31天。"), Runner.messages(gen));
        assertEquals(2, AttConfirmSeed.records().length);

        // Ending at SUN brings the range within the limit. f3 has no attendance results in it, so
        // the run fails once, and viewdetail lists the name, number and reason.
        Runner.setValue(gen, "enddate", AttConfirmSeed.SUN);
        Runner.operate(gen, "confirmgen");
        result = Runner.lastOpened();
        assertEquals("1", Runner.text(result, "failnum"));
        Runner.click(result, "viewdetail");
        DynamicObjectCollection failures = Runner.lastOpened().getModel().getEntryEntity("entryentity");
        assertEquals("王五 F003 所选范围内没有考勤结果。", failures.get(0).getString("name") + " "
                + failures.get(0).getString("number") + " " + failures.get(0).getString("msg"));
    }

    @Test
    public void listFiltersLinksAndRollsBack() {
        AttConfirmSeed.genWeek(list, seed.f1.getPkValue(), seed.f2.getPkValue());
        DynamicObject[] records = AttConfirmSeed.records();
        assertEquals(2, Runner.rows(list).size());

        ListShowParameter center = new ListShowParameter();
        center.setBillFormId("wtam_attconrecord");
        // centerIds is a JSON array of record ids, and the list opened with it shows only those
        // records, here just record 1.
        center.setCustomParam("centerIds", JSON.toJSONString(Collections.singletonList(records[1].getPkValue())));
        ListView centerList = (ListView) Runner.open(center);
        assertEquals("李四", Runner.rows(centerList).get(0).getString("person.name"));
        assertEquals(1, Runner.rows(centerList).size());
        Runner.clickLink(centerList, 0, "attfileversion_textname");
        assertEquals("F002", Runner.text(Runner.lastOpened(), "number"));

        // Rollback on row 0 sets that record to 5 and leaves record 1 at 1, proving only the
        // selected row is touched.
        IFormView result = AttConfirmSeed.listOp(list, "rollback", 0);
        assertEquals("1", Runner.text(result, "successnum"));
        assertEquals("5", AttConfirmSeed.load("wtam_attconrecord", records[0].getPkValue()).getString("status"));
        assertEquals("1", AttConfirmSeed.load("wtam_attconrecord", records[1].getPkValue()).getString("status"));
    }

    @Test
    public void pushSendsOneMessagePerRecord() {
        AttConfirmSeed.genWeek(list, seed.f1.getPkValue(), seed.f2.getPkValue());
        // Pushing rows 0 and 1 moves both records to 2, sends one wf_msg_message per record and
        // writes one push record per record.
        seed.push(list, 0, 1);
        assertEquals("2", Runner.text(Runner.lastOpened(), "successnum"));
        assertTrue(Runner.rows(list).stream().allMatch(row -> "2".equals(row.getString("status"))));
        assertEquals(2, new HRBaseServiceHelper("wf_msg_message").query("", new QFilter[0]).length);

        ListView pushes = Runner.openList("wtam_attconpushrecord");
        assertEquals(2, Runner.rows(pushes).size());
    }

    @Test
    public void employeeConfirmsASentRecordAndNotARevokedOne() {
        AttConfirmSeed.genWeek(list, seed.f1.getPkValue(), seed.f2.getPkValue());
        seed.push(list, 0, 1);
        DynamicObject[] records = AttConfirmSeed.records();
        // User 11 opens the employee bill for record 0, which lists its items as name=value.
        IFormView bill = AttConfirmSeed.employeeBill(11L, records[0].getPkValue());
        assertEquals("[出勤天数=7, 加班小时=2.5]", items(bill.getModel().getEntryEntity("entryentity"), "attitem", "value"));
        assertTrue(Runner.visible(bill, "confirm"));
        // Confirm reports success on the parent view, sets status 3 with confirmtype 1, and stores
        // a wtam_attconfirmbill that points at the record.
        Runner.operate(bill, "confirm");
        assertEquals(Collections.singletonList("操作成功。"), Runner.messages(bill.getParentView()));
        DynamicObject confirmed = AttConfirmSeed.load("wtam_attconrecord", records[0].getPkValue());
        assertEquals("3 1", confirmed.getString("status") + " " + confirmed.getString("confirmtype"));
        assertNotNull(new HRBaseServiceHelper("wtam_attconfirmbill").queryOne("id", new QFilter("attconrecord", "=", records[0].getPkValue())));

        // Signing in as user 1 before the rollback; afterwards user 12's bill on record 1 shows
        // the revoked tip and no confirm button.
        Runner.signIn(1L);
        AttConfirmSeed.listOp(list, "rollback", 1);
        bill = AttConfirmSeed.employeeBill(12L, records[1].getPkValue());
        assertEquals("该考勤确认记录已撤销。", Runner.text(bill, "defaulttips"));
        assertFalse(Runner.visible(bill, "confirm"));
    }

    @Test
    public void adminPushesAndRollsBackFromTheBill() {
        AttConfirmSeed.genWeek(list, seed.f1.getPkValue());
        Object record = AttConfirmSeed.records()[0].getPkValue();
        // Opened by the admin from the list, the bill has no confirm button.
        IFormView bill = detail(0);
        assertFalse(Runner.visible(bill, "confirm"));
        // Pushing from the bill closes it and reports on the list, which is why the message is
        // read from the list.
        seed.push(bill);
        assertTrue(((FormView) bill).isClosed());
        assertEquals(Collections.singletonList("操作成功。"), Runner.messages(list));
        assertEquals("2", AttConfirmSeed.load("wtam_attconrecord", record).getString("status"));

        bill = detail(0);
        // Rollback from the bill asks first; Yes runs it and opens the result page.
        Runner.operate(bill, "rollback");
        Runner.answer(bill, MessageBoxResult.Yes);
        assertEquals("1", Runner.text(Runner.lastOpened(), "successnum"));
        assertEquals("5", AttConfirmSeed.load("wtam_attconrecord", record).getString("status"));
    }

    private IFormView detail(int row) {
        Runner.rows(list);
        Runner.select(list, row);
        Runner.operate(list, "viewdetail");
        return Runner.lastOpened();
    }

    @Test
    public void showLastListsDifferencesFromTheLastConfirmation() {
        Object[] f1 = {seed.f1.getPkValue()};
        // Type 2 generates for an attendance period entry picked through F7 instead of a date
        // range.
        IFormView gen = AttConfirmSeed.genForm(list, f1, "type", "2");
        Runner.f7(gen, "attperiodentry", seed.periodEntry.getPkValue());
        Runner.operate(gen, "confirmgen");
        // Proxy and rollback run on row 0 before the results change, so the later generation has
        // an earlier record to compare with.
        AttConfirmSeed.listOp(list, "proxy", 0);
        AttConfirmSeed.listOp(list, "rollback", 0);
        HRBaseServiceHelper results = new HRBaseServiceHelper("wtp_perresult");
        DynamicObject[] stored = results.query("", new QFilter[0], "id");
        // Three changes are made: the first result becomes 20, the second is deleted, and a new
        // absent-days result of 2 is added. The diff therefore shows 20/21 with B, 2/ with A and
        // /1 with C, which ties B to a changed item, A to an added one and C to a removed one.
        stored[0].set("value", 20);
        results.saveOne(stored[0]);
        Store.delete("wtp_perresult", Collections.singleton(stored[1].getPkValue()));
        AttConfirmSeed.save("wtp_perresult", "perattperiod", stored[0].get("perattperiod"), "attitem", seed.absentDays, "value", 2);

        // showlast asks this generation to record differences from the last confirmation; its
        // record is row 1 of the list.
        gen = AttConfirmSeed.genForm(list, f1, "type", "2", "showlast", true);
        Runner.f7(gen, "attperiodentry", seed.periodEntry.getPkValue());
        Runner.operate(gen, "confirmgen");
        IFormView bill = detail(1);
        DynamicObjectCollection diff = bill.getModel().getEntryEntity("diffentryentity");
        assertEquals("[应出勤天数=B, 旷工天数=A, 迟到次数=C]", items(diff, "diff_sumattitem", "changedescription"));
        // A missing latest or last value prints as "null" in toString, so it is blanked for the
        // compare.
        assertEquals("[20/21, 2/, /1]", diff.stream().map(row -> row.getString("diff_latestvalue") + "/"
                + row.getString("diff_lastvalue")).collect(Collectors.toList()).toString().replace("null", ""));
        // The difference rows stay hidden until isshowdiff is ticked.
        assertFalse(Runner.visible(bill, "diffentryentity"));
        Runner.setValue(bill, "isshowdiff", true);
        assertTrue(Runner.visible(bill, "diffentryentity"));
    }

    @Test
    public void progressTagsReloadTheBill() {
        AttConfirmSeed.genWeek(list, seed.f1.getPkValue(), seed.f2.getPkValue());
        DynamicObject[] records = AttConfirmSeed.records();
        IFormView bill = detail(0);
        // Keyed by the label shown on each tag, each value holding the record key and status.
        // LinkedHashMap keeps this order, and the tags follow it.
        Map<String, Object> progress = new LinkedHashMap<>();
        progress.put("2024-03-04 张三", tag(records[0].getPkValue(), "3"));
        progress.put("2024-03-04 李四", tag(records[1].getPkValue(), "2"));
        // The progress page reads confprogress from its parent's page cache, so the parent page id
        // set below must be the bill's.
        bill.getPageCache().put("confprogress", JSON.toJSONString(progress));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtam_attconprogress");
        parameter.setParentPageId(bill.getPageId());
        IFormView child = Runner.open(parameter);
        List<Map<String, Object>> tags = ((Container) child.getControl("progressflex")).getControls();
        assertEquals(2, tags.size());
        assertEquals(Arrays.asList(records[0].getString("id"), records[1].getString("id")), ((FormView) child).getCustomControls());
        // A tag's items are its status label followed by its key text; status 2 shows the
        // waiting-for-confirmation label.
        assertEquals("[待确认, 2024-03-04 李四]", ((List<Map<String, Object>>) tags.get(1).get("items")).stream()
                .map(item -> item.get("name")).collect(Collectors.toList()).toString());

        // Each tag is a control named by its record id, and clicking one reloads the bill on that
        // record.
        Runner.click(child, String.valueOf(records[1].getPkValue()));
        assertEquals(records[1].getPkValue(), bill.getModel().getDataEntity().getDynamicObject("attconrecord").getPkValue());
    }

    private static Map<String, Object> tag(Object key, String status) {
        Map<String, Object> tag = new LinkedHashMap<>();
        tag.put("key", key);
        tag.put("value", status);
        return tag;
    }

    private static String items(DynamicObjectCollection rows, String item, String value) {
        // A row with no item reference prints "(none)" in place of a name, so one missing link
        // does not throw.
        return rows.stream().map(row -> (row.getDynamicObject(item) == null ? "(none)" : row.getDynamicObject(item).getString("name")) + "=" + row.getString(value))
                .collect(Collectors.toList()).toString();
    }
}
