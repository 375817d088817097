// Stand-in for the platform class kd.wtc.wtp.business.attconfirm.AttConfirmServiceFactory: the service of each operation on confirm records.
package kd.wtc.wtp.business.attconfirm;

import kd.wtc.wtp.business.attconfirm.impl.AttConfirmAddServiceImpl;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmPushServiceImpl;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmStatusServiceImpl;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;

public class AttConfirmServiceFactory {
    private static final AttConfirmServiceFactory INSTANCE = new AttConfirmServiceFactory();

    public static AttConfirmServiceFactory getInstance() {
        return INSTANCE;
    }

    /** The service that carries out the operation: generation, push, or a change of the records' status. */
    public IAttConfirmOpService getAttConfirmService(AttConfirmRecordOpEnum op) {
        switch (op) {
            case ADD:
                return new AttConfirmAddServiceImpl();
            case PUSH:
                return new AttConfirmPushServiceImpl();
            default:
                return new AttConfirmStatusServiceImpl(op);
        }
    }
}
