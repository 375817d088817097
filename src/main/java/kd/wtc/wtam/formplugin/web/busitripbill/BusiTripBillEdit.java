/*
 * Drives the business-trip application bill form: it titles opened bills, lays out panels after
 * data binding or row deletion, shows the regulation text for the rows' trip types, totals trip
 * time per type, and checks rows before save or submit. Trip rows are not edited in the grid;
 * itemClick and beforeDeleteRow open the wtam_busitripinfo modal form, and closedCallBack writes
 * the returned row back and then rebuilds the summary, regulation panel and attachment panel. The
 * page cache key ishand links setEntryStartEndDate to beforeClosed, which clears the change flags
 * of the display-date fields written there. A return-data marker set in beforeDoOperation for the
 * editentry operation tells the next row delete event to open the row editor instead of deleting.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.wtc.wtam.business.tp.TpInfoExpService;
import kd.sdk.wtc.wtam.business.tp.TpInfoParameterParam;
import kd.wtc.wtam.business.busitrip.BusiTripBillKDStringHelper;
import kd.wtc.wtam.business.busitrip.BusiTripBillService;
import kd.wtc.wtam.business.busitrip.TripBillStyleService;
import kd.wtc.wtam.business.busitripmobile.BusiTripBillUtil;
import kd.wtc.wtam.common.model.BusiTypeModel;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.web.WTCBaseBillCommon;

/**
 * 出差申请单新增/编辑界面插件
 */
public class BusiTripBillEdit extends HRDataBaseEdit {

    /**
     * Shared logger; in this class it only records which extension class handles the trip-info
     * callback.
     */
    protected static final Log LOG = LogFactory.getLog(BusiTripBillEdit.class);
    /**
     * Page-cache key; the value "1" is stored by setEntryStartEndDate whenever the grid has rows,
     * and beforeClosed reads it to decide whether to clear the change flags of the display-date
     * fields.
     */
    protected static final String KEY_ISHAND = "ishand";

    /**
     * Sets the caption only for bills opened with a primary key, picking the base title by form id
     * among the four trip bill forms; any other form id keeps the default caption. The record is
     * read from wtam_busitripbill whichever of the four forms is open, and the attendance file
     * name, when present, is appended after a hyphen, giving base title, "-", then file name.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs ee) {
        super.preOpenForm(ee);
        FormShowParameter formShowParameter = ee.getFormShowParameter();
        if (formShowParameter instanceof BillShowParameter) {
            Object pkId = ((BillShowParameter) formShowParameter).getPkId();
            if (null != pkId) {
                String formId = formShowParameter.getFormId();
                String caption;
                if (HRStringUtils.equals("wtam_busitripbill", formId)) {
                    caption = BusiTripBillKDStringHelper.forOther();
                } else if (HRStringUtils.equals("wtam_busibillchange", formId)) {
                    caption = BusiTripBillKDStringHelper.forOtherChange();
                } else if (HRStringUtils.equals("wtam_busitripselfbill", formId)) {
                    caption = BusiTripBillKDStringHelper.self();
                } else if (HRStringUtils.equals("wtam_busiselfbillchange", formId)) {
                    caption = BusiTripBillKDStringHelper.selfChange();
                } else {
                    // Returning here also skips the database read below.
                    return;
                }
                // 单据名称: 单据标题-考勤档案名称
                HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_busitripbill");
                // The header record is needed only for its attendance file reference.
                DynamicObject dy = helper.queryOne(pkId);
                DynamicObject attFile = dy.getDynamicObject("attfile");
                if (attFile != null) {
                    caption = caption + "-" + attFile.getLocaleString("name");
                }
                formShowParameter.setCaption(caption);
            }
        }
    }

    /**
     * 默认隐藏
     */
    private void loadFlexDefault() {
        // Resets the layout: clears the summary label and hides the summary, rich-text and page
        // panels. For a bill not in ADDNEW status the attachment section opens only when the
        // attachment panel already holds files; otherwise the not-uploaded hint shows and the
        // section collapses. Callers that want panels visible, such as setBusiTripSys, setSumStr
        // and setAttachMustInput, must run after this, since it hides them again.
        Label labSumstr = this.getView().getControl("sumstr");
        labSumstr.setText("");
        //隐藏出差统计面板
        this.getView().setVisible(Boolean.FALSE, new String[]{"sumflex"});
        //隐藏简单复杂面板
        this.setVisibleRich();
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        //防止新增时面板显示
        if (OperationStatus.ADDNEW != status) {
            Container flexBPanel = this.getView().getControl("busitripsysflex");
            flexBPanel.setCollapse(true);
            AttachmentPanel attachmentpanel = this.getView().getControl("attachmentpanel");
            //附件面板
            List<Map<String, Object>> attachmentData = attachmentpanel.getAttachmentData();
            Container flexPanel = this.getView().getControl("attflex");
            // An empty or missing file list counts as no attachments.
            if (CollectionUtils.isEmpty(attachmentData)) {
                //隐藏附件面板 显示未上传面板
                this.getView().setVisible(Boolean.TRUE, new String[]{"attlackflex"});
                flexPanel.setCollapse(true);
            } else {
                flexPanel.setCollapse(false);
                this.getView().setVisible(Boolean.TRUE, new String[]{"attachmentpanel"});
                this.getView().setVisible(Boolean.FALSE, new String[]{"attlackflex"});
            }
        } else {
            // A new bill can have no uploaded files yet, so both sections start collapsed with the
            // hint shown.
            Container flexPanel = this.getView().getControl("attflex");
            flexPanel.setCollapse(true);
            Container flexBPanel = this.getView().getControl("busitripsysflex");
            flexBPanel.setCollapse(true);
            //隐藏出差统计面板
            this.getView().setVisible(Boolean.FALSE, new String[]{"sumflex"});
            //显示未上传面板
            this.getView().setVisible(Boolean.TRUE, new String[]{"attlackflex"});
        }
        // pagepanel is hidden for new and existing bills alike, after the status-specific layout.
        this.getView().setVisible(Boolean.FALSE, new String[]{"pagepanel"});
    }

