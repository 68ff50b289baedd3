// Stand-in for the form platform's inline style of a page.
package kd.bos.form;

public class StyleCss {

    private String height;


    public void setHeight(String height) {
        this.height = height;
    }
}
