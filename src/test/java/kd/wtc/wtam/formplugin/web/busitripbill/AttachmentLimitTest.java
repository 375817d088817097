/*
 * Tests that the trip bill's attachment panel removes uploads that exceed the count or per-file
 * size limit set through Settings. The accepted files stay in upload order, and there is one
 * message per refusal.
 */
package kd.wtc.wtam.formplugin.web.busitripbill;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.standin.Runner;
import kd.bos.standin.Settings;

/** Uploads past the count or the per-file size limit are removed with the form's messages. */
public class AttachmentLimitTest {
    private final TripSeed seed = new TripSeed();

    @Test
    public void uploadsPastALimitAreRemoved() {
        Settings.set("attachmentmaxnum", 2);
        // The limits are 2 files and 1 MB per file; the sizes passed below are in bytes.
        Settings.set("attachmentmaxsize", 1);
        IFormView bill = seed.newBill("wtam_busitripbill");
        Runner.upload(bill, "attachmentpanel", "ticket.pdf", 1048576);
        // 1048576 bytes is exactly 1 MB and passes; 1048576 + 20000 is over the limit, so scan.png
        // is removed.
        Runner.upload(bill, "attachmentpanel", "scan.png", 1048576 + 20000);
        assertEquals("超出单个附件大小限制。", BusiTripBillEditTest.last(bill));
        Runner.upload(bill, "attachmentpanel", "hotel.pdf", 2000);
        // ticket.pdf and hotel.pdf fill both places, so taxi.pdf is removed as over the count.
        Runner.upload(bill, "attachmentpanel", "taxi.pdf", 2000);
        assertEquals("超出最大可上传数量。", BusiTripBillEditTest.last(bill));

        List<Map<String, Object>> files = ((AttachmentPanel) bill.getControl("attachmentpanel")).getAttachmentData();
        assertEquals("[ticket.pdf, hotel.pdf]", files.stream().map(f -> f.get("name")).collect(Collectors.toList()).toString());
        // Exactly two messages, one for each removed upload.
        assertEquals(2, Runner.messages(bill).size());
    }
}
