package kd.wtc.wtam.formplugin.web.busitripbill;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.standin.Runner;
import kd.bos.standin.Settings;
import kd.bos.standin.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Seeds a person with an attendance file and two trip types, and plays the person on the trip bills. */
final class TripSeed {
    /** The user who is the seeded person (the seed signs in another one). */
    static final long USER = 3L;
    long person;
    long file;
    long business;
    long training;

    /**
     * Clears the store and the settings first, so every test starts empty. JUnit builds a new test
     * instance, and so a new seed, for each test method.
     */
    TripSeed() {
        Store.clear();
        Settings.reset();
        // Signs in user 1, while the seeded person belongs to USER.
        Runner.signIn(1L);
        person = save("hrpi_person", "name", "张三", "user", USER);
        DynamicObject policy = row("wtbd_attpolicy", "content", "<p>公务出差须提前申请。</p>");
        file = save("wtp_attfilebase", "name", "张三", "number", "AF-001", "person", person, "startdate", date("2020-01-01"));
        // The business type requires a reason and points to a saved policy, by the id that saveOne
        // returns.
        business = save("wtbd_traveltype", "name", "公务出差", "isreasonrequired", true,
                "attpolicy", new HRBaseServiceHelper("wtbd_attpolicy").saveOne(policy));
        // The training type counts in unit "B", which prints as 小时.
        training = save("wtbd_traveltype", "name", "培训出差", "unit", "B");
    }

    static DynamicObject row(String entity, Object... values) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }

    /**
     * Returns the stored id of the new row.
     */
    static long save(String entity, Object... values) {
        return (Long) new HRBaseServiceHelper(entity).saveOne(row(entity, values));
    }

    static Date date(String text) {
        // Accepts only yyyy-MM-dd text. java.sql.Date.valueOf throws IllegalArgumentException on
        // any other format. The result is set to midnight.
        return WTCDateUtils.getZeroDate(new Date(java.sql.Date.valueOf(text).getTime()));
    }

    /** A new bill of the form, the attendance file picked. */
    IFormView newBill(String formId) {
        // Opens a new bill; the null map passes no parameters.
        IFormView bill = Runner.open(formId, (Map<String, Object>) null);
        Runner.setValue(bill, "personid", person);
        Runner.setValue(bill, "attfilebasef7", file);
        Runner.setValue(bill, "attfile", file);
        return bill;
    }

    /** Sets type, range (methods as the time-range control codes them) and reason on a trip-row form. */
    static void fill(IFormView info, long type, String start, int startMethod, String end, int endMethod, String reason) {
        Runner.setValue(info, "busitriptype", type);
        Runner.customEvent(info, "wtctimerange", "rangeChange", "{\"date\":[\"" + start + "\",\"" + end
                + "\"],\"startMethod\":" + startMethod + ",\"endMethod\":" + endMethod + "}");
        if (reason != null) {
            Runner.setValue(info, "tripresontex", reason);
        }
    }

    /** Adds a row through the toolbar's newentry and the trip-row form's OK button. */
    static IFormView addRow(IFormView bill, long type, String start, int startMethod, String end, int endMethod, String reason) {
        // The trip-row form is the form opened last, so it is read right after the click.
        Runner.itemClick(bill, "advcontoolbarap", "newentry");
        IFormView info = Runner.lastOpened();
        fill(info, type, start, startMethod, end, endMethod, reason);
        // Returns the row form so tests can still read its texts and messages after OK.
        Runner.click(info, "btnok");
        return info;
    }
}
