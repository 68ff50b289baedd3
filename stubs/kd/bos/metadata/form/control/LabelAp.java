// Stand-in for the form platform's label metadata: its text, font size and colour.
package kd.bos.metadata.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.ControlAp;

public class LabelAp extends ControlAp<LabelAp> {

    private LocaleString name;

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setFontSize(int fontSize) {
        getStyle().put("fs", fontSize);
    }

    public void setForeColor(String foreColor) {
        getStyle().put("fc", foreColor);
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("text", String.valueOf(name));
        return control;
    }
}
