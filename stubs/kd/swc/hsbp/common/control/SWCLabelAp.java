// Stand-in for the salary base library's label metadata builder.
package kd.swc.hsbp.common.control;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.metadata.form.control.LabelAp;

public class SWCLabelAp {

    public static class Builder {

        private final LabelAp label = new LabelAp();

        public Builder(String key) {
            label.setKey(key);
        }

        public Builder setFontSize(int fontSize) {
            label.setFontSize(fontSize);
            return this;
        }

        public Builder setForeColor(String foreColor) {
            label.setForeColor(foreColor);
            return this;
        }

        public Builder setWidth(LocaleString width) {
            label.getStyle().put("width", String.valueOf(width));
            return this;
        }

        public Builder setMarginTop(String marginTop) {
            label.getStyle().put("marginTop", marginTop);
            return this;
        }

        public Builder setName(String name) {
            label.setName(new LocaleString(name));
            return this;
        }

        public LabelAp build() {
            return label;
        }
    }
}
