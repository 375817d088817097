// Stand-in for the platform class kd.wtc.wtp.common.kdstring.AttConfirmKDString: the user texts of attendance confirmation.
package kd.wtc.wtp.common.kdstring;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;

public class AttConfirmKDString {
    private static final String PROJECT = "wtc-wtp-common";

    private static String text(String text, String key, Object... args) {
        return ResManager.loadKDString(text, key, PROJECT, args);
    }

    public static String attConfirmFileSelectLimit(int limit) {
        return text("所选考勤档案不能超过{0}个。", "AttConfirmKDString_0", limit);
    }

    public static String attConfirmDateSelectLimit(int limit) {
        return text("日期范围不能超过{0}天。", "AttConfirmKDString_1", limit);
    }

    public static String attConfirmPeriodSelectLimit(int limit) {
        return text("所选考勤期间不能超过{0}个。", "AttConfirmKDString_2", limit);
    }

    public static String getRollBackConfirmTips() {
        return text("回退后所选记录将被撤销，员工需重新确认，是否继续？", "AttConfirmKDString_3");
    }

    public static String getProxyConfirmTips() {
        return text("将代员工确认所选记录的考勤结果，是否继续？", "AttConfirmKDString_4");
    }

    public static String getSuccessTips() {
        return text("操作成功。", "AttConfirmKDString_5");
    }

    public static String toBeConfirmed() {
        return text("待确认", "AttConfirmKDString_6");
    }

    public static LocaleString toBeConfirmedWithLocalStr() {
        return ResManager.getLocaleString("待确认", "AttConfirmKDString_6", PROJECT);
    }

    public static String getLastRecordInvalidAndConfirmFrontTips() {
        return text("您上一次确认的考勤结果已失效，", "AttConfirmKDString_7");
    }

    public static String getLastRecordInvalidAndConfirmBackTips() {
        return text("请重新确认本次考勤结果。", "AttConfirmKDString_8");
    }
}
