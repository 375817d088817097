/*
 * List plugin for business trip bills. beforeDoOperation first offers each operation to
 * BillUnifyService; when the service handles it, the result is shown and the list's own operation
 * is cancelled. Otherwise a "change" operation goes to BusiTripCommonService.jumpToChangePage, and
 * after it succeeds, showChangeView opens the change view.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.util.Tuple;

public class BusiTripOtherList extends HRDataBaseList {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
		FormOperate formOperator = (FormOperate) args.getSource();
		OperateOption option = formOperator.getOption();
		// The "list_op" flag is put on the operation's options before BillUnifyService sees the
		// operation.
		option.setVariableValue("list_op", "1");
		// 关联场景 获取目标单据数据包
		Tuple<Boolean, OperationResult> booleanOperationResultTuple = BillUnifyService.opTargetBillForm(args, (ListView) getView(), null);
		// A true key means the target bill form took the operation; its result, when present, is
		// shown here and the list operation is cancelled.
		if (booleanOperationResultTuple.getKey()) {
			OperationResult operationResult = booleanOperationResultTuple.getValue();
			if (operationResult != null) {
				if (operationResult.isSuccess()) {
					String successTip = BillUnifyService.getOpSuccessTip(listShowParameter.getBillFormId(),
							formOperator.getOperateKey());
					// Only a non-empty success tip triggers the notification and the list refresh;
					// otherwise a successful result passes silently.
					if (HRStringUtils.isNotEmpty(successTip)) {
						this.getView().showSuccessNotification(successTip);
						this.getView().invokeOperation("refresh");
					}
				} else {

					this.getView().showOperationResult(operationResult);
				}
			}
			args.setCancel(true);
		}
		// The change page is prepared only when BillUnifyService left the operation to the list.
		if (!args.isCancel()) {
			String operateKey = formOperator.getOperateKey();
			if ("change".equals(operateKey)) {
				BusiTripCommonService commonService = new BusiTripCommonService();
				commonService.jumpToChangePage(args, getView());
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		String operateKey = afterDoOperationEventArgs.getOperateKey();
		boolean isSuccess = false;
		OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
		// A missing result counts as failure, so the change view is not opened.
		if (operationResult != null) {
			isSuccess = operationResult.isSuccess();
		}
		if (isSuccess && "change".equals(operateKey)) {
			BusiTripCommonService commonService = new BusiTripCommonService();
			commonService.showChangeView(afterDoOperationEventArgs, getView(), this);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		// Runs for every form closed back to this list, whatever its callback: it refreshes the
		// list control and clears the selection when the control exists.
		BillList billList = this.getView().getControl("billlistap");
		if (billList != null) {
			billList.refresh();
			billList.clearSelection();
		}
	}
}
