// Stand-in for the platform class kd.bos.entity.filter.CompareTypeEnum: the compare types of a filter condition, by their code.
package kd.bos.entity.filter;

public enum CompareTypeEnum {
    TODAY, YESTERDAY, THISWEEK, LASTWEEK, THISMONTH, LASTMONTH, LASTONEMONTH, LASTTHREEMONTH, THISQUARTER,
    LASTQUARTER, THISYEAR, LASTYEAR, TOMORROW, NEXTWEEK, NEXTMONTH, FUTUREONEMONTH, FUTURETHREEMONTH, NEXTYEAR,
    NEXTQUARTER, BETWEEN;

    /** The compare type of a code (its name), or null for one this stand-in does not know. */
    public static CompareTypeEnum createCompareTypeEnum(String compare) {
        for (CompareTypeEnum one : values()) {
            if (one.name().equalsIgnoreCase(compare)) {
                return one;
            }
        }
        return null;
    }
}
