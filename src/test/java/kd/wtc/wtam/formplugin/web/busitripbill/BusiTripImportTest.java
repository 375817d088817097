/*
 * Imports trip bills through the runner's row import, then checks the result for each row and what
 * was stored. The static helpers build each imported row as nested maps. A bill names its
 * attendance file by number under attfilebasef7 and carries its trip rows under entryentity, and
 * each trip names its type by name. A null result marks a stored row, and any other result is the
 * refusal message. The first test stores one of three staff bills. The second imports five
 * self-service bills that each break a different rule, and expects nothing stored.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Runner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Trip bills imported from rows: the file by number, 1 to 100 rows, each row checked by the bill's rules. */
public class BusiTripImportTest {
    private final TripSeed seed = new TripSeed();

    /**
     * Reads the values as key, value pairs in order and keeps them in insertion order. With an odd
     * count, the last values[i + 1] runs past the end and throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, Object> map(Object... values) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < values.length; i += 2) {
            map.put((String) values[i], values[i + 1]);
        }
        return map;
    }

    /**
     * The time methods are strings here, while the row form in TripSeed takes them as ints.
     */
    static Map<String, Object> trip(String type, String start, String startMethod, String end, String endMethod, String reason) {
        return map("busitriptype", map("name", type), "startdate", start, "startmethod", startMethod,
                "enddate", end, "endmethod", endMethod, "tripreason", reason);
    }

    static Map<String, Object> bill(String fileNumber, List<Map<String, Object>> trips) {
        return map("attfilebasef7", map("number", fileNumber), "entryentity", trips);
    }

    @Test
    public void goodRowIsStoredOthersCarryTheirMessages() {
        Map<String, Object> trip = trip("公务出差", "2024-03-04", "0", "2024-03-06", "0", "拜访客户");
        // No file AF-404 is seeded, and 101 copies pass the 100-row limit, so only the first bill
        // is expected to be stored.
        List<String> results = Runner.importRows("wtam_busitripbill", Arrays.asList(
                bill("AF-001", Collections.singletonList(trip)),
                bill("AF-404", Collections.singletonList(trip)),
                bill("AF-001", Collections.nCopies(101, trip))));

        assertEquals(Arrays.asList(null, "考勤档案不存在或不可用。", "出差信息最多添加100条。"), results);
        // The query passes no filters, so it is expected to return every stored bill; the count of
        // 1 shows that the refused rows left nothing behind.
        DynamicObject[] stored = new HRBaseServiceHelper("wtam_busitripbill").query("", new QFilter[0]);
        assertEquals(1, stored.length);
        assertEquals(seed.person, stored[0].getLong("personid.id"));
        assertEquals(seed.file, stored[0].getLong("attfile.id"));
        DynamicObject row = stored[0].getDynamicObjectCollection("entryentity").get(0);
        assertEquals("拜访客户", row.getString("tripresontex"));
        assertEquals("2024-03-04上午", row.getString("startdatestr"));
        assertEquals("2024-03-06上午", row.getString("enddatestr"));
        // From the morning of 03-04 to the morning of 03-06 is two whole days plus a half, which
        // gives 2.5. Trailing zeros are stripped because the stored scale may differ, and print
        // shows this same value as 2.50.
        assertEquals(new BigDecimal("2.5"), row.getBigDecimal("triptime").stripTrailingZeros());
        // Unit A is the day unit; print shows it as 天.
        assertEquals("A", row.getString("unit"));
    }

    @Test
    public void rowsBreakingTheBillsRulesAreRefusedWithTheirPlace() {
        // maxtime 3 on the new type refuses the five-day row from 03-01 to 03-05. AF-002 is stored
        // with enable "0", so its bill is refused as disabled.
        TripSeed.save("wtbd_traveltype", "name", "会议出差", "maxtime", 3);
        TripSeed.save("wtp_attfilebase", "name", "李四", "number", "AF-002", "enable", "0", "person", seed.person);
        Map<String, Object> good = trip("公务出差", "2024-03-04", "2", "2024-03-04", "2", "拜访客户");
        List<Map<String, Object>> rows = new ArrayList<>();
        // The second trip ends before it starts. The message reports each trip of the bill by its
        // place, including the one that passed.
        rows.add(bill("AF-001", Arrays.asList(good, trip("公务出差", "2024-03-06", "2", "2024-03-05", "2", "拜访客户"))));
        rows.add(bill("AF-001", Collections.singletonList(trip("会议出差", "2024-03-01", "2", "2024-03-05", "2", null))));
        // The business type has isreasonrequired set by the seed, so a null reason is refused. The
        // 会议出差 row above has no such rule, so its null reason passes.
        rows.add(bill("AF-001", Collections.singletonList(trip("公务出差", "2024-03-04", "2", "2024-03-04", "2", null))));
        rows.add(bill("AF-001", Collections.singletonList(trip("公务出差", "2024-03-04", null, "2024-03-04", "2", "拜访客户"))));
        rows.add(bill("AF-002", Collections.singletonList(good)));

        assertEquals(Arrays.asList(
                "第1条出差信息：校验通过；第2条出差信息：结束时间需晚于开始时间。",
                "出差类型“会议出差”单次时长不能超过3天。",
                "出差类型“公务出差”要求填写出差事由。",
                "请选择开始和结束的时间方式。",
                "考勤档案已禁用，不能申请出差。"), Runner.importRows("wtam_busitripselfbill", rows));
        // The check reads the wtam_busitripbill entity even though the import targeted the
        // self-service form.
        assertEquals(0, new HRBaseServiceHelper("wtam_busitripbill").query("", new QFilter[0]).length);
    }
}
