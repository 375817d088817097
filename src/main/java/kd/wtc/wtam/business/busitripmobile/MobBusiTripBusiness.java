package kd.wtc.wtam.business.busitripmobile;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mutex.DataMutex;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtam.business.busitrip.BusiTripBillService;
import kd.wtc.wtam.common.constants.busitripbill.BusiTripConstants;
import kd.wtc.wtam.common.constants.busitripbill.BusiTripMConstants;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.web.applybill.service.BustripEntityCheckService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * The work of the mobile trip bill pages: the trip cards (headers, the focused card, picked type, dates and
 * tool, deleting a card), the applicant (picked, cleared), and the checks before save and submit.
 */
public final class MobBusiTripBusiness implements BusiTripConstants, BusiTripMConstants {
    private static final Log LOG = LogFactory.getLog(MobBusiTripBusiness.class);
    private static final MobBusiTripBusiness INSTANCE = new MobBusiTripBusiness();

    private MobBusiTripBusiness() {
    }

    public static MobBusiTripBusiness getInstance() {
        return INSTANCE;
    }

    /** The card entry of the page: the trip bills show "entryentity", the change pages "entryentity1". */
    private static CardEntry card(IFormView view) {
        String entityId = view.getEntityId();
        // Only the two trip bill entities use ENTRY. Every other entity id gets entryentity1.
        return view.getControl(BILL_OTHER.equals(entityId) || BILL_SELF.equals(entityId) ? ENTRY : "entryentity1");
    }

    private static int focusRow(IFormView view) {
        CardEntry card = card(view);
        // Without the card control the focus is row 0.
        return card == null ? 0 : card.getEntryState().getFocusRow();
    }

    /** Releases the data lock the current user holds on the bill, so that the edit page can take it. */
    public void releaseMutexIfIsCurrentUser(Long pkId, String entityId) {
        if (pkId == null) {
            return;
        }
        DataMutex mutex = DataMutex.create();
        // The lock is looked up by the bill id in the "default" group of the given entity.
        Map<String, Object> lock = mutex.getLockInfo(String.valueOf(pkId), "default", entityId);
        // Only a lock held by the current user is released; locks held by others stay. User ids
        // are compared as text.
        if (lock != null && String.valueOf(RequestContext.get().getCurrUserId()).equals(String.valueOf(lock.get("userid")))) {
            LOG.info("MobBusiTripBusiness.releaseMutexIfIsCurrentUser pkId={}, op={}", pkId, lock.get("opkey"));
            // The release uses the op key the lock was taken with.
            mutex.release(String.valueOf(pkId), entityId, String.valueOf(lock.get("opkey")));
        }
    }

    /** Numbers the cards ("行程N" reads the row's seqtext) and shows the delete button when more than one card is left. */
    public void showEntryCardHeader(IFormView view) {
        IDataModel model = view.getModel();
        int rows = model.getEntryRowCount(ENTRY);
        CardEntry card = card(view);
        // The writes are made in init mode so that setting the headers fires no change handlers.
        model.beginInit();
        for (int i = 0; i < rows; i++) {
            // Headers are 1-based: row 0 shows 1.
            model.setValue(CARD_HEADER, i + 1, i);
            if (card != null) {
                // With one card left its delete button is hidden. deleteEntry refuses that case as
                // well.
                card.setChildVisible(rows > 1, i, CARD_DELETE);
            }
        }
        model.endInit();
    }

    /**
     * Refuses the operation with a tip when a row leaves empty a field its trip type requires (reason, tool,
     * from, to).
     */
    public void customMustInputVal(BeforeDoOperationEventArgs args, IDataModel model, IFormView view) {
        DynamicObject attFile = model.getDataEntity().getDynamicObject("attfile");
        // Without an attendance file no row is checked and the operation goes on.
        if (attFile == null) {
            return;
        }
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(view);
        for (DynamicObject row : model.getEntryEntity(ENTRY)) {
            DynamicObject type = row.getDynamicObject("busitriptype");
            // Rows without a trip type are skipped, because the required fields come from the
            // type.
            if (type == null) {
                continue;
            }
            BustripEntityCheckService check = new BustripEntityCheckService(attFile.getLong("id"), UnifyBillEnum.TP,
                    ApplyBillCheckEnum.BUSTRIP, row, view.getEntityId(), appId);
            BillResponse response = check.checkBaseSet();
            // A row whose base check fails, or that has no required list, is skipped here. Only a
            // missing required field cancels the operation.
            if (!response.isSuccess() || check.getMustInput() == null) {
                continue;
            }
            String tip = BusiTripBillService.getInstance().mustInputTip(row, type.getString("name"), check.getMustInput());
            if (tip != null) {
                // The check stops at the first failing row, so only one tip is shown.
                view.showTipNotification(tip);
                args.setCancel(true);
                return;
            }
        }
    }

