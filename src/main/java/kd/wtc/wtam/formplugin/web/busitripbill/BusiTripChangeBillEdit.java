/*
 * Drives the edit form of a business trip change bill that is built from an existing trip bill.
 * When the form opens with the "wtam_busitripbill" custom parameter map, preOpenForm takes a
 * "change" lock on the parent bill and pageRelease frees it. afterCreateNewData copies the
 * parent's attachments under a newly generated id, then setReturnValue fills the header and entry
 * rows from that map. afterLoadData rebuilds the same map from the parent for saved bills in
 * status A, G or D, so later steps can read it. After binding, and after each successful save-type
 * operation, earlyBusiTrip embeds a list of this bill and its chain of parent bills in the "trip"
 * container.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.db.DB;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.sdk.wtc.wtam.business.tp.TpInfoExpService;
import kd.sdk.wtc.wtam.business.tp.TpInfoParameterParam;
import kd.wtc.wtam.business.busitrip.BusiTripBillService;
import kd.wtc.wtam.business.busitripmobile.BusiTripBillUtil;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.formplugin.util.WTCBillViewUtils;

/**
 * @Description 变更流程单 表单插件
 **/
public class BusiTripChangeBillEdit extends HRDataBaseEdit {

    private static final Log LOG = LogFactory.getLog(BusiTripChangeBillEdit.class);

    /**
     * Loads bills of the "wtam_busibillchange" entity by id; getIdList and setReturnValue use it
     * to fetch parent bills.
     */
    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtam_busibillchange");

    /**
     * 打开表单前
     * @param evt
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        // The cast assumes the form is always opened as a bill, so the show parameter is a
        // BillShowParameter.
        BillShowParameter billShowParameter = (BillShowParameter)evt.getFormShowParameter();
        Map<String, Object> map = billShowParameter.getCustomParam("wtam_busitripbill");
        if (map != null){
            // The parent id is read as a Long, so the map must hold a Long under "parent"; any
            // other numeric type fails the cast.
            Long parentId = (Long)map.get("parent");
            StringBuilder errMsg = new StringBuilder();
            // Locks the parent id under entity "wtam_busitripbill" and action "change". If the
            // lock is not obtained, opening is cancelled with the text requireMutex wrote into
            // errMsg. pageRelease frees the lock using the same three keys.
            boolean require = WTCBillViewUtils.requireMutex(String.valueOf(parentId), "wtam_busitripbill", "change", errMsg);
            if (!require){
                evt.setCancel(true);
                evt.setCancelMessage(errMsg.toString());
            }
        }
    }

    /**
     * 复制附件
     * @param parentId
     * @param applyType
     */
    private void copyAttachment(Long parentId, String applyType) {
        //从原流程单复制一份附件到本表单上

        //生成本单id（新增无id，但复制附件需要提前生成id）
        Long pkValue = DB.genGlobalLongId();
        // The new bill has no id before it is saved, but the copied attachments need one in
        // finterid, so an id is generated and set here first.
        getModel().getDataEntity().set("id", pkValue);

        //根据原流程单id查出的附件
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_attachment");
        // Attachments are linked to their bill through finterid, which holds the parent id as a
        // string.
        QFilter filter = new QFilter("finterid", "=", parentId.toString());
        DynamicObject[] originalAttachments = helper.loadDynamicObjectArray(new QFilter[]{filter});
        if (null == originalAttachments || originalAttachments.length == 0) {
            // When the parent has no attachments nothing is saved, but the id set above stays on
            // the bill.
            return;
        }

        //复制原流程单的附件
        DynamicObject[] attachments = new DynamicObject[originalAttachments.length];
        for (int i=0; i< originalAttachments.length; i++) {
            DynamicObject attachment = originalAttachments[i];
            // Each copy takes every field of the original, then is rebound to the current form id
            // and the new bill id. The parent's attachment rows are left untouched.
            DynamicObject newAttachment = helper.generateEmptyDynamicObject();
            HRDynamicObjectUtils.copy(attachment, newAttachment);
            newAttachment.set("fbilltype", getView().getFormShowParameter().getFormId());
            newAttachment.set("finterid", pkValue);
            attachments[i] = newAttachment;
        }
        //附件入库
        helper.save(attachments);
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        // Creating new data copies the parent's attachments, fills fields via setReturnValue, and
        // then shows attendance-file change info.
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> map = formShowParameter.getCustomParam("wtam_busitripbill");
        if (map != null) {
            // attfilebasef7 is set here and again in setReturnValue.
            getModel().setValue("attfilebasef7", map.get("attfilebasef7"));
            Long parentId = (Long)map.get("parent");
            // 申请方式
            String applyType = (String) map.get("applytyperadio");
            copyAttachment(parentId, applyType);
        }

        // Does nothing when the form was opened without the parent map.
        setReturnValue();

        BillCommonService billCommonService = new BillCommonService();
        // Uses the authorising app id, the entity id and the field key "attfilebasef7", which
        // BillCommonService uses to show and update the attendance-file change info on the model.
        UnifyBillApplyAttr unifyBillApplyAttr = new UnifyBillApplyAttr(
                billCommonService.getAuthAppIdForFormPlugin(getView()), getView().getEntityId(), "attfilebasef7");
        billCommonService.showAttFileChangeInfoAndUpdate(getView(), getView().getModel(), unifyBillApplyAttr);
    }

