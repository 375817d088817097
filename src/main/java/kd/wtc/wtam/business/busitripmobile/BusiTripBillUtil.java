/*
 * Helper methods for the mobile trip pages. They report whether every row's trip type is switched
 * off, format a date with its time method, and fill a localized value from JSON. They also map a
 * type's required flags to row fields and set those fields' editors to required. They add up trip
 * time per type into display lines and rebuild a panel of labels from those lines. Opening the
 * detail page and building the original data for a change are passed to other services.
 */
package kd.wtc.wtam.business.busitripmobile;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.form.control.LabelAp;
import kd.wtc.wtam.business.busitrip.BusiTripBillService;
import kd.wtc.wtam.common.model.BusiTimeTypeEnum;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;

/**
 * 出差单工具
 */
public class BusiTripBillUtil {
    private BusiTripBillUtil() {
    }

    /** 出差行的出差类型是否全部已禁用(无出差行时为否) */
    public static boolean checkBillAllDisuse(DynamicObject bill) {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entryentity");
        // A bill without rows returns false, not true.
        if (rows.isEmpty()) {
            return false;
        }
        for (DynamicObject row : rows) {
            DynamicObject type = row.getDynamicObject("busitriptype");
            // A row without a type, or with a type whose enable value is anything but "0", makes
            // the result false. Only a bill where every row's type has "0" returns true.
            if (type == null || !"0".equals(type.getString("enable"))) {
                return false;
            }
        }
        return true;
    }

    /** 日期与时间方式的显示文本：半天加上午/下午，自定义显示时间，其余只显示日期 */
    public static String getDateMethodStr(DynamicObject entry, String methodField, String dateField, String dayUp, String dayDown) {
        // The date is formatted first, and then it is passed with the row's method and the two
        // half-day labels to MobBusiTripHelper.dateText, which builds the final text.
        return MobBusiTripHelper.dateText(WTCInteDateUtil.formatBySysTzAndUserFmt(entry.getDate(dateField)),
                entry.getString(methodField), dayUp, dayDown);
    }

    /** 多语言JSON(语言->文本)写入多语言值 */
    public static void setLangValue(JSONObject langJson, OrmLocaleValue value) {
        if (langJson == null || value == null || langJson.isEmpty()) {
            return;
        }
        // The "zh_CN" text is preferred. When it is missing, the first value the JSON yields is
        // used, so the chosen text depends on the JSON's key order.
        String text = langJson.getString("zh_CN");
        value.setLocaleValue(text != null ? text : String.valueOf(langJson.values().iterator().next()));
    }

    /** 行上可必填的字段(事由、交通工具、出发地、目的地) */
    private static final String[] ROW_MUST_FIELDS = {"tripresontex", "traveltool", "from", "to"};

    /** 出差类型的必填标识转为行字段：事由、交通工具、出发地与目的地、附件 */
    public static List<String> setMustInpConvert(List<String> mustInput) {
        List<String> fields = new ArrayList<>(5);
        // A null list is treated as empty, and unknown flags are ignored. For example, ["isplace",
        // "isvehicle"] gives [from, to, traveltool].
        for (String flag : mustInput == null ? Collections.<String>emptyList() : mustInput) {
            switch (flag) {
                case "isreasonrequired":
                    fields.add("tripresontex");
                    break;
                case "isvehicle":
                    fields.add("traveltool");
                    break;
                case "isplace":
                    fields.add("from");
                    fields.add("to");
                    break;
                case "isneedenclosure":
                    fields.add("attachmentpanel");
                    break;
                default:
                    break;
            }
        }
        return fields;
    }

    /** 行字段的编辑器按必填列表设为必填或非必填 */
    public static void setFieldMustInput(List<String> mustFields, IFormView view) {
        // Only the four row fields are toggled, so "attachmentpanel" in the list has no effect
        // here. Controls that are missing or are not FieldEdit are skipped.
        for (String field : ROW_MUST_FIELDS) {
            Object edit = view.getControl(field);
            if (edit instanceof FieldEdit) {
                ((FieldEdit) edit).setMustInput(mustFields.contains(field));
            }
        }
    }

    /** 出差总时长：按出差类型合计时长，每个类型一行，如“公出 2.5天” */
    public static List<String> getTripTotalTime(DynamicObject bill) {
        // A LinkedHashMap keeps the types in the order they first appear in the rows. Each entry
        // holds the name, the unit and a running sum.
        Map<Long, Object[]> byType = new LinkedHashMap<>();
        for (DynamicObject row : bill.getDynamicObjectCollection("entryentity")) {
            DynamicObject type = row.getDynamicObject("busitriptype");
            // Rows without a type or a unit are left out of the totals.
            if (type == null || row.get("unit") == null) {
                continue;
            }
            // The name and unit come from the first row of each type, and later rows of that type
            // only add to its sum.
            Object[] sum = byType.computeIfAbsent(type.getLong("id"),
                    id -> new Object[]{type.getString("name"), row.getString("unit"), BigDecimal.ZERO});
            sum[2] = ((BigDecimal) sum[2]).add(row.getBigDecimal("triptime"));
        }
        List<String> lines = new ArrayList<>(byType.size());
        for (Object[] sum : byType.values()) {
            // Units other than the DAY code are shown with the hour description.
            String unit = BusiTimeTypeEnum.DAY.getCode().equals(sum[1]) ? BusiTimeTypeEnum.DAY.getDescription()
                    : BusiTimeTypeEnum.HOUR.getDescription();
            // Trailing zeros are dropped, so 1.50 plus 1.00 shows as "2.5". The unit follows the
            // number with no space.
            lines.add(sum[0] + " " + ((BigDecimal) sum[2]).stripTrailingZeros().toPlainString() + unit);
        }
        return lines;
    }

    /**
     * 出差总时长换行展示：面板里每个类型一个标签(键为面板键加序号)，旧标签先删除；无时长时隐藏面板。
     * type 为统计口径，apply 为申请的出差行
     */
    public static void tripTotalTimeLineFeed(DynamicObject bill, IFormView view, String flexKey, String type) {
        Container flex = view.getControl(flexKey);
        if (flex == null) {
            return;
        }
        List<String> old = new ArrayList<>();
        // All existing child controls are removed, not only labels made by earlier calls, so the
        // panel must hold nothing else.
        flex.getControls().forEach(control -> old.add(String.valueOf(control.get("key"))));
        flex.deleteControls(old.toArray(new String[0]));
        List<String> lines = getTripTotalTime(bill);
        List<Map<String, Object>> labels = new ArrayList<>(lines.size());
        for (int i = 0; i < lines.size(); i++) {
            LabelAp label = new LabelAp();
            // The keys are the panel key, "_", the type and the line index; for example,
            // "triptotaltimeflex_apply0" is the first line.
            label.setKey(flexKey + "_" + type + i);
            label.setName(new LocaleString(lines.get(i)));
            labels.add(label.createControl());
        }
        flex.addControls(labels);
        // The panel is hidden when no row has a type and a unit.
        view.setVisible(!lines.isEmpty(), flexKey);
    }

    /** 打开出差单详情页 */
    public static void showBusTripDetail(String formId, IDataModel model, IFormView view) {
        // The detail page opens for the id of the bill currently in the model.
        BillContainerService.getInstance().openDetailPage(view, formId, model.getDataEntity().getLong("id"), null);
    }

    /** 原单数据，供变更页使用 */
    public static Map<String, Object> getReturnMap(DynamicObject bill) {
        return BusiTripBillService.getInstance().genOriginDataMap(bill);
    }
}
