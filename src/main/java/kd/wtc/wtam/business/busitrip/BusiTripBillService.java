/*
 * Gives a shared singleton with the trip bill checks that both the import and the mobile pages
 * use. It checks that the time fields of a row are filled, checks uploaded attachments against the
 * bill parameters, and finds the first field a trip type requires that a row has left empty. It
 * can also load a trip bill by key, and it packs an original bill's header ids and rows into a map
 * for its change bill. The methods share no state beyond constants, so they may be called in any
 * order.
 */
package kd.wtc.wtam.business.busitrip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;

/**
 * 出差单服务：出差行时间校验、附件校验、原单数据
 */
public class BusiTripBillService {
    private static final Log LOG = LogFactory.getLog(BusiTripBillService.class);
    private static final BusiTripBillService INSTANCE = new BusiTripBillService();
    private static final String PROJECT = "wtc-wtam-business";
    /**
     * The number of bytes in one megabyte, used to turn the size limit in M into a byte count.
     */
    private static final long MB = 1048576L;

    public static BusiTripBillService getInstance() {
        return INSTANCE;
    }

    /**
     * 校验出差行的时间方式与日期
     *
     * @param params 开始时间方式、结束时间方式、开始日期、结束日期
     * @return 都已填写时为空串，否则为提示
     */
    public String checkParamStr(String[] params) {
        // Methods are checked before dates, so a row missing both gets only the method tip.
        if (HRStringUtils.isEmpty(params[0]) || HRStringUtils.isEmpty(params[1])) {
            return ResManager.loadKDString("请选择开始和结束的时间方式。", "BusiTripBillService_0", PROJECT);
        }
        if (HRStringUtils.isEmpty(params[2]) || HRStringUtils.isEmpty(params[3])) {
            return ResManager.loadKDString("请填写开始和结束日期。", "BusiTripBillService_1", PROJECT);
        }
        // An empty string, not null, means the check passed; callers test it with isNotEmpty.
        return "";
    }

    /**
     * 附件校验：必传时至少一个，数量与单个大小不超过单据参数
     *
     * @return 错误提示，无错误时为空
     */
    public List<String> attachmeCheck(boolean attachmeMust, List<Map<String, Object>> attachmentData, BillSystemParam param) {
        // Null attachment data counts as zero files. Each failed rule adds its own message, so
        // several errors can come back together.
        List<String> errors = new ArrayList<>(2);
        int count = attachmentData == null ? 0 : attachmentData.size();
        if (attachmeMust && count == 0) {
            errors.add(ResManager.loadKDString("出差类型要求上传附件，请上传附件。", "BusiTripBillService_2", PROJECT));
        }
        // A limit of zero or less turns the count check off. For example, with a limit of 3, four
        // files fail.
        if (param.getAttachmentMaxNum() > 0 && count > param.getAttachmentMaxNum()) {
            errors.add(ResManager.loadKDString("附件最多上传{0}个。", "BusiTripBillService_3", PROJECT, param.getAttachmentMaxNum()));
        }
        // The size check only runs while the size limit is positive. Files with no "size" entry
        // are skipped.
        for (int i = 0; i < count && param.getAttachmentMaxSize() > 0; i++) {
            Map<String, Object> file = attachmentData.get(i);
            Object size = file.get("size");
            // The size is read as a byte count from its string form. With a limit of 5, any file
            // larger than 5242880 bytes is reported by its "name".
            if (size != null && Long.parseLong(size.toString()) > param.getAttachmentMaxSize() * MB) {
                errors.add(ResManager.loadKDString("附件“{0}”超过{1}M。", "BusiTripBillService_4", PROJECT,
                        file.get("name"), param.getAttachmentMaxSize()));
            }
        }
        return errors;
    }

    /**
     * 出差类型要求填写而出差行未填的第一个字段(事由、交通工具、出发地、目的地)的提示
     *
     * @param mustInput 出差类型的必填标识(isreasonrequired、isvehicle、isplace)
     * @return 都已填写时为null
     */
    public String mustInputTip(DynamicObject row, String typeName, List<String> mustInput) {
        // The checks run in a fixed order: reason, tool, from, to. Only the first gap is reported,
        // so a row missing both reason and tool gets only the reason tip.
        if (mustInput.contains("isreasonrequired") && HRStringUtils.isEmpty(row.getString("tripresontex"))) {
            return BusiTripBillKDStringHelper.reason(typeName);
        }
        if (mustInput.contains("isvehicle") && HRObjectUtils.isEmpty(row.get("traveltool"))) {
            return BusiTripBillKDStringHelper.tool(typeName);
        }
        // The isplace flag requires both places. From is checked before to.
        if (mustInput.contains("isplace") && HRObjectUtils.isEmpty(row.get("from"))) {
            return BusiTripBillKDStringHelper.from(typeName);
        }
        if (mustInput.contains("isplace") && HRObjectUtils.isEmpty(row.get("to"))) {
            return BusiTripBillKDStringHelper.to(typeName);
        }
        return null;
    }

    /** 按主键查询出差单 */
    public DynamicObject queryOne(Object pk) {
        // A new helper is created for the trip bill entity on each call; this reads the bill with
        // its default field set.
        return new HRBaseServiceHelper("wtam_busitripbill").queryOne(pk);
    }

    /**
     * 原单数据，供变更单使用：表头的人员、档案、组织、样式的ID，原单ID(parent)，出差行(JSON数组)
     */
    public Map<String, Object> genOriginDataMap(DynamicObject bill) {
        // The ids of the person, attendance file, file version and org are taken as longs, so an
        // unset reference gives 0.
        Map<String, Object> map = new HashMap<>(16);
        map.put("parent", bill.getPkValue());
        map.put("personid", bill.getLong("personid.id"));
        map.put("attfile", bill.getLong("attfile.id"));
        map.put("attfilebasef7", bill.getLong("attfilebasef7.id"));
        map.put("org", bill.getLong("org.id"));
        map.put("billstyle", bill.getString("billstyle"));
        // The rows are turned into JSON text through the platform serializer and then parsed into
        // a fastjson array, so the map holds plain JSON, not DynamicObjects.
        map.put("entryentity", JSON.parseArray(SerializationUtils.toJsonString(bill.getDynamicObjectCollection("entryentity"))));
        LOG.info("BusiTripBillService.genOriginDataMap.parent:{}", bill.getPkValue());
        return map;
    }
}
