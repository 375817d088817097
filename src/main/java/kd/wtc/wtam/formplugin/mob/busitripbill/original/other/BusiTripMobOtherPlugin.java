/*
 * Drives the mobile form for filing a business trip bill for another person, set up with one entry
 * row and the apply type marked as other. Attachment file rights and version are checked after
 * data binding and, when the strict switch is on, before save or submit; the prompts these checks
 * raise come back through confirmCallBack. Choosing an org is intercepted: the standard picker is
 * cancelled, a confirm box is shown, and on Yes a floating mobile org list opens whose close
 * callback writes the chosen org, which in turn clears attachment info through propertyChanged.
 * After save or submit, entry date strings are cut and a detail or success page is shown on
 * success.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.original.other;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtam.business.busitrip.BusiTripBillKDStringHelper;
import kd.wtc.wtam.business.busitripmobile.BusiTripBillUtil;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripBusiness;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripHelper;
import kd.wtc.wtam.common.constants.busitripbill.BusiTripConstants;
import kd.wtc.wtam.common.constants.busitripbill.BusiTripMConstants;
import kd.wtc.wtam.formplugin.mob.busitripbill.common.BusiTripMobCommon;
import kd.wtc.wtam.formplugin.mob.busitripbill.original.common.BusiTripMobEditCommon;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.mobile.MobileCommonServiceHelper;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollectionIndexUtil;

public class BusiTripMobOtherPlugin extends AbstractMobBillPlugIn implements BusiTripMConstants, BusiTripConstants, BeforeF7SelectListener {

	/**
	 * Used only to log the time each operation finishes in afterDoOperation.
	 */
	private static final Log LOG = LogFactory.getLog(BusiTripMobOtherPlugin.class);
	/**
	 * Singleton taken once per plugin instance; propertyChanged asks for the instance again rather
	 * than using this field.
	 */
	private MobBusiTripBusiness mobBusiTripBusiness = MobBusiTripBusiness.getInstance();

	/**
	 * Shared key that ties the org flow together: callback id of the confirm box, the branch in
	 * confirmCallBack, and the close callback action id (compared ignoring case).
	 */
	private static String CHANGEORG = "changeOrg";


	@Override
	public void preOpenForm(PreOpenFormEventArgs ee) {
		super.preOpenForm(ee);
		MobileCommonServiceHelper.getInstance().preOpenForm(ee);
	}

	@Override
	public void afterCreateNewData(EventObject evt) {
		// Exactly one entry row is created before the card header is shown, and the apply type
		// radio is then set to the other-person code.
		this.getView().getModel().batchCreateNewEntryRow("entryentity", 1);
		mobBusiTripBusiness.showEntryCardHeader(getView());
		getView().getModel().setValue("applytyperadio", BillApplyTypeEnum.OTHER.getCode());
	}

	@Override
	public void afterBindData(EventObject evt) {
		super.afterBindData(evt);
		// Runs after binding so the model already holds the attachment values to check.
		handleAttFileRightAndVersion();
	}

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		BasedataEdit orgEdit = this.getView().getControl("org");
		// Without this registration beforeF7Select would not run and the plain org picker would
		// open.
		orgEdit.addBeforeF7SelectListener(this);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		final String name = args.getProperty().getName();
		// Only an org change reacts here; clearing attachment info with the false flag keeps
		// attachment data tied to the old org from staying on the bill.
		if(name.equals("org")){
			MobBusiTripBusiness.getInstance().cleanAttFileInfo(getModel(), false);
		}
	}

	private void handleAttFileRightAndVersion() {
		// A failed rights check shows the change box and skips the version check; the version
		// check gets an empty key here, unlike beforeDoOperation, which passes save or submit.
		if (!BusiTripMobCommon.handleCheckAttFileRight(this.getView(), this.getModel())) {
			BusiTripMobCommon.showAttFileRightChangeBox(this);
			return;
		}

		BusiTripMobCommon.handleCheckAttFileVersion(this, "");
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate source = (FormOperate)args.getSource();
		String key = source.getOperateKey();

		// When the strict switch is off, or for any other operation, nothing here blocks the
		// operation.
		if((HRStringUtils.equals(key, "save") || HRStringUtils.equals(key, "submit"))
				&& BillCommonService.billCheckIsStrict()/* 当开关开启是严格校验 */) {
			if (!BusiTripMobCommon.handleCheckAttFileRight(this.getView(), this.getModel())) {
				BusiTripMobCommon.showAttFileRightChangeBox(this);
				// Cancel and return so the version check does not raise a second prompt.
				args.setCancel(true);
				return;
			}

			// The operate key is handed to the version check; confirmCallBack later invokes
			// whatever operation the box's custom value names when the user answers Yes.
			if (!BusiTripMobCommon.handleCheckAttFileVersion(this, key)) {
				args.setCancel(true);
			}
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent){
		super.confirmCallBack(messageBoxClosedEvent);

		final String callBackId = messageBoxClosedEvent.getCallBackId();
		MessageBoxResult result = messageBoxClosedEvent.getResult();
		// The file right branch runs for whichever button closed the box; the version branch
		// reruns the operation only when the prompt is confirmed.
		if(HRStringUtils.equals("CONFIRM_TYPE_ATT_RIGHT", callBackId)){
			// 清除附件面板附件
			this.getModel().setValue("attfile", null);
			// After the attachment field is cleared, the helper resets the related info with the
			// false flag.
			BusiTripMobEditCommon.changeAttFileAndCleanInfo(this.getView(), this.getModel(), false);
		}else if(HRStringUtils.equals("CONFIRM_TYPE_ATT_VERSION", callBackId) && MessageBoxResult.Yes.equals(result)){
			final String customVal = messageBoxClosedEvent.getCustomVaule();
			// An empty custom value, as from the check in handleAttFileRightAndVersion, means no
			// operation to rerun.
			if (HRStringUtils.isNotEmpty(customVal)) {
				this.getView().invokeOperation(customVal);
			}
		}else if (MessageBoxResult.Yes.equals(result) && CHANGEORG.equals(messageBoxClosedEvent.getCallBackId())) {
			// 打开orglist移动页面
			MobileFormShowParameter showParameter = new MobileFormShowParameter();
			//去除首个选中项
			showParameter.setLocate(false);
			showParameter.setDebugModel(false);
			showParameter.setFormId("bos_mobileorglist");
			showParameter.getOpenStyle().setNoSwitchFocus(false);
			showParameter.setCaption(BusiTripBillKDStringHelper.mainOrgName());
			showParameter.getOpenStyle().setShowType(ShowType.Floating);
			showParameter.getOpenStyle().setClientShowType(ShowType.Floating);
			// Closing the list calls closedCallBack with CHANGEORG, where the selection becomes
			// the new org.
			CloseCallBack closeCallBack = new CloseCallBack(this, CHANGEORG);
			showParameter.setCloseCallBack(closeCallBack);
			showParameter.setShowTitle(true);
			showParameter.setShowClose(true);
			// Filters cached by beforeF7Select carry the restriction of the cancelled standard
			// picker over to this org list.
			final String otherFilters = this.getView().getPageCache().get("otherFilters");

			showParameter.setCustomParams(MobileCommonServiceHelper.getInstance().generateMobOrgSelectParam(otherFilters));
			this.getView().showForm(showParameter);
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		final FormOperate source = (FormOperate)args.getSource();
		final String operateKey = source.getOperateKey();
		// Logged for every operation, before the switch filters by key.
		LOG.info("BusiTripMobOtherPlugin.afterDoOperation.currentTime:{}", System.currentTimeMillis());
		switch (operateKey) {
		case "save":
			// Dates are cut whether or not save succeeded; the detail form opens only on success.
			DynamicObjectCollection busSaveChangeBillEntry = this.getView().getModel().getDataEntity()
					.getDynamicObjectCollection("entryentity");
			MobBusiTripHelper.dateStrCut(busSaveChangeBillEntry, getModel());
			boolean isSuccess = args.getOperationResult().isSuccess();
            if(isSuccess){
                BusiTripBillUtil.showBusTripDetail("wtam_busitripdetail", getModel(), getView());
            }
			break;
		case "submit":
			DynamicObjectCollection busChangeBillEntry = this.getView().getModel().getDataEntity()
					.getDynamicObjectCollection("entryentity");
			MobBusiTripHelper.dateStrCut(busChangeBillEntry, getModel());
			boolean isSuccessSub = args.getOperationResult().isSuccess();
			if(isSuccessSub){
				// The bill name fills the {0} slot to build the success page title; the page
				// receives the saved bill id.
				String applyName = ResManager.loadKDString("{0}申请", "BusiTripMobOtherPlugin_1", "wtc-wtam-formplugin", BillTypeEnum.EVECTIONBILL.getBillName());
				BillContainerService.getInstance().openSuccessPage(this.getView(), applyName, "wtam_busitripdetail", this.getModel().getDataEntity().getLong("id"));
			}
			break;
		default:
			break;
		}
	}

    /**
     * 对基础资料F7即将弹出的时候触发
     *
     * @param beforeF7SelectEvent
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // Stores the picker's other filters in the page cache, asks for confirmation through an
        // OK/Cancel box, and cancels the standard picker so only the custom org list can set the
        // org.
        FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
        Object otherFilters = formShowParameter.getCustomParams().get("_otherFilters_");
        getView().getPageCache().put("otherFilters", otherFilters.toString());
		ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(CHANGEORG,this);
		this.getView().showConfirm(ResManager.loadKDString("切换组织将清除单据信息，是否确认？", "BusiTripMobOtherPlugin_0", "wtc-wtam-formplugin"), MessageBoxOptions.OKCancel, confirmCallBackListener);
		beforeF7SelectEvent.setCancel(true);
    }

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		super.closedCallBack(closedCallBackEvent);
		final String actionId = closedCallBackEvent.getActionId();
		if(HRStringUtils.equalsIgnoreCase(actionId,CHANGEORG)){
			// 设置所选组织
			this.getModel().setValue("org",WTCCollectionIndexUtil.getEleFromList((ListSelectedRowCollection) closedCallBackEvent.getReturnData(), 0).isPresent() ?
					((ListSelectedRow) WTCCollectionIndexUtil.getEleFromList((ListSelectedRowCollection) closedCallBackEvent.getReturnData(), 0).get()).getPrimaryKeyValue() : null);
		}
	}
}
