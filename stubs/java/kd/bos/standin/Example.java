// Stand-in platform: the example run of the README, one whole job on seeded data through the runner.
package kd.bos.standin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Seeds a message and a push record of it, opens the push-record list, clicks the record's number and prints the detail's text. */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        Runner.signIn(1L);
        HRBaseServiceHelper messages = new HRBaseServiceHelper("wf_msg_message");
        DynamicObject message = messages.generateEmptyDynamicObject();
        message.set("content", args.length > 0 ? args[0] : "请确认您本月的考勤结果。");
        Object messageId = messages.saveOne(message);

        HRBaseServiceHelper records = new HRBaseServiceHelper("wtam_attconpushrecord");
        DynamicObject record = records.generateEmptyDynamicObject();
        record.set("number", "PUSH-0001");
        record.set("msgid", messageId);
        records.saveOne(record);

        ListView list = Runner.openList("wtam_attconpushrecord");
        System.out.println("list rows: " + Runner.rows(list).size());
        Runner.clickLink(list, 0, "number");
        IFormView detail = Runner.lastOpened();
        System.out.println(detail.getFormShowParameter().getFormId() + " tips: " + Runner.text(detail, "tips"));
    }
}