    @Override
    public void afterLoadData(EventObject evt){
        super.afterLoadData(evt);
        DynamicObject dataEntity = getModel().getDataEntity();
        // The parent map is rebuilt only for these three statuses. For any other status the show
        // parameter keeps whatever custom parameter it already had.
        if    ("A".equals(dataEntity.getString("billstatus")) ||
                "G".equals(dataEntity.getString("billstatus")) ||
                "D".equals(dataEntity.getString("billstatus"))
        ) {
            DynamicObject parentDy = BusiTripBillService.getInstance().queryOne(dataEntity.getLong("parent"));
            Map<String, Object> returnMap = BusiTripBillService.getInstance().genOriginDataMap(parentDy);
            // The map is stored under the same key that setReturnValue, earlyBusiTrip and
            // pageRelease read. cacheFormShowParameter keeps it for later requests.
            this.getView().getFormShowParameter().setCustomParam("wtam_busitripbill", returnMap);
            this.getView().cacheFormShowParameter();
        }

        // Maps isnottrip true to "1" and false to "0", matching the radio values handled in
        // propertyChanged.
        getModel().setValue("treatmethodgroup", dataEntity.getBoolean("isnottrip") ? "1" : "0");
        // Setting the radio value above would mark the model dirty, so the flag is reset and
        // merely loading the bill does not count as an edit.
        getModel().setDataChanged(false);
    }

    /**
     * 页面加载，展示早期的出差信息变更
     *
     * @param eventObject 事件对象
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        // Refreshes the embedded history list each time data is bound to the view.
        earlyBusiTrip();
    }

    /**
     * 操作执行后 刷新一下早期出差信息
     *
     * @param evt 事件对象
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        OperationResult opResult = evt.getOperationResult();
        String opKey = evt.getOperateKey();
        // The list is refreshed only after a successful save, submit, unsubmit, submiteffect or
        // discard. Failed operations and other keys leave it unchanged.
        if (opResult != null && opResult.isSuccess() && StringUtils.equalsAny(opKey, "save", "submit", "unsubmit",
                "submiteffect", "discard")){
            earlyBusiTrip();
        }
    }

    /**
     * 字段变化监听
     *
     * @param evt 字段对象
     */
    @Override
    public void propertyChanged(PropertyChangedArgs evt) {
        // 判断是不是值有更新做了变化
        if (evt.getChangeSet() == null || evt.getChangeSet().length <= 0) {
            // Ignores events that carry no actual change.
            return;
        }
        String name = evt.getProperty().getName();

        if (HRStringUtils.equals(name,"treatmethodgroup")){
            // 0 出差, 1 不出差
            boolean isNoTrip = HRObjectUtils.equals("1", evt.getChangeSet()[0].getNewValue());
            // beginInit and endInit suspend model change notifications while the rows are rebuilt.
            // updateView then repaints the entry grid.
            getModel().beginInit();
            // 更新主表不出差标志
            getModel().setValue("isnottrip", isNoTrip);
            // 删除出差信息分录行
            getModel().deleteEntryData("entryentity");
            // 重新创建
            setReturnValue();
            // 不出差的话，出差分录行的出差时长改为0
            if (isNoTrip){
                // setReturnValue copied the original durations, so each rebuilt row is overwritten
                // afterwards; for example, a row with triptime 2.5 becomes 0.
                DynamicObjectCollection entryEntity = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                entryEntity.forEach(e -> e.set("triptime", BigDecimal.ZERO));
            }
            getModel().endInit();
            getView().updateView("entryentity");
        }
    }

