/*
 * Fills the "entryentity" grid of a result detail form from an AttConfirmRecordOpResult passed as
 * JSON in the custom parameter "AttConfirmRecordOpResult". afterCreateNewData calls
 * initEntryEntity, which parses the JSON, clears the grid, adds one row per tips model and inserts
 * all rows in one batch.
 */
package kd.wtc.wtam.formplugin.web.attconfirm;

import com.alibaba.fastjson.JSON;

import java.util.EventObject;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordOpResult;
import kd.wtc.wtp.common.model.attconfirm.AttConfirmRecordTipsModel;

/**
 * 查看详情
 */
public class AttConfirmViewDetailPlugin extends AbstractFormPlugin {
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);

        initEntryEntity();
    }

    /**
     * 根据参数填充分录数据
     */
    private void initEntryEntity(){
        String customParam = this.getView().getFormShowParameter().getCustomParam("AttConfirmRecordOpResult");
        // A missing or empty parameter leaves the grid as created.
        if (WTCStringUtils.isNotEmpty(customParam)) {
            //请求参数转实体
            AttConfirmRecordOpResult attConfirmRecordOpResult = JSON.parseObject(customParam, AttConfirmRecordOpResult.class);

            // Existing rows are deleted only when the parsed result has tips to replace them; a
            // null result or an empty tips list changes nothing.
            if (attConfirmRecordOpResult != null && WTCCollections.isNotEmpty(attConfirmRecordOpResult.getAttConfirmRecordTipsModels())){
                AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                model.deleteEntryData("entryentity");

                //表格数据
                TableValueSetter entryValueSetter = new TableValueSetter();

                // rowIndex follows the rows as they are added: the first tips model fills row 0,
                // the second row 1.
                int rowIndex = 0;

                for (AttConfirmRecordTipsModel attConfirmRecordTipsModel : attConfirmRecordOpResult.getAttConfirmRecordTipsModels()) {
                    TableValueSetter tableValueSetter = entryValueSetter.addRow();

                    tableValueSetter.set("name", attConfirmRecordTipsModel.getName(), rowIndex);
                    tableValueSetter.set("number", attConfirmRecordTipsModel.getFileNumber(), rowIndex);
                    tableValueSetter.set("personnum", attConfirmRecordTipsModel.getPersonNum(), rowIndex);
                    // Start and end dates are optional; a null date leaves the cell empty, and a
                    // set date is written as year-month-day text.
                    if (attConfirmRecordTipsModel.getStartDate() != null)
                        tableValueSetter.set("startdate", HRDateTimeUtils.format(attConfirmRecordTipsModel.getStartDate(), "yyyy-MM-dd"), rowIndex);
                    if (attConfirmRecordTipsModel.getEndDate() != null)
                        tableValueSetter.set("enddate", HRDateTimeUtils.format(attConfirmRecordTipsModel.getEndDate(), "yyyy-MM-dd"), rowIndex);
                    tableValueSetter.set("msg", attConfirmRecordTipsModel.getMsg(), rowIndex);
                    rowIndex ++;
                }

                // The batch insert runs between beginInit and endInit, then updateView sends the
                // new rows to the client.
                model.beginInit();
                model.batchCreateNewEntryRow("entryentity",entryValueSetter);
                model.endInit();
                this.getView().updateView("entryentity");
            }
        }
    }
}
