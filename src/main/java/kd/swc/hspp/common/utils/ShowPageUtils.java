/*
 * Static helpers for form plugins: one writes text into a label control of a view; the other
 * builds a mobile show parameter from a loosely typed map and opens that form from the calling
 * plugin's view.
 */
package kd.swc.hspp.common.utils;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;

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
        // The generic getControl is cast by the assignment, so a key that names a control of
        // another type fails here with ClassCastException.
        Label label = view.getControl(key);
        label.setText(value);
    }

    /**
     * 打开移动端页面
     *
     * @param paramMap formId 页面，showType 打开方式，formName 标题，customParam 页面参数
     * @param plugin 打开页面的插件
     */
    @SuppressWarnings("unchecked")
    public static void showMobileForm(Map<String, Object> paramMap, AbstractFormPlugin plugin) {
        MobileFormShowParameter parameter = new MobileFormShowParameter();
        parameter.setFormId((String) paramMap.get("formId"));
        // The map values are cast by key when this runs; a showType stored as anything but
        // ShowType fails with ClassCastException only at this point.
        parameter.getOpenStyle().setShowType((ShowType) paramMap.get("showType"));
        parameter.setCaption((String) paramMap.get("formName"));
        Map<String, Object> customParam = (Map<String, Object>) paramMap.get("customParam");
        // customParam is optional. When present, its entries are merged into the parameter's
        // custom params, and they overwrite any keys that are the same.
        if (customParam != null) {
            parameter.getCustomParams().putAll(customParam);
        }
        plugin.getView().showForm(parameter);
    }
}
