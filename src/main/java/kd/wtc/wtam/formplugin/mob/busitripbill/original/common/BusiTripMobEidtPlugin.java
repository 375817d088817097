/*
 * Shared plugin for the mobile new and change trip forms. After binding it shows the entry card
 * header, redraws total trip time, splits the entry rows' date strings, and hides a panel when the
 * form was opened with isAbnormal true. A change to attfile clears person-related data through
 * BusiTripMobEditCommon. A change to personid runs the attendance-file check and shows the first
 * message on failure. Save and submit call setSubmit, and the custom required-field check runs
 * only when strict bill checking is on.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.original.common;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripBusiness;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripHelper;
import kd.wtc.wtam.common.constants.busitripbill.BusiTripConstants;
import kd.wtc.wtam.common.constants.busitripbill.BusiTripMConstants;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;

/**
 * @Description: 出差单新增变更界面公用插件类。
 */
public class BusiTripMobEidtPlugin extends AbstractMobBillPlugIn implements BusiTripMConstants, BusiTripConstants {


    private static final Log LOG = LogFactory.getLog(BusiTripMobEidtPlugin.class);

    private MobBusiTripBusiness mobBusiTripBusiness = MobBusiTripBusiness.getInstance();


    @Override
    public void afterBindData(EventObject eventObject) {
        mobBusiTripBusiness.showEntryCardHeader(this.getView());
        DynamicObject mainEntity = getView().getModel().getDataEntity(true);
        LOG.info("BusiTripMobDetailsPlugin.afterBindData.mainEntity:{}", mainEntity);
        // 更改出差总时长。
        BusiTripMobEditCommon.setTripTotal(mainEntity, this.getView());
        DynamicObjectCollection busChangeBillEntry = getView().getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        MobBusiTripHelper.dateStrCut(busChangeBillEntry,getModel());

        // isAbnormal is unboxed only after the null check, so forms opened without the parameter
        // skip the cast.
        if (getView().getFormShowParameter().getCustomParam("isAbnormal") != null){
            boolean isAbnormal = (boolean) getView().getFormShowParameter().getCustomParam("isAbnormal");
            if (isAbnormal){
                getView().setVisible(Boolean.FALSE,"flexpanelap1");
            }
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        switch (name) {
            case "attfile": {
                // needHandleOrg is true for every entity except wtam_busitripbill.
                BusiTripMobEditCommon.changeAttFileAndCleanInfo(this.getView(), this.getModel(), !HRStringUtils.equals("wtam_busitripbill", this.getView().getEntityId()));
                break;
            }
            case "personid": {
                DynamicObject mainDataEntity = this.getView().getModel().getDataEntity(true);
                LOG.info("BusiTripMobCommonPlugin.propertyChanged.mainDataEntity.ATTPERSON:{}", mainDataEntity != null ? mainDataEntity.get("personid") : null);
                // Returns early when personid is empty, so clearing the person shows no tip. If
                // the data entity itself is null, the check still runs with a null attfile id.
                if (mainDataEntity != null) {
                    if (mainDataEntity.get("personid") == null) {
                        return;
                    }
                }
                Long attFileBo = null;
                if (mainDataEntity != null && mainDataEntity.getDynamicObject("attfile") != null) {
                    attFileBo = mainDataEntity.getDynamicObject("attfile").getLong("id");
                }
                UnifyBillEnum infoEnum = UnifyBillEnum.TP;
                ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.BUSTRIP;
                LOG.info("BusiTripMobCommonPlugin.propertyChanged.attFileBo:{}", attFileBo);
                String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());
                // The check is made once for the whole bill with a null entry row. couldChange, by
                // contrast, passes each row.
                BustripEntityCheckService billCommonCheckHelper = new BustripEntityCheckService(attFileBo, infoEnum, checkEnum, null, this.getView().getEntityId(), appId);
                BillResponse personResponse = billCommonCheckHelper.checkAttfile();
                if (!personResponse.isSuccess()) {
                    // Only the first message of a failed response is shown, and the changed value
                    // is kept.
                    this.getView().showTipNotification(personResponse.getMessage().get(0));
                }
                break;
            }
            default:
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        if ("submit".equals(operateKey) || "save".equals(operateKey)) {
            // setSubmit runs for both save and submit. customMustInputVal runs only when
            // billCheckIsStrict is true, and it receives the event args along with the model and
            // view.
            this.mobBusiTripBusiness.setSubmit(this.getView());
            if (BillCommonService.billCheckIsStrict()) {
                this.mobBusiTripBusiness.customMustInputVal(args, this.getModel(), this.getView());}
        }
    }
}
