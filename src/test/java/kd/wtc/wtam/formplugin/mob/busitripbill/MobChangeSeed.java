package kd.wtc.wtam.formplugin.mob.busitripbill;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.standin.Runner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Filed trip bills of the seed's person for the change pages, and the person's steps on those pages. */
final class MobChangeSeed {
    private MobChangeSeed() {
    }

    /**
     * Midnight local time of the day, the same value storedBill builds, so equality with stored
     * dates holds.
     */
    static Date date(String day) {
        return new Date(java.sql.Date.valueOf(day).getTime());
    }

    /**
     * A self-service bill (fields may say otherwise) of two whole-day rows: a business trip on 2024-03-04 by train
     * (1 day) and a training on 2024-03-05 (8 hours).
     */
    static long bill(MobTripSeed seed, String billNo, String status, Object... fields) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_busitripbill");
        DynamicObject bill = helper.generateEmptyDynamicObject();
        Object[] head = {"billno", billNo, "billstatus", status, "applytyperadio", "0", "personid", seed.person,
                "attfile", seed.file, "attfilebasef7", seed.file};
        // Head pairs are set first, so caller fields override them. Fields must come as name/value
        // pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (Object[] pairs : new Object[][]{head, fields}) {
            for (int i = 0; i < pairs.length; i += 2) {
                bill.set((String) pairs[i], pairs[i + 1]);
            }
        }
        // isnottrip is read after the caller's fields are set, so a no-trip bill is seeded with
        // zero times.
        boolean noTrip = bill.getBoolean("isnottrip");
        for (int day = 4; day <= 5; day++) {
            DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
            boolean business = day == 4;
            row.set("busitriptype", business ? seed.business : seed.training);
            // "2024-03-0" + day only builds valid dates for single-digit days.
            row.set("startdate", date("2024-03-0" + day));
            row.set("enddate", date("2024-03-0" + day));
            row.set("startmethod", "2");
            row.set("endmethod", "2");
            row.set("traveltool", business ? seed.train : null);
            row.set("unit", business ? "A" : "B");
            row.set("triptime", noTrip ? BigDecimal.ZERO : new BigDecimal(business ? 1 : 8));
            row.set("strapplytime", business ? "1天" : "8小时");
        }
        return (Long) helper.saveOne(bill);
    }

    /** A detail as the person's bill list opens it. */
    static IFormView detail(String formId, long pk) {
        MobileBillShowParameter parameter = new MobileBillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pk);
        // flagWorkFlow is set as the bill list sets it; without it the change button does not
        // show.
        parameter.setCustomParam("flagWorkFlow", true);
        return Runner.open(parameter);
    }

    /** On a change page: tap the card, then answer the date page with whole days. */
    static void dates(IFormView change, int row, String start, String end) {
        Runner.focusRow(change, "entryentity1", row);
        Runner.click(change, "startdateflex");
        // Both ends are whole day ("2"), so the range counts whole days.
        Runner.close(Runner.lastOpened(), MobTripSeed.picked("startdate", start, "startmethod", "2", "enddate", end, "endmethod", "2"));
    }

    static DynamicObject row(IFormView view, int row) {
        return view.getModel().getEntryEntity("entryentity").get(row);
    }
}
