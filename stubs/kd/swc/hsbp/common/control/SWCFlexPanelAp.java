// Stand-in for the salary base library's flex panel metadata builder.
package kd.swc.hsbp.common.control;

import kd.bos.metadata.form.container.FlexPanelAp;

public class SWCFlexPanelAp {

    public static class Builder {

        private final FlexPanelAp panel = new FlexPanelAp();

        public Builder(String key) {
            panel.setKey(key);
        }

        private Builder style(String name, Object value) {
            panel.getStyle().put(name, value);
            return this;
        }

        public Builder setWrap(boolean wrap) {
            return style("wrap", wrap);
        }

        public Builder setDirection(String direction) {
            return style("direction", direction);
        }

        public Builder setAlignItems(String alignItems) {
            return style("alignItems", alignItems);
        }

        public Builder setGrow(int grow) {
            return style("grow", grow);
        }

        public Builder setShrink(int shrink) {
            return style("shrink", shrink);
        }

        public Builder setHeight(String height) {
            return style("height", height);
        }

        public Builder setJustifyContent(String justifyContent) {
            return style("justifyContent", justifyContent);
        }

        public Builder setBorderBottom(String borderBottom) {
            return style("borderBottom", borderBottom);
        }

        public Builder setMarginLeft(String marginLeft) {
            return style("marginLeft", marginLeft);
        }

        public Builder setMarginRight(String marginRight) {
            return style("marginRight", marginRight);
        }

        public Builder setFontSize(int fontSize) {
            return style("fs", fontSize);
        }

        public Builder setPaddingTop(String paddingTop) {
            return style("paddingTop", paddingTop);
        }

        public Builder setWidth(String width) {
            return style("width", width);
        }

        public Builder setMargin(String top, String right, String bottom, String left) {
            return style("margin", top + " " + right + " " + bottom + " " + left);
        }

        public Builder setRadius(String radius) {
            return style("radius", radius);
        }

        public Builder setClickable(boolean clickable) {
            return style("clickable", clickable);
        }

        public FlexPanelAp build() {
            return panel;
        }
    }
}
