// Stand-in for the platform class kd.wtc.wtbs.common.model.period.PerAttPeriodQueryParam: which personal attendance periods to read.
package kd.wtc.wtbs.common.model.period;

import java.util.Set;

public class PerAttPeriodQueryParam {
    private Set<Long> attPersonIdSet;
    private Set<Long> periodIdSet;
    private String properties;

    public Set<Long> getAttPersonIdSet() {
        return attPersonIdSet;
    }

    public void setAttPersonIdSet(Set<Long> attPersonIdSet) {
        this.attPersonIdSet = attPersonIdSet;
    }

    public Set<Long> getPeriodIdSet() {
        return periodIdSet;
    }

    public void setPeriodIdSet(Set<Long> periodIdSet) {
        this.periodIdSet = periodIdSet;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
