// Stand-in for the platform class kd.wtc.wtp.business.attconfirm.IAttConfirmOpService: one operation on confirm records.
package kd.wtc.wtp.business.attconfirm;

import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;

public interface IAttConfirmOpService {
    AttConfirmRecordOpResult opAttConfirmRecord(AttConfirmRecordOpParam param);
}
