/*
 * List of push records where a click on the "number" hyperlink opens a modal
 * "wtam_attconpushdetail" form showing the message linked to the focused record.
 */
package kd.wtc.wtam.formplugin.web.attconfirm;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;

public class AttConfirmPushRecordList extends HRDataBaseList {
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {

        String fieldName = args.getFieldName();

        if ("number".equals(fieldName)) {
            // The default hyperlink handling is cancelled for "number" only; other fields keep the
            // framework behaviour.
            args.setCancel(true);
            Object pkId = this.getFocusRowPkId();
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_attconpushrecord");
            // The record is read again by primary key just for "msgid", and its base data id is
            // passed as the "detail" parameter; no form opens when the row is missing.
            DynamicObject dy = helper.queryOne("msgid", pkId);
            if (dy != null) {
                FormShowParameter showParameter = new FormShowParameter();
                showParameter.setFormId("wtam_attconpushdetail");
                showParameter.getOpenStyle().setShowType(ShowType.Modal);
                showParameter.setCustomParam("detail", WTCDynamicObjectUtils.getBaseDataId(dy, "msgid"));
                this.getView().showForm(showParameter);
            }
        }
    }
}