    /** Stamps the applier and the apply date before the bill is saved or submitted. */
    public void setSubmit(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        // applyperson is the current user id, which can differ from the bill's person.
        bill.set("applyperson", RequestContext.get().getCurrUserId());
        bill.set("applydate", new Date());
    }

    /**
     * Fills in the attendance file a person picked on the person page (its version "id", its "boid" and its
     * person "attperson.id"); with needHandleOrg the bill's org follows the file.
     */
    public void setAttFileInfo(IFormView view, Map<String, Object> picked, boolean needHandleOrg) {
        if (picked == null || picked.get("boid") == null) {
            return;
        }
        IDataModel model = view.getModel();
        // boid goes to attfile and the version id to attfilebasef7. id and attperson.id must be
        // numeric too, or Long.valueOf throws.
        model.setValue("attfile", Long.valueOf(String.valueOf(picked.get("boid"))));
        model.setValue("attfilebasef7", Long.valueOf(String.valueOf(picked.get("id"))));
        model.setValue("personid", Long.valueOf(String.valueOf(picked.get("attperson.id"))));
        // org is read after the version is set, so it follows the newly picked version.
        DynamicObject attFile = model.getDataEntity().getDynamicObject("attfilebasef7");
        if (needHandleOrg && attFile != null) {
            model.setValue("org", attFile.get("org"));
        }
    }

    /**
     * Sets the attendance file version a person picked for the change bill (its version "id", and its "boid" when
     * the page answers it); an answer without a version changes nothing.
     */
    public void setChangEver(IFormView view, Map<String, String> picked) {
        if (picked == null || HRStringUtils.isEmpty(picked.get("id"))) {
            return;
        }
        view.getModel().setValue("attfilebasef7", Long.valueOf(picked.get("id")));
        // Without a boid only the version changes, and attfile keeps its value.
        if (HRStringUtils.isNotEmpty(picked.get("boid"))) {
            view.getModel().setValue("attfile", Long.valueOf(picked.get("boid")));
        }
    }

    /** Clears the applicant: attendance file, its version and the person; with needHandleOrg the org too. */
    public void cleanAttFileInfo(IDataModel model, boolean needHandleOrg) {
        model.setValue("attfile", null);
        model.setValue("attfilebasef7", null);
        model.setValue("personid", null);
        if (needHandleOrg) {
            model.setValue("org", null);
        }
    }

    /**
     * The trip types a person can pick: the ones in use, each with its id, name and description; on a change bill
     * only those the change setting of the tapped row's original row allows.
     */
    public List<Map<String, String>> queryBusTripType(IFormView view, String entityId) {
        // Only types whose enable is not "0" are listed, ordered by number.
        List<Map<String, String>> types = options(rowTarget(view, "busitriptype"), true);
        if (CHANGE_SELF.equals(entityId) || CHANGE_OTHER.equals(entityId)) {
            // The allowed ids come from the original row (entryparentid) of the tapped card, under
            // the file and app of this page.
            Set<Long> allowed = new BustripEntityCheckService(entityId).getChangeEnumTypeIds(
                    view.getModel().getDataEntity().getLong("attfile.id"), getEntryClickRowData(view).getLong("entryparentid"),
                    ApplyBillCheckEnum.BUSTRIP, BillCommonService.getInstance().getAuthAppIdForFormPlugin(view));
            // Option ids are strings and are compared to the allowed set as Long.
            types.removeIf(type -> !allowed.contains(Long.valueOf(type.get("id"))));
        }
        return types;
    }

    /** The travel tools a person can pick: the ones in use. */
    public List<Map<String, String>> queryTravelTool(IFormView view) {
        return options(rowTarget(view, "traveltool"), false);
    }

    private static String rowTarget(IFormView view, String field) {
        EntryProp entry = (EntryProp) view.getModel().getDataEntityType().getProperty(ENTRY);
        // The entity to query is the base-data target of the row field, read from the metadata.
        return ((BasedataProp) entry.getDynamicCollectionItemPropertyType().getProperty(field)).getBaseEntityId();
    }

