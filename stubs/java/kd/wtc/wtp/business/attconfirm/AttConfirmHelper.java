// Stand-in for the platform class kd.wtc.wtp.business.attconfirm.AttConfirmHelper: result dialogs, the template F7, and the confirm bill's items from the stored results.
package kd.wtc.wtp.business.attconfirm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmDataStatusEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;

public class AttConfirmHelper {
    private static final AttConfirmHelper INSTANCE = new AttConfirmHelper();

    public static AttConfirmHelper getInstance() {
        return INSTANCE;
    }

    /** Opens the form (result dialog or its details) over the view with the result as JSON; the plugin hears its closing. */
    public void genShowAttConfirmOpResult(AttConfirmRecordOpResult result, IFormPlugin plugin, IFormView view,
                                          String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("AttConfirmRecordOpResult", JSONObject.toJSONString(result));
        parameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        view.showForm(parameter);
    }

    /** Narrows the F7 of f7Field to the rows whose filterField is the number of the chosen conditionField; without a choice the F7 does not open. */
    public void beforeF7Select(BeforeF7SelectEvent event, IDataModel model, IFormView view, String f7Field,
                               String filterField, String conditionField) {
        if (!f7Field.equals(event.getProperty().getName())) {
            return;
        }
        DynamicObject condition = (DynamicObject) model.getValue(conditionField);
        if (condition == null) {
            view.showTipNotification(ResManager.loadKDString("请先选择消息场景。", "AttConfirmHelper_0", "wtc-wtp-business"));
            event.setCancel(true);
            return;
        }
        event.addCustomQFilter(new QFilter(filterField, "=", condition.getString("number")));
    }

    /**
     * Builds a confirm bill per record from the stored results: by date, the daily results of the file summed per
     * item over the range; by period, the period results of the personal period. With save, the bill is stored as
     * the record's bill (replacing one stored before).
     */
    public List<DynamicObject> genAttConfirmBillHisData(List<AttConfirmRecordModel> models, boolean save) {
        HRBaseServiceHelper bills = new HRBaseServiceHelper("wtam_attconfirmbill");
        List<DynamicObject> result = new ArrayList<>();
        for (AttConfirmRecordModel model : models) {
            boolean byDate = AttConRecordTypeEnum.BY_DATE == model.getType();
            HRBaseServiceHelper items = new HRBaseServiceHelper(byDate ? "wtp_dailydetsource" : "wtp_persumsource");
            DynamicObject bill = bills.generateEmptyDynamicObject();
            bill.set("attconrecord", model.getId());
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
            sumResults(model.getAttFileBoId(), model.getType(), model.getStartDate(), model.getEndDate(),
                    model.getPerAttPeriodId()).forEach((itemId, sum) -> {
                        DynamicObject entry = entries.addNew();
                        entry.set("attitem", items.queryOne(itemId));
                        entry.set("attitem_id", itemId);
                        entry.set("value", sum.stripTrailingZeros().toPlainString());
                    });
            if (save) {
                DynamicObject stored = bills.queryOne("id", new QFilter("attconrecord", "=", model.getId()));
                if (stored != null) {
                    bill.set("id", stored.getPkValue());
                }
                bills.saveOne(bill);
            }
            result.add(bill);
        }
        return result;
    }

    /** The results of a file summed per attendance item (by item id): daily ones over the dates, or those of the personal period. */
    public Map<Long, BigDecimal> sumResults(long fileBoId, AttConRecordTypeEnum type, Date start, Date end,
                                            long perAttPeriodId) {
        boolean byDate = AttConRecordTypeEnum.BY_DATE == type;
        QFilter filter = byDate
                ? new QFilter("attfile.id", "=", fileBoId).and("date", ">=", start).and("date", "<=", end)
                : new QFilter("perattperiod", "=", perAttPeriodId);
        Map<Long, BigDecimal> sums = new TreeMap<>();
        for (DynamicObject row : new HRBaseServiceHelper(byDate ? "wtp_dailyresult" : "wtp_perresult")
                .query("attitem, value", filter.toArray())) {
            sums.merge(row.getLong("attitem.id"), row.getBigDecimal("value"), BigDecimal::add);
        }
        return sums;
    }

    /** Whether an earlier record of the same file over these days (or personal period) was confirmed and has since become invalid, so the person confirms again. */
    public boolean checkLastRecordInvalidAndReconfirmed(AttConfirmRecordModel model) {
        QFilter filter = new QFilter("attfile.id", "=", model.getAttFileBoId()).and("id", "!=", model.getId())
                .and("datastatus", "=", AttConfirmDataStatusEnum.INVALID.getCode())
                .and("confirmtime", "is not null", null).and("createtime", "<=", model.getCreateTime());
        if (AttConRecordTypeEnum.BY_DATE == model.getType()) {
            filter.and("startdate", "<=", model.getEndDate()).and("enddate", ">=", model.getStartDate());
        } else {
            filter.and("perattperiod", "=", model.getPerAttPeriodId());
        }
        return new HRBaseServiceHelper("wtam_attconrecord").query("id", filter.toArray()).length > 0;
    }
}
