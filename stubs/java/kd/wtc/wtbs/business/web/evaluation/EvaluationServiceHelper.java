// Stand-in for the platform class kd.wtc.wtbs.business.web.evaluation.EvaluationServiceHelper: the shifts of attendance files by day, from the stored roster (wts_roster) or the file's own shift.
package kd.wtc.wtbs.business.web.evaluation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * A roster row holds {@code attfile}, {@code rosterdate} and {@code shift}; a day without one takes the file's
 * {@code shift} (references by row or id). A shift (wtbd_shift) holds {@code offnonplan}, {@code starttime} and {@code endtime}
 * ("HH:mm") and {@code refendday} ("1": the end is on the next day).
 */
public class EvaluationServiceHelper {
    public static DutyShiftResponse getDutyShiftsByAttFileBoId(List<Long> attFileBoIds, Date startDate, Date endDate) {
        DutyShiftResponse response = new DutyShiftResponse();
        for (Long fileId : attFileBoIds) {
            DynamicObject file = Store.load("wtp_attfilebase", fileId);
            for (Date day = WTCDateUtils.getZeroDate(startDate); !day.after(endDate); day = WTCDateUtils.addDays(day, 1)) {
                QFilter filter = new QFilter("attfile", "=", fileId).and("rosterdate", "=", day);
                List<DynamicObject> roster = Store.query("wts_roster", new QFilter[]{filter}, null);
                long shiftId = roster.isEmpty() ? (file == null ? 0L : file.getLong("shift")) : roster.get(0).getLong("shift");
                DynamicObject shift = shiftId == 0L ? null : Store.load("wtbd_shift", shiftId);
                if (shift != null) {
                    response.put(fileId, day, new Shift(shift.getBoolean("offnonplan"),
                            time(shift.getString("starttime")), time(shift.getString("endtime")), shift.getString("refendday")));
                }
            }
        }
        return response;
    }

    private static Date time(String text) {
        try {
            return new SimpleDateFormat("HH:mm").parse(text);
        } catch (ParseException e) {
            throw new IllegalStateException("shift time " + text, e);
        }
    }
}
