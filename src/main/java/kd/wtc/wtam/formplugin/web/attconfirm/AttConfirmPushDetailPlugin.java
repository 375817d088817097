/*
 * Shows the text of one workflow message on this form: the message id arrives as the custom
 * parameter "detail", and the record's "content" from "wf_msg_message" is put into the "tips"
 * label.
 */
package kd.wtc.wtam.formplugin.web.attconfirm;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.Label;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

public class AttConfirmPushDetailPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        Object msgId = customParams.get("detail");
        if (msgId == null) {
            return;
        }

        HRBaseServiceHelper msgServiceHelper = new HRBaseServiceHelper("wf_msg_message");
        // Only the content field is read; an unknown id leaves the label unchanged.
        DynamicObject msgDetail = msgServiceHelper.queryOriginalOne("content", new QFilter("id", "=",  msgId));
        if (msgDetail != null) {
            Label label = getControl("tips");
            label.setText(msgDetail.getString("content"));
        }
    }
}
