/*
 * Builds the shared fixture for the attendance-confirm tests and wraps the UI steps they repeat.
 * The constructor wipes the store and settings, signs in user 1, and saves in order: persons,
 * attendance files, daily results, a period with its person period and results, and two message
 * scenes with templates. The instance fields keep the rows that later steps need. The static
 * helpers save and load rows through HRBaseServiceHelper and script list and form operations
 * through Runner, mostly returning the form opened last so callers can go on from it.
 */
package kd.wtc.wtam.formplugin.web.attconfirm;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Runner;
import kd.bos.standin.Settings;
import kd.bos.standin.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Seeded data: three persons with attendance files, a week of daily results for the first two, a period with results for the first. */
class AttConfirmSeed {
    /**
     * MON and SUN are the ends of the seeded week; daily results cover both ends, 7 days in all.
     */
    static final Date MON = d("2024-03-04");
    static final Date SUN = d("2024-03-10");
    DynamicObject p1, p2, f1, f2, f3, periodEntry, dueDays, lateCount, absentDays, scene, template;

    AttConfirmSeed() {
        // Clearing first means each test sees only this seed's rows, whatever the earlier test
        // left behind.
        Store.clear();
        Settings.reset();
        Runner.signIn(1L);
        // User ids 11 to 13 are what employeeBill signs in as to open a record as that person.
        p1 = save("hrpi_person", "name", "张三", "number", "E001", "user", 11L);
        p2 = save("hrpi_person", "name", "李四", "number", "E002", "user", 12L);
        DynamicObject p3 = save("hrpi_person", "name", "王五", "number", "E003", "user", 13L);
        f1 = save("wtp_attfilebase", "number", "F001", "person", p1, "type", "1");
        f2 = save("wtp_attfilebase", "number", "F002", "person", p2, "type", "1");
        f3 = save("wtp_attfilebase", "number", "F003", "person", p3, "type", "1");
        DynamicObject days = save("wtp_dailydetsource", "name", "出勤天数", "number", "A01");
        DynamicObject hours = save("wtp_dailydetsource", "name", "加班小时", "number", "A02");
        for (DynamicObject file : new DynamicObject[]{f1, f2}) {
            // The loop runs from MON through SUN inclusive, one day per turn: 7 rows of value 1
            // per file.
            for (Date day = MON; !day.after(SUN); day = WTCDateUtils.addDays(day, 1)) {
                save("wtp_dailyresult", "attfile", file, "attitem", days, "date", day, "value", BigDecimal.ONE);
            }
            // One 2.5 row of a second item on Monday only, so f1 and f2 each get 8 daily rows and
            // f3 gets none.
            save("wtp_dailyresult", "attfile", file, "attitem", hours, "date", MON, "value", new BigDecimal("2.5"));
        }
        periodEntry = save("wtp_attperiodentry", "name", "2024-03", "begindate", d("2024-03-01"), "enddate", d("2024-03-31"));
        // Only f1 gets a person period; it spans all of 2024, is tied to the March entry, and uses
        // f1's pk for both file id and file vid.
        DynamicObject perPeriod = save("wtp_perattperiod", "attfileid", f1.getPkValue(), "attfilevid", f1.getPkValue(),
                "attperson", p1.getPkValue(), "startdate", d("2024-01-01"), "enddate", d("2024-12-31"), "periodentry", periodEntry);
        dueDays = save("wtp_persumsource", "name", "应出勤天数");
        lateCount = save("wtp_persumsource", "name", "迟到次数");
        absentDays = save("wtp_persumsource", "name", "旷工天数");
        // Results are stored for two of the three summary items; absentDays has none.
        save("wtp_perresult", "perattperiod", perPeriod.getPkValue(), "attitem", dueDays, "value", 21);
        save("wtp_perresult", "perattperiod", perPeriod.getPkValue(), "attitem", lateCount, "value", 1);
        scene = save("wtp_msgscene", "number", "ATTCONFIRM", "name", "考勤确认");
        template = save("wtp_msgtemplate", "number", "T01", "msgtplscene", scene, "msgchannel", "email",
                "msgtemplate", "请确认{name}{startdate}至{enddate}的考勤");
        // A second template under another scene, so that push can check that only the ATTCONFIRM
        // scene's template is offered.
        save("wtp_msgtemplate", "number", "T02", "msgtplscene", save("wtp_msgscene", "number", "OTHER"));
    }

