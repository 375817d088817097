// Stand-in for the platform class kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam: which confirm records to read; a condition left null does not narrow.
package kd.wtc.wtp.common.model.attconfirm;

import java.util.Date;
import java.util.Set;
import kd.bos.orm.query.QFilter;

public class AttConfirmRecordQueryParam {
    private Set<Long> ids;
    private boolean queryNotEffect;
    private Set<Long> attFileBoIdSet;
    private QFilter customQFilter;
    private Date startDate;
    private Date endDate;
    private Set<Long> perAttPeriodIdSet;

    public Set<Long> getIds() {
        return ids;
    }

    public void setIds(Set<Long> ids) {
        this.ids = ids;
    }

    public boolean getQueryNotEffect() {
        return queryNotEffect;
    }

    public void setQueryNotEffect(boolean queryNotEffect) {
        this.queryNotEffect = queryNotEffect;
    }

    public Set<Long> getAttFileBoIdSet() {
        return attFileBoIdSet;
    }

    public void setAttFileBoIdSet(Set<Long> attFileBoIdSet) {
        this.attFileBoIdSet = attFileBoIdSet;
    }

    public QFilter getCustomQFilter() {
        return customQFilter;
    }

    public void setCustomQFilter(QFilter customQFilter) {
        this.customQFilter = customQFilter;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Set<Long> getPerAttPeriodIdSet() {
        return perAttPeriodIdSet;
    }

    public void setPerAttPeriodIdSet(Set<Long> perAttPeriodIdSet) {
        this.perAttPeriodIdSet = perAttPeriodIdSet;
    }
}