    /**
     * 打开列表界面，展示早期的出差信息变更
     */
    private void earlyBusiTrip() {
        // In ADDNEW status with the map present, the parent id comes from the map. Otherwise it
        // comes from the model's parent field, because a saved bill may have no map.
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        Map<String, Object> map = formShowParameter.getCustomParam("wtam_busitripbill");
        long parrntId;
        if ((OperationStatus.ADDNEW == status) && (map != null)) {
            parrntId = (Long)map.get("parent");
        } else {
            parrntId = getView().getModel().getDataEntity().getLong("parent");
        }
        ListShowParameter lsp = new ListShowParameter();
        ListFilterParameter fParameter = new ListFilterParameter();

        List<Long> list = new ArrayList<>();
        // The list starts with this bill's own primary key. For a new bill this is the id set in
        // copyAttachment.
        list.add((Long) getModel().getDataEntity().getPkValue());
        // Appends the parent and, recursively, every ancestor that is itself a change bill.
        getIdList(list,parrntId);

        QFilter filter = new QFilter("id", "in", list);
        fParameter.setFilter(filter);
        lsp.setListFilterParameter(fParameter);

        lsp.getOpenStyle().setShowType(ShowType.InContainer);
        lsp.setBillFormId(formShowParameter.getFormId());
        // The bill number is passed so BusiTripChangeList can recognise a click on this bill's own
        // row.
        lsp.setCustomParam("billno",getModel().getDataEntity().getString("billno"));
        lsp.setCustomParam("wtcbill_hasright", formShowParameter.getCustomParam("wtcbill_hasright"));

        lsp.setHasRight(true);
        // The list is shown borderless inside this form's "trip" container. The close callback
        // returns to this plugin with no action id.
        lsp.setFormId("wtbs_rimlesslist");
        lsp.getOpenStyle().setTargetKey("trip");
        lsp.setCloseCallBack(new CloseCallBack(this, null));
        getView().showForm(lsp);
    }

    /**
     * 递归查询出所有的id
     *
     * @param list     收集id的集合
     * @param parentId 父单据id
     */
    private void getIdList(List<Long> list, Long parentId) {
        // Loads the parent, adds its id, and recurses while ischange is true. Example: if this
        // bill's parent is C1 (ischange true) and C1's parent is T (ischange false), the list
        // becomes [self, C1, T].
        DynamicObject parentDynamicObject = serviceHelper
                .loadDynamicObject(new QFilter("id", "=", parentId));
        boolean isChange = parentDynamicObject.getBoolean("ischange");
        list.add(parentId);
        if (isChange) {
            Long id = parentDynamicObject.getLong("parent");
            getIdList(list, id);
        }
    }

