// Stand-in for the form platform's open style of a page: how it is shown and in which container.
package kd.bos.form;

public class OpenStyle {

    private ShowType showType = ShowType.Modal;
    private String targetKey;
    private StyleCss inlineStyleCss;

    public ShowType getShowType() {
        return showType;
    }

    public void setShowType(ShowType showType) {
        this.showType = showType;
    }


    public void setInlineStyleCss(StyleCss inlineStyleCss) {
        this.inlineStyleCss = inlineStyleCss;
    }

    public String getTargetKey() {
        return targetKey;
    }

    public void setTargetKey(String targetKey) {
        this.targetKey = targetKey;
    }
}
