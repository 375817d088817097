/*
 * Feeds the business trip bill list: it adds the change flag and the entry range fields to the
 * fields the list queries, then post-processes each page of rows. Each row gets a label, either
 * original bill or a numbered change, written into inputdevicetype. setValue fills the entry's
 * start and end display strings according to the start and end modes.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListField;
import kd.bos.mvc.list.ListDataProvider;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtam.business.busitrip.BusiTripBillKDStringHelper;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.third.collect.Sets;

/**
 * @Description 出差申请单列表原始数据变更数据提供者
 */
public class BusiTripListChangeProvider extends ListDataProvider {

	private static final String BILL_STATUS = "billstatus";
	/**
	 * Entry-level keys for the range modes and dates; rows returned by the list expose them under
	 * these dotted names.
	 */
	private static final String KEY_ENTRYENTITY_STARTMETHOD = "entryentity.startmethod";
	private static final String KEY_ENTRYENTITY_ENDMETHOD = "entryentity.endmethod";
	private static final String KEY_ENTRYENTITY_STARTDATE = "entryentity.startdate";
	private static final String KEY_ENTRYENTITY_ENDDATE = "entryentity.enddate";

	/**
	 * The fields are added before the base class handles the list, so the rows carry these values
	 * for getData and setValue to read even when they are not shown as columns.
	 */
	@Override
	public void setListFields(List<ListField> listFields) {
		ListField isChange = new ListField("ischange");
		isChange.setFieldName("ischange");
		isChange.setEntityName(getEntityType().getName());
		listFields.add(isChange);

		ListField startMethod = new ListField(KEY_ENTRYENTITY_STARTMETHOD);
		startMethod.setFieldName(KEY_ENTRYENTITY_STARTMETHOD);
		startMethod.setEntityName(getEntityType().getName());
		listFields.add(startMethod);

		ListField endMethod = new ListField(KEY_ENTRYENTITY_ENDMETHOD);
		endMethod.setFieldName(KEY_ENTRYENTITY_ENDMETHOD);
		endMethod.setEntityName(getEntityType().getName());
		listFields.add(endMethod);

		ListField startDate = new ListField(KEY_ENTRYENTITY_STARTDATE);
		startDate.setFieldName(KEY_ENTRYENTITY_STARTDATE);
		startDate.setEntityName(getEntityType().getName());
		listFields.add(startDate);

		ListField endDate = new ListField(KEY_ENTRYENTITY_ENDDATE);
		endDate.setFieldName(KEY_ENTRYENTITY_ENDDATE);
		endDate.setEntityName(getEntityType().getName());
		listFields.add(endDate);

		super.setListFields(listFields);
	}

	@Override
	public DynamicObjectCollection getData(int start, int limit) {
		DynamicObjectCollection rows = super.getData(start, limit);
		// An empty page is returned unchanged.
		if (rows.isEmpty()) {
			return rows;
		}
		// Collects the distinct bill numbers of change rows seen so far on this page; its size is
		// the change number in the label.
		Set<String> billNoSet = Sets.newHashSetWithExpectedSize(rows.size());
		String content;
		DynamicObject row;
		// Runs from the last row upward, so numbering starts at the bottom of the page and
		// restarts on every page. Example: change rows with bill numbers A, B, A from the bottom
		// are labelled 1, 2 and 2, because A's second appearance does not grow the set.
		for (int i = rows.size() - 1; i >= 0; i--) {
			row = rows.get(i);
			//行信息字段赋值
			if (row.getBoolean("ischange")) {
				billNoSet.add(row.getString("billno"));
				// 第%s次变更
				content = ResManager.loadResFormat("第%s次变更", "BusiTripListChangeProvider_0", "wtc-wtam-formplugin", new Object[]{billNoSet.size()});
			} else {
				content = ResManager.loadKDString("原单信息", "BusiTripListChangeProvider_1", "wtc-wtam-formplugin");
			}
			// The label is written into the inputdevicetype field of the row, and setValue then
			// fills that row's range display strings.
			row.set("inputdevicetype", content);
			setValue(row);
		}
		return rows;
	}

	/** 时间格式化方法
	 * @param row
	 */
	private void setValue(DynamicObject row) {
		// Nothing is written unless the row has all four range properties and both dates are
		// non-null.
		if (!row.containsProperty(KEY_ENTRYENTITY_STARTMETHOD) || !row.containsProperty(KEY_ENTRYENTITY_ENDMETHOD) ||
				!row.containsProperty(KEY_ENTRYENTITY_STARTDATE) || !row.containsProperty(KEY_ENTRYENTITY_ENDDATE)) {
			return;
		}

		String endMethod = row.getString(KEY_ENTRYENTITY_ENDMETHOD);
		String startMethod = row.getString(KEY_ENTRYENTITY_STARTMETHOD);
		if (row.get(KEY_ENTRYENTITY_STARTDATE) == null || row.get(KEY_ENTRYENTITY_ENDDATE) == null) {
			return;
		}

		String startDataStr = " ";
		String endDataStr = " ";
		// A half-day start gets labels only when the end is also half-day; a half-day start with
		// any other end shows the two dates without labels.
		if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) ||
				HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
			if (HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)
					|| HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
				String endMethodStr = HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)
									? BusiTripBillKDStringHelper.dayUp() : BusiTripBillKDStringHelper.dayDown();
				String startMethodStr = HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)
									? BusiTripBillKDStringHelper.dayUp() : BusiTripBillKDStringHelper.dayDown();
				startDataStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(row.getDate(KEY_ENTRYENTITY_STARTDATE)) + startMethodStr;
				endDataStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(row.getDate(KEY_ENTRYENTITY_ENDDATE)) + endMethodStr;
			} else {
				startDataStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(row.getDate(KEY_ENTRYENTITY_STARTDATE));
				endDataStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(row.getDate(KEY_ENTRYENTITY_ENDDATE));
			}
		} else if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.DAY.value) &&
				HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
			startDataStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(row.getDate(KEY_ENTRYENTITY_STARTDATE));
			endDataStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(row.getDate(KEY_ENTRYENTITY_ENDDATE));
		} else if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value) &&
				HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
			startDataStr = WTCInteDateUtil.formatBySysTzAndUserFmt(row.getDate(KEY_ENTRYENTITY_STARTDATE));
			endDataStr = WTCInteDateUtil.formatBySysTzAndUserFmt(row.getDate(KEY_ENTRYENTITY_ENDDATE));
		} else {
			startDataStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(row.getDate(KEY_ENTRYENTITY_STARTDATE));
			endDataStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(row.getDate(KEY_ENTRYENTITY_ENDDATE));
		}

		// The display strings are written only when the row carries those properties.
		if (row.containsProperty("entryentity.startdatestr")) {
			row.set("entryentity.startdatestr", startDataStr);
		}
		if (row.containsProperty("entryentity.enddatestr")) {
			row.set("entryentity.enddatestr", endDataStr);
		}
	}
}
