/*
 * Draws, inside this child view, one clickable tag per entry of the JSON map cached under
 * "confprogress" in the parent view's page cache. Each map key is the text shown, and each value
 * holds "key" (the tag id, later read as a bill id) and "value" (a status code). registerListener
 * subscribes to those tag ids, afterBindData builds the tag panels into "progressflex", and
 * onGetControl returns a Label for those ids so click events can find a control. Clicking a tag
 * stores its id as "attConfirmBillId" on the parent and refreshes the parent. Each method parses
 * the cache on its own, so all of them see the same tags as long as the cache stays unchanged.
 */
package kd.wtc.wtam.formplugin.web.attconfirm;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Label;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.common.enums.attconfirm.AttConRecordStatusEnum;
import kd.wtc.wtp.common.kdstring.AttConfirmKDString;

/**
 * 考勤确认-进度群组
 */
@Deprecated
public class AttConfirmProgressFormPlugin extends AbstractFormPlugin {
    /**
     * Dynamically added tags have no designed control, so for a tag id a bare Label carrying that
     * key and id is handed back; every other key keeps whatever super supplied.
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        IFormView confirmBill = this.getView().getParentView();
        String progressStr = confirmBill.getPageCache().get("confprogress");
        if (WTCStringUtils.isNotEmpty(progressStr)) {
            // Parsed as a LinkedHashMap so iteration follows the order of the cached JSON.
            LinkedHashMap<String, LinkedHashMap> progressMap = (LinkedHashMap<String, LinkedHashMap>) SerializationUtils.fromJsonString(progressStr, LinkedHashMap.class);
            String[] tags = progressMap.values().stream().map(record -> String.valueOf(record.get("key"))).toArray(String[]::new);
            String key = e.getKey();

            if (Lists.newArrayList(tags).contains(key)) {
                Label label = new Label();
                label.setKey(key);
                label.setId(key);

                e.setControl(label);
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView confirmBill = this.getView().getParentView();
        String progressStr = confirmBill.getPageCache().get("confprogress");
        if (WTCStringUtils.isNotEmpty(progressStr)) {
            LinkedHashMap<String, LinkedHashMap> progressMap = (LinkedHashMap<String, LinkedHashMap>) SerializationUtils.fromJsonString(progressStr, LinkedHashMap.class);
            progressMap.forEach((key, value) -> {
                // The map key becomes the visible tag text, the inner "key" becomes the tag id,
                // and the inner "value" picks the status styling.
                this.addTag("progressflex", String.valueOf(value.get("key")), key, AttConRecordStatusEnum.getEnumByCode(String.valueOf(value.get("value"))));
            });
            String[] tags = progressMap.values().stream().map(record -> String.valueOf(record.get("key"))).toArray(String[]::new);
            // Registers the generated ids with the view so the tags become addressable controls.
            this.getView().addCustomControls(tags);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        IFormView confirmBill = this.getView().getParentView();
        String progressStr = confirmBill.getPageCache().get("confprogress");
        if (WTCStringUtils.isNotEmpty(progressStr)) {
            LinkedHashMap<String, LinkedHashMap> progressMap = (LinkedHashMap<String, LinkedHashMap>) SerializationUtils.fromJsonString(progressStr, LinkedHashMap.class);
            // The same tag ids are subscribed for both click and item-click events.
            this.addClickListeners(progressMap.values().stream().map(record -> String.valueOf(record.get("key"))).toArray(String[]::new));
            this.addItemClickListeners(progressMap.values().stream().map(record -> String.valueOf(record.get("key"))).toArray(String[]::new));
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only Label sources are handled, which is what onGetControl returns for tag ids.
        if (evt.getSource() instanceof Label) {
            Label dateLabel = (Label) evt.getSource();
            String key = dateLabel.getKey();
            IFormView confirmBill = this.getView().getParentView();
            //缓存查询参数和加载进度
            confirmBill.getFormShowParameter().setCustomParam("attConfirmBillId", Long.valueOf(key));
            confirmBill.cacheFormShowParameter();
            // The parent refreshes with the parameter cached just before, and sendFormAction
            // pushes the parent's queued actions out with this child view's response.
            confirmBill.invokeOperation("refresh");
            this.getView().sendFormAction(confirmBill);
        }
    }


    /**
     * Builds one tag: a flex panel keyed by tagId that holds a status badge and a clickable text
     * label, and appends it to the container flexId.
     */
    public void addTag(String flexId, String tagId, String name, AttConRecordStatusEnum statusEnum) {
        String marginPx = "5px";

        Container flexPanelAp = this.getControl(flexId);
        FlexPanelAp completeLabelPanelAp = new FlexPanelAp();
        completeLabelPanelAp.setKey(tagId);
        completeLabelPanelAp.setLazyLoad(false);
        completeLabelPanelAp.setGrow(0);

        completeLabelPanelAp.setBackColor("#F5F5FE");
        completeLabelPanelAp.setForeColor("#666666");

        ArrayList<Map<String, Object>> listItem = new ArrayList<>();
        Style style = new Style();

        Margin margin = new Margin();
        margin.setBottom(marginPx);
        margin.setTop(marginPx);
        style.setMargin(margin);

        Padding padding = new Padding();
        padding.setLeft("10px");
        padding.setRight("10px");
        padding.setBottom(marginPx);
        padding.setTop(marginPx);
        style.setPadding(padding);


        completeLabelPanelAp.setAlignContent("center");
        completeLabelPanelAp.setStyle(style);

        LabelAp confStatus = new LabelAp();
        confStatus.setKey(tagId);

        String solidColor = "#000000";

        // Only SEND and CONFIRM get a name and colours; any other status, including a null from
        // getEnumByCode, leaves the badge unnamed with a black border.
        if (AttConRecordStatusEnum.SEND == statusEnum) {
            confStatus.setName(AttConfirmKDString.toBeConfirmedWithLocalStr());
            confStatus.setBackColor("#FFFFF0");
            confStatus.setForeColor("#F59A23");
            solidColor = "#F59A23";
        } else if (AttConRecordStatusEnum.CONFIRM == statusEnum) {
            confStatus.setName(ResManager.getLocaleString(statusEnum.getName().getDescription(), statusEnum.getName().getResourceID(), statusEnum.getName().getSystemType()));
            confStatus.setBackColor("#E6FDD1");
            confStatus.setForeColor("#73D13D");
            solidColor = "#73D13D";
        }
        confStatus.setFontSize(12);
        Style confStatusStyle = new Style();
        Margin confStatusMargin = new Margin();
        confStatusMargin.setRight("10px");

        Border border = new Border();
        Padding confStatusPadding = new Padding();
        confStatusPadding.setLeft("2px");
        confStatusPadding.setRight("2px");
        confStatusPadding.setBottom("1px");
        confStatusPadding.setTop("1px");
        //1px solid #000000
        String lineStyle = "1px_solid_" + solidColor;
        border.setBottom(lineStyle);
        border.setLeft(lineStyle);
        border.setRight(lineStyle);
        border.setTop(lineStyle);
        confStatusStyle.setMargin(confStatusMargin);
        confStatusStyle.setBorder(border);
        confStatusStyle.setPadding(confStatusPadding);

        confStatus.setStyle(confStatusStyle);


        // The clickable label uses tagId as its id, matching the Label from onGetControl, so its
        // clicks reach click().
        LabelAp dateLabel = new LabelAp();
        dateLabel.setKey(tagId);
        dateLabel.setId(tagId);
        dateLabel.setName(new LocaleString(name));
        dateLabel.setClickable(true);
        dateLabel.setFontSize(14);


        completeLabelPanelAp.getItems().add(confStatus);
        completeLabelPanelAp.getItems().add(dateLabel);
        // createControl turns the panel metadata into a control map, which addControls adds to the
        // container.
        listItem.add(completeLabelPanelAp.createControl());
        flexPanelAp.addControls(listItem);
    }

}
