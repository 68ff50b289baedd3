// Stand-in for the form platform's HTML control.
package kd.bos.form.control;

public class Html extends Control {

    private String content;

    public void setConent(String content) {
        this.content = content;
        show("html " + getKey() + " = " + content);
    }

    @Override
    public String state() {
        return content == null ? null : "html = " + content;
    }
}
