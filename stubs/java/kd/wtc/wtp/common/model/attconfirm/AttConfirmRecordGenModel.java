// Stand-in for the platform class kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordGenModel: what to generate confirm records for: persons, range (days or personal periods) and the options.
package kd.wtc.wtp.common.model.attconfirm;

import java.util.Date;
import java.util.List;
import java.util.Set;
import kd.wtc.wtbs.common.model.period.PerAttPeriod;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtp.common.enums.attconfirm.AttConDayTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordDataSourceEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordOverHandleTypeEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordTypeEnum;

public class AttConfirmRecordGenModel {
    private AttConRecordDataSourceEnum genSource;
    private AttConRecordTypeEnum type;
    private List<Date> dataScope;
    private Set<PerAttPeriod> perAttPeriodSet;
    private Set<Long> personIdSet;
    private boolean zeroItemNoGen;
    private Tuple<Integer, AttConDayTypeEnum> confirmScope;
    private AttConRecordOverHandleTypeEnum overHandleType;
    private boolean confirmLock;
    private boolean showLast;

    public AttConRecordDataSourceEnum getGenSource() {
        return genSource;
    }

    public void setGenSource(AttConRecordDataSourceEnum genSource) {
        this.genSource = genSource;
    }

    public AttConRecordTypeEnum getType() {
        return type;
    }

    public void setType(AttConRecordTypeEnum type) {
        this.type = type;
    }

    public List<Date> getDataScope() {
        return dataScope;
    }

    public void setDataScope(List<Date> dataScope) {
        this.dataScope = dataScope;
    }

    public Set<PerAttPeriod> getPerAttPeriodSet() {
        return perAttPeriodSet;
    }

    public void setPerAttPeriodSet(Set<PerAttPeriod> perAttPeriodSet) {
        this.perAttPeriodSet = perAttPeriodSet;
    }

    public Set<Long> getPersonIdSet() {
        return personIdSet;
    }

    public void setPersonIdSet(Set<Long> personIdSet) {
        this.personIdSet = personIdSet;
    }

    public boolean getZeroItemNoGen() {
        return zeroItemNoGen;
    }

    public void setZeroItemNoGen(boolean zeroItemNoGen) {
        this.zeroItemNoGen = zeroItemNoGen;
    }

    public Tuple<Integer, AttConDayTypeEnum> getConfirmScope() {
        return confirmScope;
    }

    public void setConfirmScope(Tuple<Integer, AttConDayTypeEnum> confirmScope) {
        this.confirmScope = confirmScope;
    }

    public AttConRecordOverHandleTypeEnum getOverHandleType() {
        return overHandleType;
    }

    public void setOverHandleType(AttConRecordOverHandleTypeEnum overHandleType) {
        this.overHandleType = overHandleType;
    }

    public boolean getConfirmLock() {
        return confirmLock;
    }

    public void setConfirmLock(boolean confirmLock) {
        this.confirmLock = confirmLock;
    }

    public boolean getShowLast() {
        return showLast;
    }

    public void setShowLast(boolean showLast) {
        this.showLast = showLast;
    }
}
