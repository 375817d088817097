/*
 * Checks the change bill detail on mobile. An adjusting change shows 单据调整 and the after-change
 * label, and its change button opens a further change bill. That bill's parent is this change, and
 * its rows point to the stored rows through entryparentid. A change with isnottrip shows 单据作废, the
 * original label and zero-hour rows, and refuses a further change. Unsubmitting a submitted change
 * sets it back to status A and reopens the detail.
 */
package kd.wtc.wtam.formplugin.mob.busitripbill;

import static kd.wtc.wtam.formplugin.mob.busitripbill.MobChangeSeed.row;
import static kd.wtc.wtam.formplugin.mob.busitripbill.MobTripSeed.formId;
import static kd.wtc.wtam.formplugin.mob.busitripbill.MobTripSeed.last;
import static kd.wtc.wtam.formplugin.mob.busitripbill.MobTripSeed.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import kd.bos.form.IFormView;
import kd.bos.standin.Runner;

/** The detail of a change bill on mobile. */
public class MobBusiChangeDetailTest {
    private final MobTripSeed seed = new MobTripSeed();

    @Test
    public void theDetailShowsTheTreatmentAndAChangeRecordOpensAFurtherChange() {
        long original = MobChangeSeed.bill(seed, "BT-D1", "C", "isnewbill", false);
        // The adjusted bill is a change because ischange is true and its parent is the original;
        // no isnottrip means it is treated as an adjustment.
        long adjusted = MobChangeSeed.bill(seed, "BT-D1", "C", "ischange", true, "parent", original);
        IFormView detail = MobChangeSeed.detail("wtam_buchangeselfdetail", adjusted);
        assertEquals("单据调整", Runner.text(detail, "treatmethodlab"));
        assertEquals("【变更后】", Runner.text(detail, "changelab"));
        assertEquals("李四", Runner.text(detail, "headname"));
        Runner.click(detail, "tblchange");
        IFormView further = Runner.lastOpened();
        assertEquals("wtam_buchangeselfmob", formId(further));
        assertEquals(adjusted, further.getModel().getDataEntity().getLong("parent"));
        assertEquals("BT-D1", further.getModel().getDataEntity().getString("billno"));
        // Row 0 of the further change carries, as entryparentid, the stored id of the adjusted
        // bill's first row.
        assertEquals(stored(adjusted).getDynamicObjectCollection("entryentity").get(0).getLong("id"), row(further, 0).getLong("entryparentid"));

        long voided = MobChangeSeed.bill(seed, "BT-D2", "C", "ischange", true, "parent", original, "isnottrip", true);
        IFormView voidDetail = MobChangeSeed.detail("wtam_buchangeselfdetail", voided);
        assertEquals("单据作废", Runner.text(voidDetail, "treatmethodlab"));
        assertEquals("【原】", Runner.text(voidDetail, "changelab"));
        // The voided bill's second row shows its duration as zero hours with two decimals.
        assertEquals("0.00小时", row(voidDetail, 1).getString("strapplytime"));
        Runner.click(voidDetail, "tblchange");
        assertEquals("已销差的数据不能变更。", last(voidDetail));
        // The same view is still the last opened, so the refusal opens no page.
        assertSame(voidDetail, Runner.lastOpened());
        // A change left in status B is unsubmitted; the stored bill then reads A, and the detail
        // page is opened again.
        long sent = MobChangeSeed.bill(seed, "BT-D3", "B", "ischange", true, "parent", original);
        Runner.operate(MobChangeSeed.detail("wtam_buchangeselfdetail", sent), "unsubmit");
        assertEquals("A", stored(sent).getString("billstatus"));
        assertEquals("wtam_buchangeselfdetail", formId(Runner.lastOpened()));
    }
}