    private static List<Map<String, String>> options(String entity, boolean withHelp) {
        DynamicObject[] rows = new HRBaseServiceHelper(entity).query("id,name,description",
                new QFilter[]{new QFilter("enable", "!=", "0")}, "number");
        List<Map<String, String>> options = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            Map<String, String> option = new HashMap<>(4);
            option.put("id", row.getString("id"));
            option.put("name", row.getString("name"));
            if (withHelp) {
                option.put("desc", row.getString("description"));
            }
            options.add(option);
        }
        return options;
    }

    /** The row of the card a person tapped. */
    public DynamicObject getEntryClickRowData(IFormView view) {
        // The tapped row is the card's focus row, or row 0 without a card.
        return view.getModel().getEntryEntity(ENTRY).get(focusRow(view));
    }

    /** Sets the trip type picked on the type page into the tapped card. */
    public void setType(IFormView view, Map<String, String> picked) {
        if (picked != null && picked.get("id") != null) {
            view.getModel().setValue("busitriptype", Long.valueOf(picked.get("id")), focusRow(view));
        }
    }

    /** Sets the travel tool picked on the tool page into the tapped card. */
    public void setTravelTool(IFormView view, Map<String, String> picked) {
        if (picked != null && picked.get("id") != null) {
            view.getModel().setValue("traveltool", Long.valueOf(picked.get("id")), focusRow(view));
        }
    }

    /**
     * Sets the start and end the date page answered ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm", with their methods) into
     * the tapped card. The answer is kept in the page cache first, so the card's change handler knows the change
     * came from the page; the old dates are cleared quietly, so the last value set always fires.
     */
    public void setSelectDates(IFormView view, Map<String, String> picked) {
        if (picked == null || HRStringUtils.isEmpty(picked.get("startdate")) || HRStringUtils.isEmpty(picked.get("enddate"))) {
            return;
        }
        // Both dates are parsed before anything is cached, so a bad date throws and leaves the
        // cache and the model unchanged.
        Date start = parse(picked.get("startdate"));
        Date end = parse(picked.get("enddate"));
        view.getPageCache().put(CACHE_START_METHOD, picked.get("startmethod"));
        view.getPageCache().put(CACHE_END_METHOD, picked.get("endmethod"));
        // The dates are cached as epoch milliseconds in text form.
        view.getPageCache().put(CACHE_START_DATE, String.valueOf(start.getTime()));
        view.getPageCache().put(CACHE_END_DATE, String.valueOf(end.getTime()));
        IDataModel model = view.getModel();
        int row = focusRow(view);
        model.beginInit();
        // Clearing in init mode makes the next set a real change. The handler then fires even when
        // the same dates are picked again.
        model.setValue("startdate", null, row);
        model.setValue("enddate", null, row);
        model.endInit();
        // The methods are set before the dates, so a handler on the date change already reads the
        // new methods.
        model.setValue("startmethod", picked.get("startmethod"), row);
        model.setValue("endmethod", picked.get("endmethod"), row);
        model.setValue("startdate", start, row);
        model.setValue("enddate", end, row);
        MobBusiTripHelper.dateStrCut(model.getEntryEntity(ENTRY), model);
    }

    private static Date parse(String text) {
        try {
            // "yyyy-MM-dd" is exactly 10 characters, so any longer text is read with hours and
            // minutes.
            return WTCDateUtils.parseDate(text, text.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
        } catch (ParseException e) {
            // A parse failure becomes a business exception that shows the rejected text.
            throw new KDBizException(ResManager.loadKDString("日期格式不正确：{0}", "MobBusiTripBusiness_1",
                    "wtc-wtam-business", text));
        }
    }

    /** Deletes the tapped card; the last card stays. */
    public void deleteEntry(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObjectCollection rows = model.getEntryEntity(ENTRY);
        // The last card is never deleted, and the tip names the bill type.
        if (rows.size() <= 1) {
            view.showTipNotification(ResManager.loadKDString("最少需要保留1条{0}。", "MobBusiTripBusiness_0",
                    "wtc-wtam-business", BillTypeEnum.EVECTIONBILL.getBillName()));
            return;
        }
        model.deleteEntryRow(ENTRY, focusRow(view));
        // After a delete the focus moves to the first card. The headers and delete buttons are
        // then renumbered for the remaining rows.
        card(view).selectRows(0);
        showEntryCardHeader(view);
        // The totals are recomputed from the data entity, so the deleted row no longer counts.
        BusiTripBillUtil.tripTotalTimeLineFeed(model.getDataEntity(true), view, "triptotaltimeflex", "apply");
    }
}
