package kd.swc.hspp.common.utils;

import kd.bos.form.IFormView;
import kd.bos.form.control.Label;

/**
 * @Description 页面展示工具类
 */
public class ShowPageUtils {

    /**
     * 设置标签控件的文本
     *
     * @param view 页面
     * @param key 标签控件标识
     * @param value 文本
     */
    public static void setLabelValue(IFormView view, String key, String value) {
        Label label = view.getControl(key);
        label.setText(value);
    }
}
