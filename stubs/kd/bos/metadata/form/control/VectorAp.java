// Stand-in for the form platform's vector icon metadata.
package kd.bos.metadata.form.control;

import kd.bos.metadata.form.ControlAp;

public class VectorAp extends ControlAp<VectorAp> {

    public void setForeColor(String foreColor) {
        getStyle().put("fc", foreColor);
    }

    public void setfontClass(String fontClass) {
        getStyle().put("fontClass", fontClass);
    }

    public void setClickable(boolean clickable) {
        getStyle().put("clickable", clickable);
    }
}
