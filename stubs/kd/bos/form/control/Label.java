// Stand-in for the form platform's label control.
package kd.bos.form.control;

public class Label extends Control {

    private String text;

    public void setText(String text) {
        this.text = text;
        show("label " + getKey() + " = " + text);
    }


    @Override
    public String state() {
        return text == null ? null : "text = " + text;
    }
}
