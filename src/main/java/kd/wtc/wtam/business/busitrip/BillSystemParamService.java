/*
 * Builds the attachment limit from the bill system parameters, which are read fresh through
 * SystemParamQueryUtil on each call.
 */
package kd.wtc.wtam.business.busitrip;

import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;

/**
 * 单据参数
 */
public class BillSystemParamService {
    private BillSystemParamService() {
    }

    /** 附件限制，取单据参数的附件数量与单个附件大小 */
    public static AttachmentLimit attachmentLimit() {
        BillSystemParam param = SystemParamQueryUtil.getBillSystemParam();
        // The count and size are copied as they are, so whatever values the parameters hold become
        // the limit.
        return new AttachmentLimit(param.getAttachmentMaxNum(), param.getAttachmentMaxSize());
    }
}
