// Stand-in for the form platform's attachment service: attachments of a row's panel, kept in the data store
// (entity bos_attachment).
package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.DataStore;

public class AttachmentServiceHelper {

    private static Predicate<DynamicObject> of(String formId, Object pkId, String attachKey) {
        return row -> formId.equals(row.getString("form")) && String.valueOf(pkId).equals(row.getString("pkid"))
            && attachKey.equals(row.getString("attachkey"));
    }

    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        return DataStore.query("bos_attachment", of(formId, pkId, attachKey)).stream().map(row -> {
            // Only uid and name are filled, while the platform's attachment maps also carry fields
            // such as url and size.
            Map<String, Object> attachment = new HashMap<>(4);
            attachment.put("uid", row.getString("uid"));
            attachment.put("name", row.getString("name"));
            return attachment;
        }).collect(Collectors.toList());
    }

    /** The row's panel now holds these attachments. */
    public static void saveAttachments(String formId, Object pkId, String attachKey,
        List<Map<String, Object>> attachments) {
        DataStore.delete("bos_attachment", of(formId, pkId, attachKey));
        for (Map<String, Object> attachment : attachments) {
            DynamicObject row = new DynamicObject("bos_attachment");
            row.set("form", formId);
            row.set("pkid", String.valueOf(pkId));
            row.set("attachkey", attachKey);
            row.set("uid", String.valueOf(attachment.get("uid")));
            row.set("name", String.valueOf(attachment.get("name")));
            DataStore.save(row);
        }
    }
}
