/*
 * Loads the localized titles and tips used by the trip bill. Every method passes its Chinese
 * default text and a short key to one shared loader. Some methods also pass values that fill the
 * {0} placeholders.
 */
package kd.wtc.wtam.business.busitrip;

import kd.bos.dataentity.resource.ResManager;

/**
 * 出差单的提示与标题文本
 */
public class BusiTripBillKDStringHelper {
    /**
     * The resource project the texts are registered under; it must match the project used for the
     * string keys.
     */
    private static final String PROJECT = "wtc-wtam-business";

    private BusiTripBillKDStringHelper() {
    }

    /**
     * The full resource key is "BusiTripBillKDStringHelper_" plus the short key, so "8" looks up
     * BusiTripBillKDStringHelper_8. The args fill the placeholders in order.
     */
    private static String load(String text, String key, Object... args) {
        return ResManager.loadKDString(text, "BusiTripBillKDStringHelper_" + key, PROJECT, args);
    }

    /** 为他人申请的单据标题 */
    public static String forOther() {
        return load("为他人申请出差", "0");
    }

    /**
     * Title used when someone applies a change for another person.
     */
    public static String forOtherChange() {
        return load("为他人申请出差变更", "1");
    }

    /** 本人申请的单据标题 */
    public static String self() {
        return load("本人申请出差", "2");
    }

    /**
     * Title used when a person applies a change for themselves.
     */
    public static String selfChange() {
        return load("本人申请出差变更", "3");
    }

    /**
     * Labels for the two half-day time methods, used when dates are shown.
     */
    public static String dayUp() {
        return load("上午", "4");
    }

    public static String dayDown() {
        return load("下午", "5");
    }

    /**
     * Tips for the row count rules: at least one row and at most one hundred.
     */
    public static String minEntry() {
        return load("请至少添加1条出差信息。", "6");
    }

    public static String maxEntry() {
        return load("出差信息最多添加100条。", "7");
    }

    /** 出差类型要求填写出差事由 */
    public static String reason(String typeName) {
        return load("出差类型“{0}”要求填写出差事由。", "8", typeName);
    }

    public static String tool(String typeName) {
        return load("出差类型“{0}”要求填写交通工具。", "9", typeName);
    }

    public static String from(String typeName) {
        return load("出差类型“{0}”要求填写出发地。", "10", typeName);
    }

    public static String to(String typeName) {
        return load("出差类型“{0}”要求填写目的地。", "11", typeName);
    }

    /** 第n条出差信息的前缀 */
    public static String entity(int index) {
        // The index is shown as given, so callers pass the 1-based row number, for example 3 gives
        // the prefix for the third row.
        return load("第{0}条出差信息：", "12", index);
    }

    /** 校验通过的出差信息 */
    public static String entity() {
        return load("校验通过；", "13");
    }

    /**
     * Tip shown when the bill's attendance file is missing or unusable.
     */
    public static String emptyAttFile() {
        return load("考勤档案不存在或不可用。", "14");
    }

    public static String auditPass() {
        return load("只有审核通过的单据才能变更。", "15");
    }

    public static String checkTime() {
        return load("与已添加时段重叠，请重新输入。", "16");
    }

    public static String mainOrgName() {
        return load("选择行政组织", "17");
    }

    public static String notAttPer() {
        return load("您不是考勤人员，不能申请出差。", "18");
    }

    /** 所选单据同时有原单和变更单时，提交的提示 */
    public static String submit() {
        return load("原单和变更单不能一起提交，请分开选择。", "19");
    }

    /** 所选单据同时有原单和变更单时，撤销的提示 */
    public static String unSubmit() {
        return load("原单和变更单不能一起撤销，请分开选择。", "20");
    }
}
