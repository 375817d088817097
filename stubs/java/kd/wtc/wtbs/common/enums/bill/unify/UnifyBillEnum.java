// Stand-in for the platform class kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum: the unified bill kinds (TP: business trip).
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyBillEnum {
    TP
}
