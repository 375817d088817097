// Stand-in for the platform class kd.wtc.wtbs.common.enums.ApplyBillCheckEnum: which checks an apply bill runs (the bill, or its row form).
package kd.wtc.wtbs.common.enums;

public enum ApplyBillCheckEnum {
    BUSTRIP, BUSTRIPFORM
}
