// Stand-in for the platform class kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult: the outcome of an operation: its counts and the tips of the failures.
package kd.wtc.wtp.common.model.attconfirm;

import java.util.ArrayList;
import java.util.List;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;

public class AttConfirmRecordOpResult {
    private AttConfirmRecordOpEnum op;
    private String name;
    private String unit;
    private int totalCount;
    private int successCount;
    private int failCount;
    private int noRunCount;
    private int partSuccessCount;
    private List<AttConfirmRecordTipsModel> attConfirmRecordTipsModels = new ArrayList<>();

    public AttConfirmRecordOpEnum getOp() {
        return op;
    }

    public void setOp(AttConfirmRecordOpEnum op) {
        this.op = op;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getFailCount() {
        return failCount;
    }

    public void setFailCount(int failCount) {
        this.failCount = failCount;
    }

    public int getNoRunCount() {
        return noRunCount;
    }

    public void setNoRunCount(int noRunCount) {
        this.noRunCount = noRunCount;
    }

    public int getPartSuccessCount() {
        return partSuccessCount;
    }

    public void setPartSuccessCount(int partSuccessCount) {
        this.partSuccessCount = partSuccessCount;
    }

    public List<AttConfirmRecordTipsModel> getAttConfirmRecordTipsModels() {
        return attConfirmRecordTipsModels;
    }

    public void setAttConfirmRecordTipsModels(List<AttConfirmRecordTipsModel> attConfirmRecordTipsModels) {
        this.attConfirmRecordTipsModels = attConfirmRecordTipsModels;
    }
}
