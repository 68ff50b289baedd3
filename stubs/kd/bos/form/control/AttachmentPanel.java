// Stand-in for the form platform's attachment panel: the attachments shown, each a map with at least uid and name.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AttachmentPanel extends Control {

    private final List<Map<String, Object>> attachments = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        return new ArrayList<>(attachments);
    }

    public void remove(Map<String, Object> attachment) {
        attachments.remove(attachment);
        show("attachment " + getKey() + " removed " + attachment.get("name"));
    }

    public void bindData(List<Map<String, Object>> data) {
        attachments.addAll(data);
        data.forEach(one -> show("attachment " + getKey() + " bound " + one.get("name")));
    }

    public void upload(List<Map<String, Object>> data) {
        attachments.addAll(data);
        data.forEach(one -> show("attachment " + getKey() + " uploaded " + one.get("name")));
    }

    @Override
    public String state() {
        return attachments.isEmpty() ? null : "attachments = " + attachments;
    }
}
