package kd.wtc.wtam.business.busitripmobile;

import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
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
        if (rows.isEmpty()) {
            return false;
        }
        for (DynamicObject row : rows) {
            DynamicObject type = row.getDynamicObject("busitriptype");
            if (type == null || !"0".equals(type.getString("enable"))) {
                return false;
            }
        }
        return true;
    }

    /** 日期与时间方式的显示文本：半天加上午/下午，自定义显示时间，其余只显示日期 */
    public static String getDateMethodStr(DynamicObject entry, String methodField, String dateField, String dayUp, String dayDown) {
        Date date = entry.getDate(dateField);
        String method = entry.getString(methodField);
        if (date == null) {
            return "";
        }
        if (WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(method)) {
            return WTCInteDateUtil.formatDateBySysTzAndUserFmt(date) + dayUp;
        }
        if (WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(method)) {
            return WTCInteDateUtil.formatDateBySysTzAndUserFmt(date) + dayDown;
        }
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(method)) {
            return WTCInteDateUtil.formatBySysTzAndUserFmt(date);
        }
        return WTCInteDateUtil.formatDateBySysTzAndUserFmt(date);
    }

    /** 多语言JSON(语言->文本)写入多语言值 */
    public static void setLangValue(JSONObject langJson, OrmLocaleValue value) {
        if (langJson == null || value == null || langJson.isEmpty()) {
            return;
        }
        String text = langJson.getString("zh_CN");
        value.setLocaleValue(text != null ? text : String.valueOf(langJson.values().iterator().next()));
    }
}
