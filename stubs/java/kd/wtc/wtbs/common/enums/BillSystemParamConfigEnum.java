// Stand-in for the platform class kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum: the bill kinds that have their own bill parameters.
package kd.wtc.wtbs.common.enums;

public enum BillSystemParamConfigEnum {
    BUSITRIP
}
