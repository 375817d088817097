/*
 * Form for pushing attendance confirmation messages for records chosen elsewhere. The template
 * picker is filtered by the chosen scene through AttConfirmHelper, and changing the scene clears
 * the template. After a successful "confirm" operation it loads the records whose ids came in
 * "selectedRowIds", marks them as manually added, builds a push model from the scene and template
 * fields, and runs the PUSH service. It then optionally notifies the parent, returns the operation
 * result as JSON to the parent and closes itself. The push is skipped when the calling list page's
 * view permission has changed or no records are found.
 */
package kd.wtc.wtam.formplugin.web.attconfirm;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.business.attconfirm.AttConfirmServiceFactory;
import kd.wtc.wtp.business.attconfirm.impl.AttConfirmQueryServiceImpl;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordDataSourceEnum;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordModel;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpParam;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordQueryParam;
import kd.wtc.wtp.common.model.attconfirm.MsgPushModel;

/**
 * attendance confirm push record generate
 *
 */
public class AttConfirmPushRecordGenPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        // The "msgtemplate" control must exist here, because the F7 listener is attached without a
        // null check.
        BasedataEdit basedataEdit = this.getControl("msgtemplate");
        basedataEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // Only a successful "confirm" triggers the push; other operations and failed results leave
        // the form as it is.
        if (args.getOperationResult() != null && args.getOperationResult().isSuccess()
                && "confirm".equals(args.getOperateKey())) {
            String confirmListPageId = getConfirmListPageId();
            // When the list page is known and its view permission differs from this view's,
            // nothing is pushed and the form stays open.
            if (WTCStringUtils.isNotEmpty(confirmListPageId) &&
                    WTCPermUtils.isViewAuthChanged(this.getView().getView(confirmListPageId), this.getView()))
                return;
            Set<Long> ids = JSONObject.parseObject(String.valueOf(this.getView().getFormShowParameter().getCustomParams().get("selectedRowIds")), Set.class);

            AttConfirmRecordQueryParam attConfirmRecordQueryParam = new AttConfirmRecordQueryParam();
            attConfirmRecordQueryParam.setIds(ids);
            attConfirmRecordQueryParam.setQueryNotEffect(true);
            List<AttConfirmRecordModel> recordModels = AttConfirmQueryServiceImpl.getInstance().queryAttConfirmRecordModelList(attConfirmRecordQueryParam);

            // When no records are found the form stays open, nothing is pushed and nothing is
            // returned.
            if (CollectionUtils.isEmpty(recordModels)) {
                return;
            }

            // Every record is tagged with the manual-add source before it reaches the push
            // service.
            recordModels.forEach(recordModel -> recordModel.setPushDataSource(AttConRecordDataSourceEnum.MANUAL_ADD));

            DynamicObject dataEntity = this.getModel().getDataEntity();

            MsgPushModel msgPushModel = new MsgPushModel();
            // Scene and template are passed as base data ids, and content and channels are read
            // through the "msgtemplate" reference.
            msgPushModel.setMsgScene(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "msgtplscene"));
            msgPushModel.setMsgTemplate(WTCDynamicObjectUtils.getBaseDataId(dataEntity, "msgtemplate"));
            //考勤确认模板
            msgPushModel.setMsgContent(dataEntity.getLocaleString("msgtemplate.msgtemplate"));
            //消息将通过哪些渠道去发出
            msgPushModel.setMsgChannel(dataEntity.getString("msgtemplate.msgchannel"));
            AttConfirmRecordOpParam opParam = new AttConfirmRecordOpParam();
            opParam.setAttConfirmRecordModelList(recordModels);
            opParam.setMsgPushModel(msgPushModel);
            opParam.setOp(AttConfirmRecordOpEnum.PUSH);
            AttConfirmRecordOpResult attConfirmRecordOpResult = AttConfirmServiceFactory.getInstance().getAttConfirmService(AttConfirmRecordOpEnum.PUSH).opAttConfirmRecord(opParam);
            // A caller can pass isHiddenSuccessTips as true to suppress the notification; when it
            // is absent the parent is notified, and sendFormAction flushes that to the client.
            Boolean isHiddenSuccessTips = getView().getFormShowParameter().getCustomParam("isHiddenSuccessTips");
            if (!Boolean.TRUE.equals(isHiddenSuccessTips)){
                this.getView().getParentView().showSuccessNotification(AttConfirmKDString.getSuccessTips());
                this.getView().sendFormAction(this.getView().getParentView());
            }
            // The result is always returned as a JSON string before closing, whether or not the
            // tip was shown.
            this.getView().returnDataToParent(JSONObject.toJSONString(attConfirmRecordOpResult));
            this.getView().close();

        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // Filtering is delegated with this form's field names, the template field plus the scene
        // number path and scene field.
        AttConfirmHelper.getInstance().beforeF7Select(event, this.getModel(), this.getView(), "msgtemplate", "msgtplscene.number", "msgtplscene");
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        // Clearing the template whenever the scene changes keeps the picked template within the
        // scene's filter.
        String name = args.getProperty().getName();
        if ("msgtplscene".equals(name)) {
            this.getModel().setValue("msgtemplate", null);
        }
    }

    /**
     * Returns "" when there are no custom parameters or no "confirmListPageId", which makes the
     * caller skip the permission check; a value that is not a String causes a ClassCastException.
     */
    private String getConfirmListPageId() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        if (WTCCollections.isNotEmpty(customParams)) {
            Object o = customParams.get("confirmListPageId");
            if (null != o) {
                return (String) o;
            }
        }

        return "";
    }
}
