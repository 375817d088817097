/*
 * Static helpers for the mobile new and change trip forms. When the applicant changes,
 * changeAttFileAndCleanInfo resets person data, rebuilds the entry with a single blank row,
 * empties the attachment panel and redraws the total-duration display through setTripTotal.
 * getCardEntry resolves which card-entry control the current entity uses.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.original.common;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtam.business.busitripmobile.BusiTripBillUtil;
import kd.wtc.wtam.business.busitripmobile.MobBusiTripBusiness;

/**
 * description: 新增/变更界面填充类。
 */
public class BusiTripMobEditCommon {


    private static final Log LOG = LogFactory.getLog(BusiTripMobEditCommon.class);


    /**
     * 更改申请人要清空当前行所有人员相关信息。
     *
     * @param view
     * @param dataModel
     */
    public static void changeAttFileAndCleanInfo(IFormView view, IDataModel dataModel, boolean needHandleOrg) {
        Object attFile = dataModel.getValue("attfile");
        // Person fields are cleaned only when attfile has been cleared. The entry rows and
        // attachments are reset either way.
        if (attFile == null) {
            MobBusiTripBusiness.getInstance().cleanAttFileInfo(dataModel, needHandleOrg);
        }
        CardEntry entryGrid = getCardEntry(view);
        view.getModel().deleteEntryData("entryentity");
        // Exactly one new row is created, so the later setChildVisible call at index 0 targets
        // that row.
        view.getModel().batchCreateNewEntryRow("entryentity", 1);
        AttachmentPanel panel = view.getControl("attachmentpanel");
        List<Map<String, Object>> attachmentData = panel.getAttachmentData();
        for (Map<String, Object> attachmentDatum : attachmentData) {
            panel.remove(attachmentDatum);
        }
        // 隐藏补偿交通工具需求、补偿出差事由需求
        entryGrid.setChildVisible(Boolean.FALSE, 0 ,"istravelrequire", "isreasonrequire");
        // 人员发生变更的时候，需要重写计算出差总时长逻辑。
        setTripTotal(dataModel.getDataEntity(true), view);
    }


    /**
     * 获取单据行信息cardentry。
     *
     * @param iFormView
     * @return
     */
    public static CardEntry getCardEntry(IFormView iFormView) {
        String entityId = iFormView.getEntityId();
        CardEntry entryGrid;
        // The two bill entities use the entryentity control and every other entity uses
        // entryentity1. Adding an entity that uses entryentity means adding it to this check.
        if ("wtam_busitripbill".equals(entityId) || "wtam_busitripselfbill".equals(entityId)) {
            entryGrid = iFormView.getControl("entryentity");
        } else {
            entryGrid = iFormView.getControl("entryentity1");
        }
        return entryGrid;
    }

    public static void setTripTotal(final DynamicObject mainEntity, IFormView formView) {
        BusiTripBillUtil.tripTotalTimeLineFeed(mainEntity, formView, "triptotaltimeflex", "apply");
    }


}
