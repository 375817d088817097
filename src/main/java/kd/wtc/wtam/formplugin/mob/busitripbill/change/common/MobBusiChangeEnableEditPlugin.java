/*
 * Locks fields of each trip change entry row on the mobile form, based on the change set matched
 * for the original trip entry that row changes. It also blocks taps on the matching containers.
 * After data binding, setEntryEnable loads the original trip bill, runs a check per row, and
 * either locks selected fields or the whole row. For a partly locked row it records the blocked
 * container keys in the map field and in the page cache under customMap. beforeClick reads those
 * keys for the focused row to decide whether to cancel a tap.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill.change.common;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;

/**
 * @Description 出差变更单-移动端根据单据的变更情况-控制分录里面的内容的控制
 */
public class MobBusiChangeEnableEditPlugin extends AbstractMobFormPlugin {

    // 这里缓存的是  key:行号  value :锁定的字段
    private Map<String, List<String>> map = new HashMap(4);
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Only these four containers send their taps through beforeClick, so a container not
        // listed here is never checked against the locked keys.
        addClickListeners("startdateflex","enddateflex","flexbusitriptype","flextraveltool");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setEntryEnable();
    }

    /**
     * 关联单据内容判断是否锁定
     * 是否锁定状态 -> 变更项目内容 -> 根据关联原始单   来锁定分录、或者不锁定分录
     */
    private void setEntryEnable() {
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        Long attFileBo = this.getModel().getDataEntity().getLong("attfile.id");
        int rowIndex=0;
        // Rows are addressed by position: rowIndex counts through entryentity in model order and
        // is used as the row number in the entryentity1 card entry, so both must list rows in the
        // same order.
        final CardEntry cardEntry = this.getView().getControl("entryentity1");
        // 拿到原单id 根据原单id 拿到对应的变更项目内容，以确定锁定分录还是半锁定，还是不锁定
        Set<Long> parentEntryIds = entryEntity.stream()
                .map(e -> e.getLong("entryparentid"))
                .collect(Collectors.toSet());
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_busitripbill");
        // Only one trip bill is loaded, found through any of the parent entry ids. When none is
        // found, no row is locked and no keys are cached, so beforeClick cancels every tap.
        DynamicObject dynamicObject = helper.loadDynamicObject(new QFilter("entryentity.id", "in", parentEntryIds));
        // 获取出差原单的分录的类型
        if (Objects.nonNull(dynamicObject)) {
            DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection("entryentity");
            Map<Long, DynamicObject> originalEntryById = dynamicObjectCollection.stream()
                    .collect(Collectors.toMap(e -> e.getLong("id"), e -> e));
            String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(this.getView());
            for (DynamicObject entryRow : entryEntity) {
                long entryParentId = entryRow.getLong("entryparentid");
                // 改单单据实体、id、  拿到对应的出差单原单数据
                BustripEntityCheckService billCommonCheckHelper = new BustripEntityCheckService(attFileBo, UnifyBillEnum.TP, ApplyBillCheckEnum.BUSTRIP,
                        originalEntryById.get(entryParentId),this.getView().getEntityId(),appId);
                DynamicObject matchChangeSet = billCommonCheckHelper.getMatchChangeSet();
                boolean isMatch = Objects.nonNull(matchChangeSet);
                // 给当前行号分录进行对应的控制处理
                if (isMatch) {
                    lockEntryByChangeSet(cardEntry, rowIndex, matchChangeSet);
                } else {
                    // 当前分录行 锁定
                    lockEntryRow(cardEntry, rowIndex);
                }
                rowIndex++;
            }

        }

    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        // The map field is filled only in the instance that ran afterBindData, so it is reloaded
        // from the page cache where lockEntryByChangeSet stored it.
        String customMap = getPageCache().get("customMap");
        if(HRStringUtils.isNotEmpty(customMap)){
             map = (Map<String, List<String>>)SerializationUtils.fromJsonString(customMap, Map.class);
        }
        Container source = (Container) evt.getSource();
        // 获取点击按钮的key
        String key = source.getKey();
        CardEntry entryGrid = this.getControl("entryentity1");
        int focusRow = entryGrid.getEntryState().getFocusRow();
        List<String> list = map.get(String.valueOf(focusRow));
        // A row locked by a change set always holds at least the non marker, so a missing list
        // means the row was fully locked or never handled, and every tap is cancelled. Example:
        // with istypechange false and isvehicle true, the row holds [non, flexbusitriptype]. A tap
        // on flexbusitriptype is then cancelled, while flextraveltool, startdateflex and
        // enddateflex go through.
        if (!CollectionUtils.isEmpty(list)) {
            evt.setCancel(list.contains(key));
        }else{
            evt.setCancel(true);
        }
    }

    /**
     * 根据变更项目内容-锁定出差类型、交通工具、地点
     *
     * @param cardEntry        分录视图
     * @param rowIndex         行号
     * @param matchChangeSet   变更项目
     */
    private void lockEntryByChangeSet(CardEntry cardEntry, int rowIndex, DynamicObject matchChangeSet) {
        boolean istypechange = matchChangeSet.getBoolean("istypechange");
        boolean isvehicle = matchChangeSet.getBoolean("isvehicle");
        boolean isdestination = matchChangeSet.getBoolean("isdestination");
        List<String> cannotEditItem = new ArrayList<>(4);
        // The non marker keeps the list non-empty even when every item may change, which lets
        // beforeClick tell a partly locked row from one with no entry.
        cannotEditItem.add("non");
        // 是否可以编辑出差类型
        if (!istypechange) {
            cardEntry.setChildEnable(false, rowIndex, "busitriptype", "flexbusitriptype");
            cannotEditItem.add("flexbusitriptype");
        }
        // 是否可以编辑交通工具
        if (!isvehicle) {
            cardEntry.setChildEnable(false, rowIndex, "traveltool");
            cannotEditItem.add("flextraveltool");
        }
        // 是否可以编辑目的地
        if (!isdestination) {
            // The destination fields have no container registered for clicks, so disabling them is
            // enough and no key is recorded.
            cardEntry.setChildEnable(false, rowIndex, "from","to");
        }
        map.put(String.valueOf(rowIndex),cannotEditItem);
        // The cache is rewritten after every row, so it holds the keys of all rows handled so far.
        getPageCache().put("customMap", SerializationUtils.toJsonString(map));
    }

    /**
     * 锁定当前分录行
     * @param cardEntry   分录视图
     * @param rowIndex     行号
     */
    private void lockEntryRow(CardEntry cardEntry, int rowIndex) {
        // Disables the row's editable children, including the date containers. No keys are cached
        // for this row, which is what makes beforeClick cancel its taps.
        cardEntry.setChildEnable(false, rowIndex,"busitriptype","flexbusitriptype","startdate","startdatestr"
                ,"startdateflex","enddate","enddatestr","enddateflex","from","to","traveltool",
                "flextraveltool","tripresontex");
    }
}
