// Stand-in for the form platform's image control: its url and its custom styles.
package kd.bos.form.control;

public class Image extends Control {

    private String url;
    private String customeStyles;

    public void setUrl(String url) {
        this.url = url;
        show("image " + getKey() + " url = " + url);
    }

    public String getUrl() {
        return url;
    }

    public String getCustomeStyles() {
        return customeStyles;
    }

    public void setCustomeStyles(String customeStyles) {
        this.customeStyles = customeStyles;
    }

    @Override
    public String state() {
        return url == null ? null : "url = " + url;
    }
}
