package kd.wtc.wtam.formplugin.web.busitripbill;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** Trip bills as stored once filed: one whole-day row of the seed's business type, header fields as given. */
final class TripBills {
    private TripBills() {
    }

    static long bill(TripSeed seed, String billNo, String status, String start, String end, Object... fields) {
        DynamicObject bill = TripSeed.row("wtam_busitripbill", "billno", billNo, "billstatus", status, "personid", seed.person,
                "attfile", seed.file, "attfilebasef7", seed.file);
        // The extra pairs are applied after the defaults, so they can override any header field.
        for (int i = 0; i < fields.length; i += 2) {
            bill.set((String) fields[i], fields[i + 1]);
        }
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("busitriptype", seed.business);
        row.set("startdate", TripSeed.date(start));
        row.set("enddate", TripSeed.date(end));
        row.set("startmethod", "2");
        row.set("endmethod", "2");
        // The day count includes both ends: the +1 makes a trip that starts and ends on the same
        // day count as 1.
        row.set("triptime", new BigDecimal(WTCDateUtils.daysBetween(row.getDate("startdate"), row.getDate("enddate")) + 1));
        row.set("unit", "A");
        // The bill number goes into the reason so that rows of different bills can be told apart.
        row.set("tripresontex", "拜访客户" + billNo);
        return (Long) new HRBaseServiceHelper("wtam_busitripbill").saveOne(bill);
    }

    /** A change of the bill (its parent), which from now on is the bill's newest version. */
    static long change(TripSeed seed, long parent, String billNo, String status, String start, String end) {
        DynamicObject original = new HRBaseServiceHelper("wtam_busitripbill").queryOne(parent);
        // The parent is saved as not newest before the change is filed.
        original.set("isnewbill", false);
        new HRBaseServiceHelper("wtam_busitripbill").saveOne(original);
        // The parent's applytyperadio is copied, so the change keeps the same staff or
        // self-service kind.
        return bill(seed, billNo, status, start, end, "ischange", true, "parent", parent,
                "applytyperadio", original.getString("applytyperadio"));
    }
}
