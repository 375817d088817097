/*
 * Seeds the shared data for the mobile trip tests and gives helpers that save rows, answer child
 * pages and read back results. The constructor empties the store and resets settings before saving
 * anything, so ids and settings from an earlier test never carry over. It then signs in user 2,
 * the user saved on the seeded person. The static helpers take any entity by name, while
 * storedBill builds on the ids held in the instance fields.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.standin.Runner;
import kd.bos.standin.Settings;
import kd.bos.standin.Store;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Seeds a user who is a person with one attendance file, two trip types and a travel tool; plays the mobile pages. */
final class MobTripSeed {
    final long person;
    final long org;
    final long file;
    /** Days; asks for a travel means. */
    final long business;
    /** Hours. */
    final long training;
    final long train;

    MobTripSeed() {
        // Clearing must come first: saves before it would be wiped, and rows from a previous test
        // would still be found.
        Store.clear();
        Settings.reset();
        person = save("hrpi_person", "name", "李四", "number", "P-002", "user", 2L);
        Runner.signIn(2L);
        org = save("bos_org", "name", "华东公司");
        file = save("wtp_attfilebase", "name", "李四", "number", "AF-002", "person", person, "org", org);
        // The file is saved again with its own id and with boid set to that id; the change tests
        // later add newer versions under that same boid.
        save("wtp_attfilebase", "id", file, "boid", file, "name", "李四", "number", "AF-002", "person", person, "org", org);
        business = save("wtbd_traveltype", "number", "01", "name", "公务出差", "isvehicle", true);
        training = save("wtbd_traveltype", "number", "02", "name", "培训出差", "unit", "B");
        train = save("wtbd_traveltool", "number", "T1", "name", "高铁");
    }

    /**
     * Values are name/value pairs, so an odd count makes values[i + 1] run past the end. The
     * result is the pk the store assigned, cast to Long.
     */
    static long save(String entity, Object... values) {
        DynamicObject row = new HRBaseServiceHelper(entity).generateEmptyDynamicObject();
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return (Long) new HRBaseServiceHelper(entity).saveOne(row);
    }

    /**
     * Builds a page's answer from key/value pairs; a repeated key keeps its last value, since
     * HashMap.put overwrites.
     */
    static Map<String, String> picked(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** On a card: the type page answers the type, the date page the range (methods as their codes: 0 morning,
     * 1 afternoon, 2 whole day, 3 date and time). */
    static void fillCard(IFormView bill, int card, long type, String start, String startMethod, String end, String endMethod) {
        // Bill edit forms keep their cards in entryentity, while change pages use entryentity1.
        Runner.focusRow(bill, "entryentity", card);
        Runner.click(bill, "flexbusitriptype");
        // The type page answers with the chosen type's id as text.
        Runner.close(Runner.lastOpened(), picked("id", String.valueOf(type)));
        Runner.click(bill, "startdateflex");
        Runner.close(Runner.lastOpened(), picked("startdate", start, "startmethod", startMethod, "enddate", end, "endmethod", endMethod));
    }

    /** A stored self-service bill of two one-day cards, in the status given. */
    long storedBill(String status) {
        // Both rows are whole-day training trips, on 2024-03-04 and 2024-03-05. The bill is saved
        // through the self-bill entity and read back by stored() under wtam_busitripbill.
        DynamicObject bill = new HRBaseServiceHelper("wtam_busitripselfbill").generateEmptyDynamicObject();
        bill.set("billstatus", status);
        bill.set("personid", person);
        bill.set("attfile", file);
        bill.set("attfilebasef7", file);
        for (int day = 4; day <= 5; day++) {
            DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
            // Going through java.sql.Date gives midnight of that day in the JVM's default time
            // zone.
            Date date = new Date(java.sql.Date.valueOf("2024-03-0" + day).getTime());
            row.set("busitriptype", training);
            row.set("startdate", date);
            row.set("enddate", date);
            row.set("startmethod", "2");
            row.set("endmethod", "2");
        }
        return (Long) new HRBaseServiceHelper("wtam_busitripselfbill").saveOne(bill);
    }

    /**
     * The tests rely on this giving null once a bill is deleted.
     */
    static DynamicObject stored(Object pk) {
        return new HRBaseServiceHelper("wtam_busitripbill").queryOne(pk);
    }

    static String last(IFormView view) {
        List<String> messages = Runner.messages(view);
        // Gives the latest message shown on the view, or null when none was shown.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    static String formId(IFormView view) {
        return view.getFormShowParameter().getFormId();
    }
}
