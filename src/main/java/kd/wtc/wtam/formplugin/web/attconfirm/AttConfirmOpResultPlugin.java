/*
 * Shows the outcome of an attendance-confirm record operation on this form, read from the JSON
 * custom parameter "AttConfirmRecordOpResult". Before binding, it fills the name, unit and count
 * labels from that result. It hides the detail link when nothing failed, partly succeeded or was
 * left unrun, and hides the partial-success panel unless the operation was ADD. Clicking the
 * detail link parses the same parameter again and passes it to AttConfirmHelper to open the
 * "wtam_attconviewdetail" form, which only works because registerListener subscribed that key.
 */
package kd.wtc.wtam.formplugin.web.attconfirm;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtp.business.attconfirm.AttConfirmHelper;
import kd.wtc.wtp.common.enums.attconfirm.AttConfirmRecordOpEnum;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;

public class AttConfirmOpResultPlugin extends HRDynamicFormBasePlugin {
    /**
     * Every label in NAME_LAB receives the same name text and every label in UNIT_LAB the same
     * unit text; keys the form lacks are skipped by setLabText.
     */
    private static final String[] NAME_LAB = {"totalname", "runname", "notrunname"};
    private static final String[] UNIT_LAB = {"totalunit", "rununit","successunit","failunit", "notrununit", "partsuccessnunit"};
    private static final String TOTAL_NUM = "totalnum";
    private static final String RUN_NUM = "runnum";
    private static final String SUCCESS_NUM = "successnum";
    private static final String FAIL_NUM = "failnum";
    private static final String NOT_RUN_NUM = "notrunnum";
    private static final String PART_SUCCESS_NUM =  "partsuccessnum";
    private static final String VIEW_DETAIL = "viewdetail";
    private static final String FLEX_PART_SUCCESS = "flexpartsuccess";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(VIEW_DETAIL);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();

        if (VIEW_DETAIL.equals(key)) {
            // The result is parsed again from the show parameter rather than kept from
            // beforeBindData; when that parameter is empty the link was already hidden there.
            String customParam = this.getView().getFormShowParameter().getCustomParam("AttConfirmRecordOpResult");
            AttConfirmRecordOpResult attConfirmRecordOpResult = JSON.parseObject(customParam, AttConfirmRecordOpResult.class);
            AttConfirmHelper.getInstance().genShowAttConfirmOpResult(attConfirmRecordOpResult, this, this.getView(), "wtam_attconviewdetail");
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        final String customParam = this.getView().getFormShowParameter().getCustomParam("AttConfirmRecordOpResult");

        // Without a result only the detail link is hidden, and every label keeps its designed
        // text.
        if (HRStringUtils.isEmpty(customParam)) {
            this.getView().setVisible(Boolean.FALSE, VIEW_DETAIL);
            return;
        }

        AttConfirmRecordOpResult attConfirmRecordOpResult = JSON.parseObject(customParam, AttConfirmRecordOpResult.class);

        // Details matter only when something went wrong: success 5, fail 0, part 0 and not-run 0
        // hides the link, while a single failure keeps it visible.
        if (attConfirmRecordOpResult.getPartSuccessCount() == 0 && attConfirmRecordOpResult.getFailCount() == 0
                && attConfirmRecordOpResult.getNoRunCount() == 0) {
            this.getView().setVisible(Boolean.FALSE, VIEW_DETAIL);
        }

        //只有增加记录，支持部分成功
        if (AttConfirmRecordOpEnum.ADD != attConfirmRecordOpResult.getOp()) {
            this.getView().setVisible(Boolean.FALSE, FLEX_PART_SUCCESS);
        }


        String name = attConfirmRecordOpResult.getName();
        for (String nameLabStr : NAME_LAB) {
            setLabText(nameLabStr, name);
        }

        String unit = attConfirmRecordOpResult.getUnit();

        for (String unitLabStr : UNIT_LAB) {
            setLabText(unitLabStr, unit);
        }


        setLabText(TOTAL_NUM, String.valueOf(attConfirmRecordOpResult.getTotalCount()));
        // Records that ran are the success, fail and partial-success counts added together, so 3,
        // 1 and 2 show 6; the not-run count is not part of it.
        setLabText(RUN_NUM, String.valueOf((attConfirmRecordOpResult.getSuccessCount() + attConfirmRecordOpResult.getFailCount() + attConfirmRecordOpResult.getPartSuccessCount())));
        setLabText(SUCCESS_NUM, String.valueOf(attConfirmRecordOpResult.getSuccessCount()));
        setLabText(FAIL_NUM, String.valueOf(attConfirmRecordOpResult.getFailCount()));
        setLabText(NOT_RUN_NUM, String.valueOf(attConfirmRecordOpResult.getNoRunCount()));
        setLabText(PART_SUCCESS_NUM, String.valueOf(attConfirmRecordOpResult.getPartSuccessCount()));
    }


    /**
     * Null-checked so a form variant that omits any of these labels still binds without error.
     */
    private void setLabText(String labStr, String labText) {
        Label label = this.getView().getControl(labStr);
        if (label != null) {
            label.setText(labText);
        }
    }
}
