// Stand-in for the platform class kd.wtc.wtbs.common.model.shift.RefDateType: the day a shift time refers to ("1": the next day).
package kd.wtc.wtbs.common.model.shift;

public enum RefDateType {
    NEXTDAY("1");

    public final String code;

    RefDateType(String code) {
        this.code = code;
    }
}