    /**
     * Fills the header fields and appends one entry row per element of the map's "entryentity"
     * JSON array. It does nothing without the map.
     */
    private void setReturnValue() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        Map<String, Object> map = formShowParameter.getCustomParam("wtam_busitripbill");
        if (map != null) {
            //获取父界面的信息
            long parentId = 0;
            DynamicObject parentDy;
            try {
                // The id is parsed through String.valueOf, so any value whose text is a number
                // works. On failure only a warning is logged and parentDy stays null, which skips
                // the supplementary copy below; the other fields are still set.
                parentId = Long.parseLong(String.valueOf(map.get("parent")));
                parentDy = serviceHelper.loadDynamicObject(new QFilter("id", "=", parentId));
            } catch (Exception e) {
                LOG.warn("BusiTripChangeBillEdit.setReturnValue.getParentPkIdError:{}", e.getMessage());
                parentDy = null;
            }
            getModel().setValue("personid", map.get("personid"));
            getModel().setValue("attfile", map.get("attfile"));
            getModel().setValue("attfilebasef7", map.get("attfilebasef7"));
            getModel().setValue("parent", map.get("parent"));
            // 是否是本人申请
            boolean selfApply = BillApplyTypeEnum.SELF.getCode().equals(getModel().getValue("applytyperadio"));
            if (selfApply) {
                getModel().setValue("billstyle", map.get("billstyle"));
            }
            getModel().setValue("org", map.get("org"));
            JSONArray entrys = (JSONArray)map.get("entryentity");
            for (int i=0;i < entrys.size();i++){
                JSONObject jsonObject = entrys.getJSONObject(i);
                // Row index i assumes the entry grid is empty before the loop, as it is after
                // deleteEntryData in propertyChanged.
                getModel().createNewEntryRow("entryentity");
                // busitriptype must be present in every row; only its id is used.
                getModel().setValue("busitriptype", jsonObject.getJSONObject("busitriptype").getLong("id"),i);

                // 出差起点或者到达地点可能为空
                JSONObject to = jsonObject.getJSONObject("to");
                JSONObject from = jsonObject.getJSONObject("from");
                getModel().setValue("to", to != null ? to.getLong("id"):null,i);
                getModel().setValue("from", from != null ? from.getLong("id") : null,i);
                getModel().setValue("startdate", jsonObject.getDate("startdate"),i);
                getModel().setValue("enddate", jsonObject.getDate("enddate"), i);
                getModel().setValue("owndate", jsonObject.getDate("owndate"), i);
                getModel().setValue("startdatestr", jsonObject.getString("startdatestr"),i);
                getModel().setValue("enddatestr", jsonObject.getString("enddatestr"), i);
                getModel().setValue("startmethod", jsonObject.getString("startmethod"), i);
                getModel().setValue("endmethod", jsonObject.getString("endmethod"), i);
                getModel().setValue("enclosuremode", jsonObject.getString("enclosuremode"), i);
                getModel().setValue("triptime", jsonObject.getBigDecimal("triptime"),i);
                getModel().setValue("efftctime", jsonObject.getBigDecimal("efftctime"), i);

                getModel().setValue("unit", jsonObject.getString("unit"), i);
                // Records the id of the original row this entry was copied from.
                getModel().setValue("entryparentid", jsonObject.getLong("id"), i);

                // 交通工具按主数据的masterid赋值
                JSONObject tool = jsonObject.getJSONObject("traveltool");
                // 为空时取0，避免取masterid时空指针
                long toolId = tool != null ? tool.getLong("masterid") : 0;
                // The travel tool is stored by its master id, and 0 is stored when the source row
                // has none.
                getModel().setValue("traveltool", toolId, i);
                // 出差事由 生成多语
                OrmLocaleValue ormLocaleValue = (OrmLocaleValue) getModel().getValue("tripresontex", i);
                JSONObject reasonJson = jsonObject.getJSONObject("tripresontex");
                BusiTripBillUtil.setLangValue(reasonJson, ormLocaleValue);
                // 原单申请开始时间 生成多语
                OrmLocaleValue strApplyTimeValue = (OrmLocaleValue) getModel().getValue("strapplytime", i);
                JSONObject strApplyTimeJson = jsonObject.getJSONObject("strapplytime");
                BusiTripBillUtil.setLangValue(strApplyTimeJson, strApplyTimeValue);


                //从原流程单对应分录补充赋值
                if (parentDy != null && parentDy.containsProperty("entryentity")
                        && WTCCollections.isNotEmpty(parentDy.getDynamicObjectCollection("entryentity"))
                        && parentDy.getDynamicObjectCollection("entryentity").size() > i) {
                    // Rows are paired by position, so row i of the parent feeds row i here. This
                    // happens only when both collections have an index i.
                    DynamicObjectCollection entryEntity = parentDy.getDynamicObjectCollection("entryentity");
                    DynamicObjectCollection targetEntry = getModel().getEntryEntity("entryentity");
                    if (WTCCollections.isNotEmpty(targetEntry) && targetEntry.size() > i) {
                        BillCommonService.writeInfo2Model(entryEntity.get(i), targetEntry.get(i));
                    }
                }

                // 同步出差的扩展字段到变更单上
                TpInfoParameterParam tpInfoParameterParam = new TpInfoParameterParam(getView(), jsonObject, i);
                // invokeReplace hands the TpInfoExpService extension to the lambda. The lambda
                // logs the extension's class name and calls setChangeTpInfoValue with the view,
                // the row's JSON and the row index.
                WTCPluginProxy<TpInfoExpService> hrPluginProxy =
                        WTCPluginProxyFactory.create(TpInfoExpService.class, "kd.sdk.wtc.wtam.business.tp.TpInfoExpService");
                // 调用插件
                hrPluginProxy.invokeReplace(hrPlugin -> {
                    LOG.info("\u3010\u4e8c\u5f00\u57cb\u70b9\u3011\u51fa\u5dee\u4fe1\u606f\u6269\u5c55\u65b9\u6cd5\u8c03\u7528\u53d8\u66f4\u5355\u8d4b\u503c\u4e8b\u4ef6\u5f00\u59cb,\u8c03\u7528\u6269\u5c55\u7c7b\uff1a{}",hrPlugin.getClass().getName());

                    hrPlugin.setChangeTpInfoValue(tpInfoParameterParam);
                });
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        // Clears the business-changed state of isnottrip, so the value written from
        // treatmethodgroup is not counted as a business change on close.
        super.beforeClosed(evt);
        // 清除不出差标记的变更状态
        DynamicObject dataEntity = getModel().getDataEntity();
        // Nothing to reset when there is no data entity.
        if(dataEntity == null) return;
        IDataEntityProperty fieldIsNotTrip = dataEntity.getDataEntityType().getProperties().get("isnottrip");
        dataEntity.getDataEntityState().setBizChanged(fieldIsNotTrip.getOrdinal(),false);
    }

    /**
     * 页面关闭释放资源
     *
     * @param evt
     */
    @Override
    public void pageRelease(EventObject evt) {
        super.pageRelease(evt);
        Map<String, Object> map = getView().getFormShowParameter().getCustomParam("wtam_busitripbill");
        if (map != null) {
            // Frees the lock taken in preOpenForm, using the same parent id string, entity and
            // "change" action.
            DataMutex dataMutex = DataMutex.create();
            final Long parentId = (Long)map.get("parent");
            dataMutex.release(parentId.toString(), "wtam_busitripbill", "change");
        }
    }

}
