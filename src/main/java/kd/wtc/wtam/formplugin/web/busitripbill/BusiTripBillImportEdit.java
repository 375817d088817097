/*
 * Validates and completes business-trip bills as they are imported. initImportData hands the raw
 * source rows to BillCommonService to fill the three maps, and afterImportData, run for each
 * imported bill, reads them by the number of its attfilebasef7 record, so the two must run in that
 * order. A bill passes only if its file is judged valid, both file records are found, and it has 1
 * to 100 entries that each pass checkEntry; it then receives the looked-up records and per-entry
 * date strings. Any failure cancels the event through dealImport with a message.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtam.business.busitrip.BusiTripBillImportService;
import kd.wtc.wtam.business.busitrip.BusiTripBillKDStringHelper;
import kd.wtc.wtam.business.busitripmobile.BusiTripBillUtil;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;

public class BusiTripBillImportEdit extends HRDataBaseEdit {

    /**
     * These maps are shared between the two import hooks: initBillImportData fills them and
     * afterImportData only reads them. Before that call, every lookup returns null.
     */
    private Map<String, DynamicObject> numberAndTop1 = new HashMap<>(16);
    private Map<String, DynamicObject> numberAndPersonDy = new HashMap<>(16);
    private Map<String, DynamicObject> numberAndAttFileBoDy = new HashMap<>(16);

    @Override
    public void initImportData(InitImportDataEventArgs ee) {
        super.initImportData(ee);
        String appId = this.getView().getFormShowParameter().getAppId();
        String ety = this.getView().getEntityId();
        initImportData(ee.getSourceDataList(), appId, ety);
    }

    /**
     * This public overload takes the source rows, app id and entity id directly instead of reading
     * them from the view.
     */
    public void initImportData(List<Map<String, Object>> sourceDataList, String appId, String ety) {
        new BillCommonService().initBillImportData(appId, ety, sourceDataList, numberAndTop1, numberAndPersonDy, numberAndAttFileBoDy);
    }

    @Override
    public void afterImportData(ImportDataEventArgs ee) {
        super.afterImportData(ee);
        DynamicObject dy = this.getModel().getDataEntity();
        DynamicObject attFileDy = dy.getDynamicObject("attfilebasef7");
        if (HRObjectUtils.isEmpty(attFileDy)) {
            return;
        }
        afterImportData(ee, dy);
    }

    public void afterImportData(ImportDataEventArgs ee, DynamicObject dy) {
        DynamicObject attFileF7 = dy.getDynamicObject("attfilebasef7");
        // The null check is repeated because this public overload can be called without the check
        // done by the hook above.
        if (attFileF7 == null) {
            return;
        }
        String num = attFileF7.getString("number");
        DynamicObject curAttFileDy = numberAndAttFileBoDy.get(num);
        DynamicObject effAttFileDy = numberAndTop1.get(num);
        // A non-empty message from judgeAttFile rejects the bill before any of its fields are
        // changed.
        String judgeAttFile = BillCommonService.getInstance().judgeAttFile(curAttFileDy, BillTypeEnum.EVECTIONBILL.getBillName());
        if (HRStringUtils.isNotEmpty(judgeAttFile)) {
            this.dealImport(ee, judgeAttFile);
            return;
        }
        DynamicObject attPersonDy = numberAndPersonDy.get(num);
        if (curAttFileDy != null && effAttFileDy != null) {
            // The imported reference is replaced with the record from numberAndTop1, and attfile
            // and personid are filled from the other two maps for the same number.
            dy.set("attfilebasef7", effAttFileDy);
            dy.set("attfile", curAttFileDy);
            dy.set("personid", attPersonDy);
            DynamicObjectCollection entryColl = dy.getDynamicObjectCollection("entryentity");
            if (entryColl == null || entryColl.isEmpty()) {
                this.dealImport(ee, BusiTripBillKDStringHelper.minEntry());
                return;
            }
            // At most 100 entries are accepted; a bill with 101 is rejected before any entry is
            // checked.
            if (entryColl.size() > 100) {
                this.dealImport(ee, BusiTripBillKDStringHelper.maxEntry());
                return;
            }
            String dayup = BusiTripBillKDStringHelper.dayUp();
            String dayDown = BusiTripBillKDStringHelper.dayDown();
            int count = entryColl.size();
            BusiTripBillImportService importService = new BusiTripBillImportService();
            // The loop stops at the first failing entry; entries before it already hold date
            // strings and enclosuremode, but the event is cancelled.
            for (int i = 0; i < entryColl.size(); i++) {
                DynamicObject entry = entryColl.get(i);
                entry.set("tripresontex", entry.getString("tripreason"));
                String msg = importService.checkEntry(entry);
                if (msg != null) {
                    this.dealImport(ee, getMsg(count, i, msg));
                    return;
                } else {
                    entry.set("startdatestr", BusiTripBillUtil.getDateMethodStr(entry, "startmethod", "startdate", dayup, dayDown));
                    entry.set("enddatestr", BusiTripBillUtil.getDateMethodStr(entry, "endmethod", "enddate", dayup, dayDown));
                }
                entry.set("enclosuremode", 0);
            }
        } else {
            this.dealImport(ee, BusiTripBillKDStringHelper.emptyAttFile());
        }
    }

    /**
     * With one entry the message is returned alone. Otherwise each entry gets its numbered entity
     * label, followed by the message at the failing index or entity() elsewhere. For example,
     * count 3 and index 1 yield entity(1) entity() entity(2) msg entity(3) entity().
     */
    private String getMsg(int count, int curIndex, String curMsg) {
        if (count <= 1) {
            return curMsg;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(BusiTripBillKDStringHelper.entity(i + 1));
            if (i == curIndex) {
                sb.append(curMsg);
            } else {
                sb.append(BusiTripBillKDStringHelper.entity());
            }
        }
        return sb.toString();
    }

    private void dealImport(ImportDataEventArgs eventArgs, String errorMsg) {
        if (eventArgs != null) {
            // A null event is ignored; otherwise the message is recorded on the event and the
            // event is cancelled.
            eventArgs.addCancelMessage(0, -1, errorMsg);
            eventArgs.setCancel(true);
        }
    }
}
