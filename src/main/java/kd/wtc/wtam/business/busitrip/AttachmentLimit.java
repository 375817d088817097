/*
 * Holds two attachment limits for a bill: the most files that may be uploaded and the largest size
 * one file may have, in megabytes.
 */
package kd.wtc.wtam.business.busitrip;

/**
 * 附件限制：最多上传数量、单个附件最大容量(M)
 */
public class AttachmentLimit {
    private final int maxUploadNums;
    /**
     * Kept as an Integer, so it can be null when no size is given; callers must check before
     * unboxing.
     */
    private final Integer maxCapacity;

    public AttachmentLimit(int maxUploadNums, Integer maxCapacity) {
        this.maxUploadNums = maxUploadNums;
        this.maxCapacity = maxCapacity;
    }

    public int getMaxUploadNums() {
        return maxUploadNums;
    }

    public Integer getMaxCapacity() {
        return maxCapacity;
    }
}