    @Override
    public void afterBindData(EventObject evt) {
        // Order matters: loadFlexDefault first hides every panel, and the later calls reopen only
        // what the data needs; calling it last would hide the regulation, summary and attachment
        // panels again. The attendance-file check runs only when the bill status is ADDNEW.
        super.afterBindData(evt);

        //隐藏固定面板
        this.loadFlexDefault();
        //出差信息
        this.setBusiTripSys();
        //设置时间
        this.setEntryStartEndDate();
        //出差统计
        this.setSumStr();
        //设置附件必填
        this.setAttachMustInput();
        BillShowParameter formShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        BillOperationStatus billStatus = formShowParameter.getBillStatus();
        if(BillOperationStatus.ADDNEW.equals(billStatus)){
            //附件校验
            this.checkAttfile();
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // The flag is set only after setEntryStartEndDate has written display strings; without
        // clearing their change bits the computed values would count as user edits when the form
        // closes.
        String ishand = this.getView().getPageCache().get(KEY_ISHAND);
        if (HRStringUtils.equals("1", ishand)) {
            //移除脏数据
            List<String> propEntry = Lists.newArrayList("startdatestr", "enddatestr");
            DynamicObjectCollection entrys = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
            //赋值出差日期后出差模块会有脏数据 关闭之前清除脏数据
            for (DynamicObject dy : entrys) {
                IDataEntityType eachDataEntityType = dy.getDataEntityType();
                DataEntityState dataEntityState = dy.getDataEntityState();
                DataEntityPropertyCollection properties = eachDataEntityType.getProperties();
                for (String prop : propEntry) {
                    IDataEntityProperty iDataEntityProperty = properties.get(prop);
                    // A row type without the property is skipped, so getOrdinal is never called on
                    // a missing property.
                    if (iDataEntityProperty != null) {
                        dataEntityState.setBizChanged(iDataEntityProperty.getOrdinal(), false);
                    }
                }
            }
        }
    }

    /**
     * 页面行时间赋值
     */
    private void setEntryStartEndDate() {
        // Builds per-row display text for the start and end times from each row's start and end
        // method, then writes it into startdatestr and enddatestr.
        IDataModel model = this.getModel();
        DynamicObjectCollection entrys = model.getDataEntity(true).getDynamicObjectCollection("entryentity");
        //初始化模式下赋值，不触发值更新事件
        model.beginInit();
        //标识行号
        int index = 0;
        for (DynamicObject entry : entrys) {
            // 结束时间
            String endMethod = entry.getString("endmethod");
            //开始时间
            String startMethod = entry.getString("startmethod");
            // A row with no start or end date keeps whatever display strings it already has.
            if (entry.get("startdate") == null || entry.get("enddate") == null) {
                index++;
                continue;
            }
            // These single-space defaults are replaced in every branch below.
            String startDataStr = " ";
            String endDataStr = " ";
            // Both ends are half-day, in either half: each date gets its half label, so a HALF_UP
            // start shows the start date followed by the dayUp text and a HALF_DOWN end shows the
            // end date followed by the dayDown text.
            if (
                    (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) || HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value))
                            && (HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) || HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value))
            ) {
                //上下午转换
                String endMethodStr = HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) ? BusiTripBillKDStringHelper.dayUp() : BusiTripBillKDStringHelper.dayDown();
                String startMethodStr = HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) ? BusiTripBillKDStringHelper.dayUp() : BusiTripBillKDStringHelper.dayDown();
                startDataStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entry.getDate("startdate")) + startMethodStr;
                endDataStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entry.getDate("enddate")) + endMethodStr;
            } else if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.DAY.value) && HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
                //以天为单位
                startDataStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entry.getDate("startdate"));
                endDataStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entry.getDate("enddate"));
            } else if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value) && HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
                //自定义时间，显示日期和时间
                startDataStr = WTCInteDateUtil.formatBySysTzAndUserFmt(entry.getDate("startdate"));
                endDataStr = WTCInteDateUtil.formatBySysTzAndUserFmt(entry.getDate("enddate"));
            } else {
                //其他情况只显示日期
                startDataStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entry.getDate("startdate"));
                endDataStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entry.getDate("enddate"));
            }
            model.setValue("startdatestr", startDataStr, index);
            model.setValue("enddatestr", endDataStr, index);
            index++;
        }
        model.endInit();
        // Refreshes the entry grid so the strings written in init mode are shown.
        this.getView().updateView("entryentity");
        //已赋值 关闭时清除脏数据标识
        if (index > 0) {
            this.getView().getPageCache().put(KEY_ISHAND, "1");
        }
    }

    /**
     * 得到当前页面的授权APPId
     */
    private String getAuthAppIdForFormPlugin() {
        // Every BustripEntityCheckService built in this class gets its appId from here.
        return BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());
    }

    /**
     * 附件校验给出提示
     */
    private void checkAttfile() {
        // A value of 0 skips the check and shows no tip.
        long attFileBoId = this.getModel().getDataEntity().getLong("attfile.id");
        if (attFileBoId != 0) {
            BillResponse billResponse = this.checkAttFile(attFileBoId, getAuthAppIdForFormPlugin());
            // Only the first message of a failed response is shown, and the header image falls
            // back to the default person picture.
            if (!billResponse.isSuccess()) {
                this.getView().showTipNotification(billResponse.getMessage().get(0));
                //高级面板人员设置为默认
                Image imahead = this.getControl("imahead");
                imahead.setUrl("/images/pc/emotion/default_person_82_82.png");
            }
        }
    }

    /**
     * Checks against the open view's entity id, or wtam_busitripbill when there is no view; no
     * trip row is passed, unlike the per-row BUSTRIPFORM check in beforeDoSave.
     */
    private BillResponse checkAttFile(Long attFileBoId, String appId) {
        String page = "wtam_busitripbill";
        if (this.getView() != null) {
            page = this.getView().getEntityId();
        }
        BustripEntityCheckService billCommonCheckHelper =
                new BustripEntityCheckService(attFileBoId, UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIP, null, page, appId);
        return billCommonCheckHelper.checkAttfile();
    }

    /**
     * 设置页面富文本不可见
     */
    private void setVisibleRich() {
        // Hides richtexteditorap and richtexteditorap1 through richtexteditorap9, ten controls in
        // all; setBusiTripSys later shows only the first one again.
        for (int i = 0; i < 10; i++) {
            this.getView().setVisible(Boolean.FALSE, new String[]{i == 0 ? "richtexteditorap" : "richtexteditorap" + i});
        }
    }

    /**
     * 判断点击的是 人员取消按钮
     */
    private boolean isCancel(PropertyChangedArgs args) {
        // Only the first change entry is examined. It counts as a cancel when old and new values
        // both exist and carry the same nonzero boid, meaning the same record was chosen again; a
        // null on either side or a different boid counts as a real change.
        ChangeData[] changeSet = args.getChangeSet();
        if (changeSet != null && changeSet.length > 0) {
            Object oldValue = changeSet[0].getOldValue();
            Object newValue = changeSet[0].getNewValue();
            if (oldValue != null && newValue != null) {
                long oldBoId = ((DynamicObject) oldValue).getLong("boid");
                long newBoId = ((DynamicObject) newValue).getLong("boid");
                if (oldBoId != 0 && oldBoId == newBoId) {
                    return true;
                }
            }
        }
        return false;
    }

    public void propertyChanged(PropertyChangedArgs args) {
        //字段名称
        String name = args.getProperty().getName();
        // attfilebasef7 has no break: unless isCancel reports a reselection, it falls through to
        // the personid case and also clears every trip row.
        switch (name) {
            case "attfilebasef7":
                //点击的是取消按钮
                if (isCancel(args)){
                    return;
                }
            case "personid":
                //人员发生改变 清除出差行及隐藏统计流程
                this.getModel().deleteEntryData("entryentity");
                this.setBusiTripSys();
                Label labSumstr = this.getView().getControl("sumstr");
                labSumstr.setText("");
                this.getView().setVisible(Boolean.FALSE, new String[]{"sumflex"});
                break;
            case "busitriptype":
                //出差类型发生改变
                this.setBusiTripSys();
                break;
            case "attfile":
                //基础工作卡
                this.checkAttfile();
                break;
            case "treatmethodgroup":
                // 行中出差口诀的组合字段是否改变
                if (!TripBillStyleService.singleStyle(this.getModel().getDataEntity())){
                    this.setSumStr();
                }
                break;
            default:
                break;
        }

    }

    /**
     * 展示出差类型对应的出差规则说明
     */
    protected void setBusiTripSys() {
        // Fills richtexteditorap with the regulation text linked to the rows' trip types. With no
        // rows or no attendance file it shows the lack panel and returns before any query.
        DynamicObjectCollection entrys = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // 考勤档案
        DynamicObject attfile = this.getView().getModel().getDataEntity().getDynamicObject("attfile");
        Container flexPanel = this.getView().getControl("busitripsysflex");
        if (CollectionUtils.isEmpty(entrys) || Objects.isNull(attfile)) {
            this.setVisibleRich();
            this.getView().setVisible(Boolean.TRUE, new String[]{"lackpageflex"});
            //隐藏集团说明面板
            flexPanel.setCollapse(true);
            return;
        }
        //出差类型分组查询
        Set<DynamicObject> tpTypeList = new HashSet<>(16);
        // The system parameter chooses between the types of every row and only the type of the
        // last row; since the types are kept in a HashSet, sections are not written in row order.
        if(systemDesc()){
            //把每一类的出差类型全展示
            tpTypeList.addAll(entrys.stream().map(et -> et.getDynamicObject("busitriptype")).collect(Collectors.toList()));
        }else {
            //智能化展示，只展示最后一条的出差类型
            tpTypeList.add(entrys.get(entrys.size() - 1).getDynamicObject("busitriptype"));
        }

        // index counts sections actually written, so the dashed separator goes before every
        // section but the first; types with no regulation or empty content don't advance it.
        int index = 1;
        BustripEntityCheckService service = new BustripEntityCheckService(this.getView().getEntityId());
        //当前人出差规则
        Map<Long, Long> typeRegulation = service.getTypeRegulation((Long) attfile.getPkValue(), this.getAuthAppIdForFormPlugin());
        Map<Long, String> regulationInfo = this.getRegulationInfo(typeRegulation);
        // With an empty map only the lack panel shows; otherwise the lack panel is shown first and
        // hidden as soon as one type has content, so it stays visible when no type yields any.
        if (!CollectionUtils.isEmpty(typeRegulation)) {
            StringBuilder builder = new StringBuilder();
            this.getView().setVisible(Boolean.TRUE, new String[]{"lackpageflex"});
            this.setVisibleRich();
            for (DynamicObject tpType : tpTypeList) {
                // Rows without a trip type add nothing.
                if (tpType==null){
                    continue;
                }
                // A missing or 0 regulation id means the type has no regulation, so it adds no
                // section.
                Long regulationId = typeRegulation.get(tpType.getLong("id"));
                if (regulationId == null || regulationId == 0) {
                    continue;
                }
                String content = regulationInfo.get(regulationId);
                if (HRStringUtils.isNotEmpty(content)) {
                    //显示集团说明面板
                    flexPanel.setCollapse(false);
                    this.getView().setVisible(Boolean.FALSE, new String[]{"lackpageflex"});
                    if (index != 1) {
                        builder.append("<hr style=\"border-style: dashed;\">");
                    }
                    builder.append("<b style=\"line-height:40px;font-size:14px;color:#212121\">");
                    builder.append(tpType.getLocaleString("name").getLocaleValue());
                    builder.append(":</b>");
                    //设置富文本段落
                    content = content.replace("<p>", "<p style=\"line-height:20px;font-size:12px;color:#666666\">");
                    builder.append(content);
                    index++;
                }
            }
            // The editor is made visible even when no section was written, in which case it shows
            // empty text.
            this.getView().setVisible(Boolean.TRUE, new String[]{"richtexteditorap"});
            RichTextEditor richTextEditor = this.getView().getControl("richtexteditorap");
            richTextEditor.setText(builder.toString());
        } else {
            this.getView().setVisible(Boolean.TRUE, new String[]{"lackpageflex"});
            this.setVisibleRich();
        }
    }

    /**
     * 获取出差规则中的说明key-->ruleId,value-->说明
     */
    private Map<Long, String> getRegulationInfo(Map<Long, Long> typeRegulation) {
        // Gathers every regulation id from the map values and loads id and content from
        // wtbd_attpolicy in a single query with an in filter; the result is keyed by policy id,
        // which matches the values of typeRegulation.
        List<Long> idList = Lists.newArrayListWithExpectedSize(typeRegulation.size());
        Set<Map.Entry<Long, Long>> entries = typeRegulation.entrySet();
        for (Iterator<Map.Entry<Long, Long>> iterator = entries.iterator(); iterator.hasNext(); ) {
            Map.Entry<Long, Long> next = iterator.next();
            Long value = next.getValue();
            idList.add(value);
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_attpolicy");
        DynamicObject[] query = serviceHelper.query("id,content", new QFilter[]{new QFilter("id", "in", idList)});
        return Arrays.stream(query).collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("content")));
    }

    /**
     * 是否需要展示系统描述
     */
    public static boolean systemDesc() {
        // True only when the bill system parameter systemdes equals "1", ignoring case;
        // setBusiTripSys then shows every row's trip type instead of just the last row's.
        return HRStringUtils.equalsIgnoreCase(SystemParamQueryUtil.getBillSystemParam().getSystemdes(), "1");
    }

    /**
     * 操作按钮点击
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The attachment-file existence check runs before anything else; when it fails, neither
        // the save checks nor the editentry marker is applied.
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        // 校验附件文件是否存在
        if (!WTCBaseBillCommon.verifyAttFileExist(args, this.getView())) {
            return;
        }
        switch (operateKey) {
            case "save":
            case "submit":
            case "submiteffect":
                this.beforeDoSave(args, operateKey);
                break;
            // The marker placed in the view's return data is read by beforeDeleteRow, which then
            // treats the following row delete as a request to edit that row.
            case "editentry":
                this.getView().setReturnData("editentry");
                break;
            default:
                break;
        }
    }

    /**
     * 保存校验
     */
    public void beforeDoSave(BeforeDoOperationEventArgs args, String operateKey) {
        // A bill with no rows is rejected. Without an attendance file the method returns before
        // any row check and before the applicant fields are stamped.
        DynamicObjectCollection entrys = this.getView().getModel().getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(entrys)) {
            this.getView().showTipNotification(BusiTripBillKDStringHelper.minEntry());
            args.setCancel(true);
            return;
        }
        //附件校验
        DynamicObject attfile = this.getView().getModel().getDataEntity().getDynamicObject("attfile");
        if (attfile == null) {
            return;
        }
        int index = 0;
        //必填附件
        boolean attachmeMust = false;
        //单据校验参数维护
        boolean billCheckForOp = BillCommonService.billCheckForOp();
        for (DynamicObject dy : entrys) {
            // Start and end method and date strings are checked first for each row; the first
            // error message cancels the operation.
            String paramError = BusiTripBillService.getInstance().checkParamStr(new String[]{dy.getString("startmethod"), dy.getString("endmethod"), dy.getString("startdate"), dy.getString("enddate")});
            if (!StringUtils.isEmpty(paramError)) {
                this.getView().showTipNotification(paramError);
                args.setCancel(true);
                return;
            }
            // 校验是否全为禁用出差类型
            if (billCheckForOp || BusiTripBillUtil.checkBillAllDisuse(this.getView().getModel().getDataEntity())) {
                continue;
            }
            BustripEntityCheckService billCommonCheckHelper = new BustripEntityCheckService(
                    (Long) attfile.getPkValue(), UnifyBillEnum.TP,
                    ApplyBillCheckEnum.BUSTRIPFORM, dy, this.getView().getEntityId(), getAuthAppIdForFormPlugin());
            //总的校验
            BillResponse billResponse = billCommonCheckHelper.checkBaseSet();
            //选项卡勾选的必填项
            if (!billResponse.isSuccess()) {
                index++;
                continue;
            }
            // Checks run in the order reason, vehicle, start place, end place and stop at the
            // first gap: a row needing a reason and a vehicle with neither filled reports only the
            // reason, and break leaves the loop so later rows are not examined.
            List<String> mustInput = billCommonCheckHelper.getMustInput();
            DynamicObject typeDy = dy.getDynamicObject("busitriptype");
            //事由必填
            if (mustInput != null && mustInput.contains("isreasonrequired") && HRStringUtils.isEmpty(dy.getString("tripresontex"))) {
                this.getView().showTipNotification(BusiTripBillKDStringHelper.reason(typeDy.getString("name")));
                args.setCancel(true);
                break;
            } else if (mustInput != null && mustInput.contains("isvehicle") && dy.get("traveltool") == null) {
                this.getView().showTipNotification(BusiTripBillKDStringHelper.tool(typeDy.getString("name")));
                args.setCancel(true);
                break;
            } else if (mustInput != null && mustInput.contains("isplace")) {
                //起点终点必填
                DynamicObject from = dy.getDynamicObject("from");
                DynamicObject to = dy.getDynamicObject("to");
                if (HRObjectUtils.isEmpty(from)) {
                    this.getView().showTipNotification(BusiTripBillKDStringHelper.from(typeDy.getString("name")));
                    args.setCancel(true);
                    break;
                } else if (HRObjectUtils.isEmpty(to)) {
                    this.getView().showTipNotification(BusiTripBillKDStringHelper.to(typeDy.getString("name")));
                    args.setCancel(true);
                    break;
                }
            }
            // Rows whose settings don't require attachments get enclosuremode forced to "0",
            // overriding any value returned by the detail form.
            if (mustInput != null && mustInput.contains("isneedenclosure")) {
                //随行附件必填
                if (!attachmeMust) {
                    attachmeMust = true;
                }
            } else {
                //这里强制赋值
                this.getModel().setValue("enclosuremode", "0", index);
            }
            index++;
        }
        //不启用单据校验
        if (!billCheckForOp) {
            //是否附件必录
            if (BillCommonService.billAttFileCheckStrict() && !attachmeCheck(args, attachmeMust)) {
                return;
            }
        }
        this.setSubmit(operateKey);
    }

    /**
     * 提交时需要回写申请人和申请时间
     */
    private void setSubmit(String operateKey) {
        //设置提交人和申请时间
        if (HRStringUtils.equals("submit", operateKey) || HRStringUtils.equals("submiteffect", operateKey)) {
            // Only submit and submiteffect stamp the current user id and the current time on the
            // header; save leaves both as they are.
            DynamicObject mainDataEntity = this.getModel().getDataEntity();
            mainDataEntity.set("applyperson", RequestContext.get().getCurrUserId());
            mainDataEntity.set("applydate", new Date());
        }
    }

    /**
     * 面板附件校验
     */
    private boolean attachmeCheck(BeforeDoOperationEventArgs args, boolean attachmeMust) {
        // BusiTripBillService decides from the required flag, the uploaded files and the bill
        // system parameters; only the first error is shown, and the operation is cancelled.
        AttachmentPanel attachmentpanel = this.getView().getControl("attachmentpanel");
        //附件面板
        List<Map<String, Object>> attachmentData = attachmentpanel.getAttachmentData();
        BillSystemParam billSystemParam = SystemParamQueryUtil.getBillSystemParam();
        List<String> errorList = BusiTripBillService.getInstance().attachmeCheck(attachmeMust, attachmentData, billSystemParam);
        if (errorList.isEmpty()) {
            return true;
        }
        this.getView().showTipNotification(errorList.get(0));
        args.setCancel(true);
        return false;
    }

    /**
     * 删除行事件1.都是最少保留1行
     */
    public void beforeDeleteRow(BeforeDeleteRowEventArgs eventArgs) {
        // With the editentry marker present the delete is diverted to skipToEditTrip; otherwise
        // the normal one-row minimum applies.
        String name = eventArgs.getEntryProp().getName();
        String returnData = (String) this.getView().getReturnData();
        DynamicObjectCollection entitys = this.getView().getModel().getEntryEntity("entryentity");
        if ("entryentity".equals(name)) {
            if ("editentry".equals(returnData)) {
                skipToEditTrip(eventArgs, entitys);
            } else {
                //最少保留1行，出差统计也隐藏
                if (CollectionUtils.isEmpty(entitys) || entitys.size() == 1) {
                    Label labSumstr = this.getView().getControl("sumstr");
                    labSumstr.setText("");
                    this.getView().setVisible(Boolean.FALSE, new String[]{"sumflex"});
                }
                if (!CollectionUtils.isEmpty(entitys) && entitys.size() == 1) {
                    eventArgs.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("最少需要保留1条{0}。","BusiTripBillEdit_5","wtc-wtam-formplugin",BillTypeEnum.EVECTIONBILL.getBillName()));
                }
            }
        }
    }

    /**
     * Resets and then rebuilds: loadFlexDefault hides every panel, then setSumStr and
     * setBusiTripSys reopen what the remaining rows need.
     */
    public void afterDeleteRow(AfterDeleteRowEventArgs env) {
        // 删除后暂隐藏部分选项
        this.loadFlexDefault();
        //出差统计
        this.setSumStr();
        //当把出差信息都删除时，隐藏自定义功能区
        this.setBusiTripSys();
    }

    /**
     * 出差明细编辑界面
     */
    private void skipToEditTrip(BeforeDeleteRowEventArgs eventArgs, DynamicObjectCollection entitys) {
        // Cancelling keeps the row, and clearing the return data stops later deletes from being
        // treated as edits.
        eventArgs.setCancel(true);
        this.getView().setReturnData(null);
        // With no person chosen only a tip is shown; the row is still kept because the delete is
        // already cancelled.
        if (this.checkIsSetPerson()) {
            return;
        }
        // Only the first selected row is edited, and the row index sent on is 1-based, so grid row
        // 0 is sent as 1.
        int rowIndex = eventArgs.getRowIndexs()[0];
        DynamicObject dynamicObject = entitys.get(rowIndex);
        //打开出差明细编辑界面
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtam_busitripinfo");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // New and edited rows both return through the newentry action, so closedCallBack handles
        // them the same way.
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "newentry"));
        //编辑行数据及是否为变更单传递标识
        Map<String, Object> map = new HashMap<>(10);
        map.put("editentry", dynamicObject);
        Boolean ischange = getModel().getDataEntity().getBoolean("ischange");
        Long parentId = getModel().getDataEntity().getLong("parent");
        map.put("tripresontex", dynamicObject.get("tripresontex"));
        map.put("strapplytime", dynamicObject.getString("strapplytime"));
        map.put("rowindex", rowIndex + 1);
        if (this.getView().getModel() != null && this.getView().getModel().getDataEntity() != null) {
            if (this.getView().getModel().getDataEntity().getDynamicObject("personid") != null) {
                Object personId = this.getView().getModel().getDataEntity().getDynamicObject("personid").getPkValue();
                formShowParameter.setCustomParam("personid", personId);
            }
            if (this.getView().getModel().getDataEntity().getDynamicObject("attfile") != null) {
                Object attfileBo = this.getView().getModel().getDataEntity().getDynamicObject("attfile").getPkValue();
                formShowParameter.setCustomParam("attfile", attfileBo);
            }
        }
        formShowParameter.setCustomParam("isfromchange", ischange);
        formShowParameter.setCustomParam("parent", parentId);
        formShowParameter.setCustomParam("editentry", map);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 响应出差明细子页面返回的数据，写入出差行
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        // Only a non-null returned row with action newentry is written back; rowIndex is that
        // row's rowindex, otherwise it stays 0.
        String actionId = closedCallBackEvent.getActionId();
        DynamicObject row = (DynamicObject) closedCallBackEvent.getReturnData();
        int rowIndex = 0;
        if (row != null && "newentry".equals(actionId)) {
            //整行写入返回结果
            TripBillStyleService.writeTripInfoToPage(row, this.getView());
            rowIndex = row.getInt("rowindex");
            //出差统计
            this.setSumStr();
            //默认显示出差系统
            this.setBusiTripSys();
            //设置附件左侧标识
            this.setAttachMustInput();
        }
        // The extension hook runs for every close callback, including dialogs closed without a row
        // and other action ids, and receives rowIndex 0 in those cases.
        TpInfoParameterParam tpInfoParameterParam = new TpInfoParameterParam(rowIndex, this.getView(), closedCallBackEvent);
        // 【二开埋点】出差信息界面 平台扩展API路由 按返回值类型为空替换
        WTCPluginProxy<TpInfoExpService> hrPluginProxy = WTCPluginProxyFactory.create(TpInfoExpService.class, "kd.sdk.wtc.wtam.business.tp.TpInfoExpService");
        // Extensions get the row index, the view and the close event through TpInfoParameterParam.
        hrPluginProxy.invokeReplace(hrPlugin -> {
            LOG.info("【二开埋点】出差信息扩展方法调用回调事件开始,调用扩展类：{}", hrPlugin.getClass().getName());
            //调用用户编写的具体实现方法
            hrPlugin.onCallBackTpInfo(tpInfoParameterParam);
        });
    }

    /**
     * Opens the attachment section when any row has enclosuremode "1"; otherwise the panels stay
     * as loadFlexDefault left them.
     */
    protected void setAttachMustInput() {
        //出差行
        DynamicObjectCollection entrys = this.getModel().getEntryEntity("entryentity");
        //获取随行附件集合
        Set<String> enclosuremodeSet = entrys.stream().map(et -> et.getString("enclosuremode")).collect(Collectors.toSet());
        if (enclosuremodeSet.contains("1")) {
            Container flexPanel = this.getView().getControl("attflex");
            flexPanel.setCollapse(false);
            this.getView().setVisible(Boolean.TRUE, new String[]{"attachmentpanel"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"attlackflex"});
        }
    }

    /**
     * 出差统计(出差时间必填)
     */
    private void setSumStr() {
        // Groups rows by trip type id and adds up triptime per type, keeping the name and unit
        // from the first row of each type. Two rows of one type with 1.5 and 2 in unit A give one
        // segment with that type's name, 3.50 and the day label.
        DynamicObjectCollection entrys = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        Map<Long, BusiTypeModel> map = new HashMap<>(entrys.size());
        Label labSumstr = this.getView().getControl("sumstr");
        if (CollectionUtils.isEmpty(entrys)) {
            labSumstr.setText("");
            this.getView().setVisible(Boolean.FALSE, new String[]{"sumflex"});
            return;
        }
        this.getView().setVisible(Boolean.TRUE, new String[]{"sumflex"});
        for (DynamicObject entry : entrys) {
            DynamicObject type = entry.getDynamicObject("busitriptype");
            BusiTypeModel busiTypeModel = map.get(type.getPkValue());
            //全程出差时长总时长
            BigDecimal tripTime = entry.getBigDecimal("triptime");
            if (busiTypeModel == null) {
                BusiTypeModel busiTypeModelNew = new BusiTypeModel();
                busiTypeModelNew.setName(type.getString("name"));
                busiTypeModelNew.setUnit(entry.getString("unit"));
                busiTypeModelNew.setTime(tripTime);
                map.put((Long) type.getPkValue(), busiTypeModelNew);
            } else {
                BigDecimal time = busiTypeModel.getTime();
                busiTypeModel.setTime(time.add(tripTime));
            }
        }
        // A prefix text is followed by one segment per type, with the localized semicolon between
        // segments but not after the last.
        StringBuilder stringBuilder = new StringBuilder(ResManager.loadKDString("已提  ","BusiTripBillEdit_1","wtc-wtam-formplugin"));

        // curIndex is atomic only because the lambda cannot change a local int; with three types
        // the separator follows the first and second segments only.
        AtomicInteger curIndex = new AtomicInteger(1);
        int count = map.size();

        map.forEach((typeKey, typeValue) -> {
            String name = typeValue.getName();
            BigDecimal time = typeValue.getTime();
            String unit = typeValue.getUnit();
            // Unit "A" shows the day label; any other unit, including null, shows the hour label.
            String unitStr = "A".equals(unit) ? ResManager.loadKDString("天","BusiTripBillEdit_2","wtc-wtam-formplugin")
                    : ResManager.loadKDString("小时","BusiTripInfoPlugin_2", "wtc-wtam-formplugin");
            // Totals are rounded half up to two places, so 2.345 shows as 2.35; HashMap order
            // means segments need not follow row order.
            stringBuilder.append(String.format(ResManager.loadKDString("%1$s %2$s%3$s","BusiTripBillEdit_3","wtc-wtam-formplugin"), name, time.setScale(2, RoundingMode.HALF_UP), unitStr));
            if (count > 1 && curIndex.get() < count) {
                stringBuilder.append(WTCSymbolMultiLanguageUtil.getSemicolonSymbol());
            }
            curIndex.getAndIncrement();
        });
        labSumstr.setText(stringBuilder.toString());
    }

    public void itemClick(ItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // Only the newentry item is handled; other toolbar items are ignored here.
        if ("newentry".equals(itemKey)) {
            //打开出差添加明细->new
            this.skipToNewTripPage();
        }
    }

    /**
     * 打开新增出差明细界面，检查行最大数量100
     */
    private void skipToNewTripPage() {
        // Refuses a new row at the row limit or when no person is chosen, then opens the detail
        // form in ADDNEW status with the change flag, parent id, attendance file and person passed
        // as custom parameters.
        DynamicObjectCollection pEntitys = this.getView().getModel().getEntryEntity("entryentity");
        int pSize = pEntitys.size();
        // A bill holds at most 100 rows, so a new row is refused once 100 are there.
        if (pSize >= 100) {
            this.getView().showTipNotification(BusiTripBillKDStringHelper.maxEntry());
            return;
        }
        // 申请人/工号为空时, 提示
        if (this.checkIsSetPerson()) {
            return;
        }
        //打开出差添加明细->new
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtam_busitripinfo");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        // ADDNEW status opens the detail form for a new row rather than an existing one.
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        Boolean ischange = getModel().getDataEntity().getBoolean("ischange");
        formShowParameter.setCustomParam("isfromchange", ischange);
        Long parentId = getModel().getDataEntity().getLong("parent");
        formShowParameter.setCustomParam("parent", parentId);
        formShowParameter.setCloseCallBack(new CloseCallBack(this, "newentry"));
        if (this.getView().getModel() != null && this.getView().getModel().getDataEntity() != null) {
            if (this.getView().getModel().getDataEntity().getDynamicObject("attfile") != null) {
                Object attfileBo = this.getView().getModel().getDataEntity().getDynamicObject("attfile").getPkValue();
                formShowParameter.setCustomParam("attfile", attfileBo);
            }
            // 传递出差人员信息
            if (this.getView().getModel().getDataEntity().getDynamicObject("personid") != null) {
                Object personId = this.getView().getModel().getDataEntity().getDynamicObject("personid").getPkValue();
                formShowParameter.setCustomParam("personid", personId);
            }
        }
        this.getView().showForm(formShowParameter);
    }

    /**
     * 检查是否选择人员
     */
    private boolean checkIsSetPerson() {
        // Shows a tip and returns true when no person is chosen; every caller stops on true.
        DynamicObject person = this.getView().getModel().getDataEntity().getDynamicObject("personid");
        if (person == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择{0}人员。","BusiTripBillEdit_4","wtc-wtam-formplugin",BillTypeEnum.EVECTIONBILL.getBillName()));
            return true;
        }
        return false;
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Without this registration itemClick would not receive advcontoolbarap clicks such as
        // newentry.
        this.addItemClickListeners("advcontoolbarap");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Nothing happens after a failed or resultless operation; a successful change hands the
        // view and this plugin to BusiTripCommonService.openChangeForDetail.
        if (operationResult == null || !operationResult.isSuccess()) {
            return;
        }
        if ("change".equals(operateKey)) {
            BusiTripCommonService service = new BusiTripCommonService();
            service.openChangeForDetail(this.getView(), this);
        }
    }

    /**
     * 从动态对象中获取实体ID
     */
    private Long getEntityId(DynamicObject row, String fieldTo) {
        // Returns the id of the object referenced by fieldTo, or null when that field is empty.
        DynamicObject toEnt = row.getDynamicObject(fieldTo);
        if (toEnt != null) {
            return toEnt.getLong("id");
        }
        return null;
    }
}
