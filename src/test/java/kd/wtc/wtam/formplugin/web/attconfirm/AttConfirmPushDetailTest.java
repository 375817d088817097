/*
 * Tests that clicking the number link on row 0 of the push-record list opens the push-detail form,
 * and that its tips text comes from the linked message. Each test saves one push record whose
 * msgid points either at a saved message or at an id under which no message was saved. The tips
 * are then read through tipsOfLinkClick. setUp clears the store and signs in user 1 before each
 * test, so the seeded record is the only row.
 */
package kd.wtc.wtam.formplugin.web.attconfirm;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.Runner;
import kd.bos.standin.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The push-record list's number link shows the pushed message. */
public class AttConfirmPushDetailTest {

    @Before
    public void setUp() {
        // Clearing first means no record from an earlier test can take row 0.
        Store.clear();
        Runner.signIn(1L);
    }

    private static void seedRecord(String number, Object msgId) {
        HRBaseServiceHelper records = new HRBaseServiceHelper("wtam_attconpushrecord");
        DynamicObject record = records.generateEmptyDynamicObject();
        record.set("number", number);
        record.set("msgid", msgId);
        records.saveOne(record);
    }

    private static String tipsOfLinkClick() {
        ListView list = Runner.openList("wtam_attconpushrecord");
        // The rows are fetched before the click, since the click addresses row 0 of the list.
        Runner.rows(list);
        Runner.clickLink(list, 0, "number");
        IFormView detail = Runner.lastOpened();
        assertEquals("wtam_attconpushdetail", detail.getFormShowParameter().getFormId());
        return Runner.text(detail, "tips");
    }

    @Test
    public void numberLinkShowsTheMessageContent() {
        HRBaseServiceHelper messages = new HRBaseServiceHelper("wf_msg_message");
        DynamicObject message = messages.generateEmptyDynamicObject();
        message.set("content", "请确认3月考勤");
        // Whatever saveOne returns for the message is stored as the record's msgid, which links
        // the record to that message.
        seedRecord("P-1", messages.saveOne(message));

        assertEquals("请确认3月考勤", tipsOfLinkClick());
    }

    @Test
    public void missingMessageKeepsTheDefaultTips() {
        // No message was saved under 424242 after the store was cleared, so the detail form keeps
        // its default tips.
        seedRecord("P-2", 424242L);

        assertEquals("消息内容不存在。", tipsOfLinkClick());
    }
}
