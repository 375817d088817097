// Stand-in for the platform class kd.wtc.wtbs.common.model.bill.BillSystemParam: the bill parameters, read from the settings file.
package kd.wtc.wtbs.common.model.bill;

public class BillSystemParam {
    private final String systemdes;
    private final int attachmentMaxNum;
    private final int attachmentMaxSize;

    public BillSystemParam(String systemdes, int attachmentMaxNum, int attachmentMaxSize) {
        this.systemdes = systemdes;
        this.attachmentMaxNum = attachmentMaxNum;
        this.attachmentMaxSize = attachmentMaxSize;
    }

    /** "1": the rule text of every trip type on the bill is shown; otherwise only that of the last row's type. */
    public String getSystemdes() {
        return systemdes;
    }

    /** The most attachments a bill may carry. */
    public int getAttachmentMaxNum() {
        return attachmentMaxNum;
    }

    /** The largest attachment, in MB. */
    public int getAttachmentMaxSize() {
        return attachmentMaxSize;
    }
}