    static Date d(String day) {
        try {
            // Parses yyyy-MM-dd. A ParseException is rethrown unchecked, so static constants and
            // call sites need no try.
            return WTCDateUtils.parseDate(day, "yyyy-MM-dd");
        } catch (ParseException e) {
            throw new IllegalArgumentException(day, e);
        }
    }

    static DynamicObject save(String entity, Object... pairs) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        // pairs alternate field name and value; save("x", "a", 1, "b", 2) sets a to 1, then b to
        // 2, and saves once.
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        helper.saveOne(row);
        // The same row object passed to saveOne is returned, and callers read getPkValue from it.
        return row;
    }

    static DynamicObject load(String entity, Object id) {
        return new HRBaseServiceHelper(entity).queryOne(id);
    }

    static DynamicObject[] records() {
        // Returns every confirm record, with id given as the order, so index 0 is the earliest
        // generated.
        return new HRBaseServiceHelper("wtam_attconrecord").query("", new QFilter[0], "id");
    }

    /** List op gen: the generation form with the files picked and the values set ("name", value pairs). */
    static IFormView genForm(ListView list, Object[] files, Object... values) {
        Runner.operate(list, "gen");
        IFormView gen = Runner.lastOpened();
        // The files are picked in the attfile F7 before the name/value pairs are set, in the same
        // alternating form as save.
        Runner.f7(gen, "attfile", files);
        for (int i = 0; i < values.length; i += 2) {
            Runner.setValue(gen, (String) values[i], values[i + 1]);
        }
        return gen;
    }

    /** Generates records by date for the files over the week; returns the form opened last (the result dialog). */
    static IFormView genWeek(ListView list, Object... files) {
        // No type is set, so the form generates under its default type over MON to SUN.
        Runner.operate(genForm(list, files, "startdate", MON, "enddate", SUN), "confirmgen");
        return Runner.lastOpened();
    }

    /** Selects list rows and runs a list op that asks first, answering Yes. */
    static IFormView listOp(ListView list, String op, int... rows) {
        // Rows are fetched before select, so the indexes refer to the current rows.
        Runner.rows(list);
        Runner.select(list, rows);
        Runner.operate(list, op);
        // The operation asks first; answering Yes lets it proceed, and the form it opened is
        // returned.
        Runner.answer(list, MessageBoxResult.Yes);
        return Runner.lastOpened();
    }

    /** List op push for the rows, with the scene and template of the seed. */
    void push(ListView list, int... rows) {
        // Same steps as listOp, but push runs through the view overload with no question to
        // answer.
        Runner.rows(list);
        Runner.select(list, rows);
        push(list);
    }

    /** Op push on the view: the push form offers the scene's template only; confirm sends. */
    void push(IFormView view) {
        Runner.operate(view, "push");
        IFormView push = Runner.lastOpened();
        Runner.f7(push, "msgtplscene", scene.getPkValue());
        // Picking the template returns the F7's offered choices, which must be exactly the seed
        // template and not T02 of the OTHER scene.
        assertEquals(Collections.singletonList(template.getPkValue()), Runner.f7(push, "msgtemplate", template.getPkValue()));
        Runner.operate(push, "confirm");
    }

    /** The confirm bill of a record as the person opens it from their confirm list (its parent). */
    static IFormView employeeBill(long user, Object recordId) {
        // Signing in first makes the bill open as that user, whom the bill compares with the
        // record's receiver.
        Runner.signIn(user);
        IFormView mine = Runner.open("wtss_attconfirmlistpc", (Map<String, Object>) null);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("wtam_attconfirmbill");
        parameter.setParentPageId(mine.getPageId());
        // The bill reads the record id from the attConfirmBillId custom parameter.
        parameter.setCustomParams(Collections.singletonMap("attConfirmBillId", recordId));
        return Runner.open(parameter);
    }
}
