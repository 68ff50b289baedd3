/*
 * Mutable bean for the display style of a summary row: an int font size plus a font weight and a
 * color, both kept as free strings that nothing here parses or checks.
 */
package kd.swc.hspp.common.model;

/**
 * 薪资汇总行的样式
 */
public class SalarySlipDataStyleModel {

    /**
     * 字号
     */
    private int fontSize;

    /**
     * 字重
     */
    private String fontWeight;

    /**
     * 颜色
     */
    private String color;

    /**
     * The field is a primitive int, so this returns 0 until setFontSize is called.
     */
    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
