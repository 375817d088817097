/*
 * Fills in the original-bill id of trip bills that lack it, by following each bill's parent links
 * up to the bill that is not a change. Each bill is queried again with the given fields. The chain
 * is then walked with one query per step, and the chain bills that lack the id are saved. The bill
 * that was passed in only gets the id in memory.
 */
package kd.wtc.wtam.business.busitrip;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 出差单原始单据(originalid)的数据修复：沿变更链(parent)找到原单
 */
public class TripBillOriginalUpgradeHelper {
    private static final Log LOG = LogFactory.getLog(TripBillOriginalUpgradeHelper.class);
    private static final TripBillOriginalUpgradeHelper INSTANCE = new TripBillOriginalUpgradeHelper();

    public static TripBillOriginalUpgradeHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 为缺少原始单据的出差单补上originalid：从单据沿parent向上找到原单(非变更单)，链上缺少的单据一并补上并保存
     *
     * @param bills  缺少originalid的出差单，就地补上
     * @param fields 查询的字段
     */
    public void upgradeOriginalId(List<DynamicObject> bills, String fields) {
        // One helper is shared by all the bills in this call.
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtam_busitripbill");
        for (DynamicObject bill : bills) {
            List<DynamicObject> chain = new ArrayList<>();
            // The seen set stops the walk if parent links ever loop, because a bill already
            // visited is not added again.
            Set<Long> seen = new HashSet<>();
            DynamicObject node = helper.queryOne(fields, bill.getPkValue());
            // The walk ends when no bill is found, when a bill repeats, or when the break below
            // stops it at a bill that is not a change or has no parent.
            while (node != null && seen.add(node.getLong("id"))) {
                chain.add(node);
                if (!node.getBoolean("ischange") || node.getLong("parent") == 0L) {
                    break;
                }
                node = helper.queryOne(fields, node.getLong("parent"));
            }
            if (chain.isEmpty()) {
                continue;
            }
            // The last bill reached counts as the original. For example, change C has parent
            // change B, and B has parent A, which is not a change. The chain is then [C, B, A],
            // and A's id is written to each of them that lacks one, A included.
            long originalId = chain.get(chain.size() - 1).getLong("id");
            List<DynamicObject> repaired = new ArrayList<>(chain.size());
            for (DynamicObject one : chain) {
                if (one.getLong("originalid") == 0L) {
                    one.set("originalid", originalId);
                    repaired.add(one);
                }
            }
            // Bills that already had an original id are left untouched and are not saved. When all
            // of them had one, an empty array is passed.
            helper.save(repaired.toArray(new DynamicObject[0]));
            // The caller's object is updated so it matches what was saved, without a further
            // query.
            bill.set("originalid", originalId);
            LOG.info("TripBillOriginalUpgradeHelper.upgradeOriginalId bill:{}, originalid:{}, repaired:{}",
                    bill.getPkValue(), originalId, repaired.size());
        }
    }
}
