/*
 * Runs the attendance confirmation record list. It narrows the rows by org permission and by an
 * optional "centerIds" id list. It opens a file detail form from the file-name hyperlink and acts
 * on each successful operation. "gen", "push" and "viewdetail" open modal forms whose close
 * callback id is the form id. "rollback" and "proxy" first ask for confirmation, then send the
 * selected row ids to an operation service. After a rollback or proxy, and each time one of the
 * modal forms closes, the list is refreshed. Any returned operation result is shown in the
 * "wtam_attconopresult" form.
 */
package kd.wtc.wtam.formplugin.web.attconfirm;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.AttConfirmServiceFactory;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;

/**
 * 考勤待确认列表
 */
public class AttConfirmRecordList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent filterEvent) {
        //无全部组织权限时，按考勤档案组织权限过滤数据
        List<QFilter> qFilters = filterEvent.getQFilters();
        // Permission is checked for app "wtam" and entity "wtam_attconrecord"; with all-org
        // permission no org filter is added.
        HasPermOrgResult allPermOrgs = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtam", "wtam_attconrecord");
        // Without all-org permission the list is narrowed to the permitted orgs; a null result or
        // an empty org list shows no records.
        if (allPermOrgs == null || !allPermOrgs.hasAllOrgPerm()) {
            // Matches on the org of the record's attendance file version, so a record is visible
            // only when that org is in the permitted set.
            QFilter selfApplyOrgQFilter = new QFilter("attfileversion.org", "in", allPermOrgs == null ? new ArrayList<Long>() : allPermOrgs.getHasPermOrgs());
            qFilters.add(selfApplyOrgQFilter);
        }

