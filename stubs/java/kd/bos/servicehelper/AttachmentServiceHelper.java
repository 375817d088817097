// Stand-in for the platform class kd.bos.servicehelper.AttachmentServiceHelper: the attachments (bos_attachment) stored for a bill of a form.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class AttachmentServiceHelper {
    /** The files of the bill ({@code finterid}) stored under the form ({@code fbilltype}): uid, name, size. */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        QFilter filter = new QFilter("fbilltype", "=", formId).and("finterid", "=", String.valueOf(pkId));
        List<Map<String, Object>> files = new ArrayList<>();
        for (DynamicObject row : Store.query("bos_attachment", new QFilter[]{filter}, "id")) {
            Map<String, Object> file = new HashMap<>(4);
            file.put("uid", row.getString("id"));
            file.put("name", row.getString("name"));
            file.put("size", row.get("size"));
            files.add(file);
        }
        return files;
    }
}
