/*
 * Lists a business-trip bill and the bills in its change chain as cards on a mobile page, newest
 * first. beforeBindData reads the "pkId" custom parameter and loads that bill. getBillHistory then
 * collects the bill and, through getLinkDy, each ancestor reached by following "parent" links
 * among the bills that share its originalid. setCardEntry writes one card row per bill in that
 * order, and preOpenForm sets the page caption.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtam.business.busitripmobile.BusiTripBillUtil;
import kd.wtc.wtam.business.busitripmobile.MobBusiChangeHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;

/**
 * 手机端出差申请变更历史页面插件
 *
 */
public class BusiTripHistoryPlugin extends AbstractMobFormPlugin {

    private static final Log logger = LogFactory.getLog(BusiTripHistoryPlugin.class);

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // The id can arrive as a String or a Long, so both forms are accepted; any other non-null
        // type fails the cast.
        Object pkIdObj = this.getView().getFormShowParameter().getCustomParam("pkId");
        Long pkId;
        if (pkIdObj instanceof String) {
            pkId =Long.valueOf(String.valueOf(pkIdObj));
        } else {
            pkId = (Long) pkIdObj;
        }
        logger.info("BusiTripHistoryPlugin.beforeBindData.pkId:{}", pkId);
        DynamicObject busiTripBill = MobBusiChangeHelper.getInstance().loadSingle(pkId);
        // The list holds the current bill plus its linked ancestors, sorted by createtime with the
        // newest first.
        List<DynamicObject> billHistoryList = getBillHistory(busiTripBill);
        logger.info("BusiTripHistoryPlugin.beforeBindData.billHistoryList:{}", billHistoryList);
        setCardEntry(billHistoryList);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);
        MobileFormShowParameter formShowParameter = (MobileFormShowParameter) evt.getFormShowParameter();
        formShowParameter.setCaption(ResManager.loadKDString("变更历史", "BusiTripHistoryPlugin_4", "wtc-wtam-formplugin", new Object[0]));
    }

    private void setCardEntry(List<DynamicObject> billHistoryList) {
        for (int index = 0; index < billHistoryList.size(); index++) {
            // The count runs down from the newest row. With three bills, index 0 gives 2, index 1
            // gives 1 and index 2 gives 0, so the last row is labelled as the original. This
            // relies on the oldest bill sorting last.
            int changeCount = billHistoryList.size() - index - 1;
            int rowIndex = getModel().createNewEntryRow("entryentity");
            if (changeCount == 0) {
                getModel().setValue("changenum", ResManager.loadKDString("【原单】", "BusiTripHistoryPlugin_0", "wtc-wtam-formplugin", new Object[0]), rowIndex);
                CardEntry cardEntry = this.getView().getControl("entryentity");
                // The original bill has no treatment method, so that block is hidden on its card
                // only.
                cardEntry.setChildVisible(false, rowIndex, "trestmethodflex");
            }else {
                getModel().setValue("changenum", ResManager.loadKDString("“第%s次变更”", "BusiTripHistoryPlugin_1", "wtc-wtam-formplugin",  new Object[]{changeCount}), rowIndex);
                // On change rows, isnottrip true picks the void label and false picks the
                // adjustment label.
                boolean treatMethod = billHistoryList.get(index).getBoolean("isnottrip");
                if (!treatMethod){
                    getModel().setValue("trestmethod", ResManager.loadKDString("单据调整", "BusiTripHistoryPlugin_2",
                            "wtc-wtam-formplugin", new Object[0]),rowIndex);
                }else {
                    getModel().setValue("trestmethod", ResManager.loadKDString("单据作废", "BusiTripHistoryPlugin_3", "wtc-wtam-formplugin",
                            new Object[0]),rowIndex);
                }
            }
            String applyType = billHistoryList.get(index).getString("applytyperadio");
            // Only the OTHER apply type adds the "for someone else" fragment; every other type
            // leaves that slot empty.
            String applyTypeOther = BillApplyTypeEnum.OTHER.getCode().equals(applyType)?ResManager.loadKDString("为他人申请", "BusiTripHistoryPlugin_8", "wtc-wtam-formplugin", new Object[0]):"";
            // The placeholders are {0} person name, {1} the for-other fragment, {2} bill type name
            // and {3} the change fragment. Empty fragments simply drop out of the title.
            String titleStr = ResManager.loadKDString("{0}的{1}{2}{3}单", "BusiTripHistoryPlugin_5", "wtc-wtam-formplugin", new Object[0]);
            boolean isChange = billHistoryList.get(index).getBoolean("ischange");
            String oriOrChangeStr = isChange? ResManager.loadKDString("变更", "BusiTripHistoryPlugin_6", "wtc-wtam-formplugin", new Object[0]):"";
            titleStr = MessageFormat.format(titleStr, billHistoryList.get(index).getString("personid.name"),
                    applyTypeOther, BillTypeEnum.EVECTIONBILL.getBillName(), oriOrChangeStr);
            getModel().setValue("changetitle",titleStr,rowIndex);
            String sdate = WTCInteDateUtil.formatDateBySysTzAndUserFmt(billHistoryList.get(index).getDate("sdate"));
            getModel().setValue("starttime", sdate, rowIndex);
            String edate = WTCInteDateUtil.formatDateBySysTzAndUserFmt(billHistoryList.get(index).getDate("edate"));
            getModel().setValue("endtime", edate, rowIndex);

            // Each trip time line goes on its own line, joined with "\n"; a null or empty list
            // leaves the field empty.
            List<String> tripTotalTimeList = BusiTripBillUtil.getTripTotalTime(billHistoryList.get(index));
            String tripTotalTime = "";
            if(WTCCollections.isNotEmpty(tripTotalTimeList)) {
                tripTotalTime = tripTotalTimeList.stream().collect(Collectors.joining("\n"));
            }
            getModel().setValue("busitriptime", tripTotalTime, rowIndex);
            String applydate = WTCInteDateUtil.formatBySysTzAndUserFmt(billHistoryList.get(index).getDate("applydate"));
            getModel().setValue("submitdate",applydate,rowIndex);
        }
    }

    private List<DynamicObject> getBillHistory(DynamicObject busiTripBill) {
        //获取原始单据及变更历史单据
        QFilter filter = new QFilter("originalid", "=", busiTripBill.getLong("originalid"));
        DynamicObject[] busiTripBills = MobBusiChangeHelper.getInstance().loadDynamicObjectArray(filter.toArray());
        List<DynamicObject> busiTripBillAllHistoryList = Lists.newArrayList(busiTripBills);
        List<DynamicObject> afterFilter = new ArrayList<>(10);
        // The current bill goes in first, so it is always part of the result even when no parent
        // matches.
        afterFilter.add(busiTripBill);
        //获取链接到当前单据的所有变更单据
        getLinkDy(busiTripBill, busiTripBillAllHistoryList,afterFilter);
        //根据createtime排序 从大到小
        afterFilter.sort(new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                Date date1 = o1.getDate("createtime");
                Date date2 = o2.getDate("createtime");
                // A bill with no createtime is given the minimum date, so it sorts to the end
                // instead of throwing.
                date1 = date1 == null ? WTCDateUtils.getMinEndDate() : date1;
                date2 = date2 == null ? WTCDateUtils.getMinEndDate() : date2;
                // Comparing date2 to date1 reverses the natural order, which gives newest first.
                return date2.compareTo(date1);
            }
        });
        return afterFilter;
    }

    /**
     * Finds rootDy's parent in allDy, appends it to matchDy, and recurses from that parent while
     * it is still a change bill. The walk stops at the first non-change bill or once more than 50
     * bills are matched. The size guard also bounds the recursion if parent links form a loop.
     */
    private void getLinkDy(DynamicObject rootDy, List<DynamicObject> allDy, List<DynamicObject> matchDy){
        // 已匹配超过50条时停止查找
        if (matchDy.size() > 50) {
            return;
        }
        // The parent is read as a base-data reference, and its id is compared with each
        // candidate's own id.
        long parentId = WTCDynamicObjectUtils.getBaseDataId(rootDy, "parent");
        for (DynamicObject dynamicObject : allDy) {
            long id = dynamicObject.getLong("id");
            if (id == parentId) {
                matchDy.add(dynamicObject);
                boolean isChange = dynamicObject.getBoolean("ischange"); // 如果是原始单据则不继续链接查找
                if (isChange) {
                    getLinkDy(dynamicObject, allDy,matchDy);
                }
            }
        }
    }
}