        // 查询中心数据过滤
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // "centerIds" arrives as a JSON array string, for example "[101,102]", parsed to a list of
        // Long; the id filter is added next to the org filter, so a row must pass both.
        if (customParams.containsKey("centerIds")) {
            List<Long> centerIds = JSONObject.parseArray(String.valueOf(customParams.get("centerIds")), Long.class);
            // 查询中心ID过滤
            filterEvent.getQFilters().add(new QFilter("id", "in", centerIds));
        }

    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // When specific ids are requested, the default values of the common filter columns are
        // cleared so they cannot hide any of the requested records.
        if (this.getView().getFormShowParameter().getCustomParams().containsKey("centerIds")){
            args.getCommonFilterColumns().forEach(e -> e.setDefaultValue(null));
        }
    }

    /**
     * Handles list hyperlink clicks, but only the "attfileversion_textname" column gets custom
     * handling; other columns keep their default behavior.
     */
    public void billListHyperLinkClick(HyperLinkClickArgs args){
        // In lookup mode the click is left to the default handling.
        if(((ListShowParameter) this.getView().getFormShowParameter()).isLookUp()){
            return;
        }

        if(HRStringUtils.equals("attfileversion_textname",args.getHyperLinkClickEvent().getFieldName())){
            // The default hyperlink action is cancelled so that the attendance file detail form
            // opens instead.
            args.setCancel(true);
            IListView listView = (IListView) this.getView();
            AttConfirmRecordQueryParam attConfirmRecordQueryParam = new AttConfirmRecordQueryParam();
            // A null or 0 focus row id means no real row is focused, so nothing opens.
            if(listView.getFocusRowPkId() != null && !listView.getFocusRowPkId().equals(0L)){
                attConfirmRecordQueryParam.setIds(Sets.newHashSet((Long) listView.getFocusRowPkId()));
                List<AttConfirmRecordModel> attConfirmRecordModelList = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(attConfirmRecordQueryParam);
                // Only one id is queried, so this takes the file version of the matching record;
                // if the query returns no record, no form opens.
                Optional<Long> any = attConfirmRecordModelList.stream().map(AttConfirmRecordModel::getAttFileVersion).findAny();
                if(any.isPresent()){
                    Long fileId = any.get();
                    AttFileBusiness.showAttFileDetailForm(this.getView(),this,"attfileversion_textname",fileId);
                }
            }
        }
    }

    /**
     * 操作后事件
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // A missing or failed operation result ends here, so no follow-up form or confirmation
        // appears.
        if (afterDoOperationEventArgs.getOperationResult() == null || !afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            return;
        }
        FormShowParameter formShowParameter;
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case "gen":
                //生成考勤待确认
                this.getView().showForm(getFormShowParameter("wtam_attconfirmrecordgen"));
                break;
            case "push":
                formShowParameter = getFormShowParameter("wtam_attconpushrecordgen");
                //获取列表选择的行数据
                ListSelectedRowCollection selectedRows = ((IListView)this.getView()).getSelectedRows();
                // Each selected primary key is cast to Long; collecting into a set drops duplicate
                // keys.
                Set<Long> ids = selectedRows.stream().map(i -> (Long)i.getPrimaryKeyValue()).collect(Collectors.toSet());
                // The ids travel as a JSON string, for example the set {5, 7} becomes "[5,7]".
                String idsJson = JSONObject.toJSONString(ids);
                formShowParameter.setCustomParam("selectedRowIds",idsJson);
                // The push form gets this list's page id and a flag set to TRUE to hide its
                // success tips.
                formShowParameter.setCustomParam("confirmListPageId",this.getView().getPageId());
                formShowParameter.setCustomParam("isHiddenSuccessTips",Boolean.TRUE);
                this.getView().showForm(formShowParameter);
                break;
            case "rollback":
                // The callback id "rollback" is what confirmCallBack matches to run the rollback.
                this.getView().showConfirm(AttConfirmKDString.getRollBackConfirmTips(), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("rollback", this));
                break;
            case "proxy":
                this.getView().showConfirm(AttConfirmKDString.getProxyConfirmTips(), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("proxy", this));
                break;
            case "viewdetail":
                formShowParameter = getFormShowParameter("wtam_attconfirmbill");
                formShowParameter.setCustomParam("source","detail");
                // The focused row's primary key is passed as the bill id, with source "detail".
                formShowParameter.setCustomParam("attConfirmBillId",this.getFocusRowPkId());
                formShowParameter.setParentPageId(this.getView().getPageId());
                formShowParameter.setCustomParam("confirmListPageId",this.getView().getPageId());
                this.getView().showForm(formShowParameter);
                break;
            default:
        }
    }

    /**
     * 获取弹框模型
     */
    private FormShowParameter getFormShowParameter(String formId) {
        // Every form opened here is modal and a child of this page. Its close callback action id
        // equals the form id, which closedCallBack compares against.
        FormShowParameter parameter = new FormShowParameter();
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.Modal);
        parameter.setOpenStyle(openStyle);
        parameter.setParentPageId(this.getView().getPageId());
        parameter.setFormId(formId);
        parameter.setCloseCallBack(new CloseCallBack(this, formId));
        return parameter;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        // Only a Yes answer runs the operation; any other answer closes the dialog without
        // changes.
        if ("rollback".equals(callBackId) && MessageBoxResult.Yes == event.getResult()) {
            rollBackAndProxyOp(AttConfirmRecordOpEnum.ROLLBACK);
        } else if ("proxy".equals(callBackId) && MessageBoxResult.Yes == event.getResult()) {
            rollBackAndProxyOp(AttConfirmRecordOpEnum.PROXY);
        }
    }

    /**
     * 数据回滚(代办)
     */
    private void rollBackAndProxyOp(AttConfirmRecordOpEnum op) {
        // 获取勾选的数据
        ListSelectedRowCollection rollBackSelectedRows = (( IListView)this.getView()).getSelectedRows();
        // The selection is read when the confirmation is answered, not when the operation started.
        Set<Long> ids = rollBackSelectedRows.stream().map(i -> (Long)i.getPrimaryKeyValue()).collect(Collectors.toSet());
        // 封装参数 调用对应操作服务
        AttConfirmRecordOpParam opParam = new AttConfirmRecordOpParam();
        opParam.setAttConfirmRecordIds(ids);
        opParam.setOp(op);
        // The service that handles the op is looked up by the op enum, so ROLLBACK and PROXY can
        // go to different implementations.
        AttConfirmRecordOpResult result = AttConfirmServiceFactory.getInstance().getAttConfirmService(op).opAttConfirmRecord(opParam);

        //刷新视图
        this.getView().invokeOperation("refresh");
        //生成提示
        AttConfirmHelper.getInstance().genShowAttConfirmOpResult(result, this, this.getView(),"wtam_attconopresult");
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        // The refresh runs on every close, even when the child form returns nothing.
        this.getView().invokeOperation("refresh");
        Object returnData = event.getReturnData();
        if (returnData == null) {
            return;
        }

        String actionId = event.getActionId();

        // For these three forms the return data must be the JSON of an AttConfirmRecordOpResult,
        // which is parsed and shown as a result summary.
        if ("wtam_attconfirmrecordgen".equals(actionId) || "wtam_attconfirmbill".equals(actionId) || "wtam_attconpushrecordgen".equals(actionId)) {
            AttConfirmRecordOpResult result = JSONObject.parseObject(String.valueOf(returnData), AttConfirmRecordOpResult.class);
            AttConfirmHelper.getInstance().genShowAttConfirmOpResult(result, this, this.getView(),"wtam_attconopresult");
        }
    }
}
