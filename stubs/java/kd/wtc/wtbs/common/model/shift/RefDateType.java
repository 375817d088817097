// Stand-in for the platform enum kd.wtc.wtbs.common.model.shift.RefDateType: the day a shift time refers to (the same day or the next).
package kd.wtc.wtbs.common.model.shift;

public enum RefDateType {
    THEDAY("0"), NEXTDAY("1");

    public final String code;

    RefDateType(String code) {
        this.code = code;
    }
}
