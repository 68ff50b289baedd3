// Stand-in for the form platform's control metadata: a control's key and style as the page layout holds them, and the
// client metadata made from them.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ControlAp<T> {

    private String key;
    private final Map<String, Object> style = new LinkedHashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Map<String, Object> getStyle() {
        return style;
    }

    /** The client metadata of the control. */
    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("id", key);
        control.put("type", getClass().getSimpleName());
        control.putAll(style);
        return control;
    }
}
