/*
 * Shows a caller-supplied remark in a mobile dialog. Before binding, the "remarkinfo" custom
 * parameter is copied into the "labelap_remark" label through ShowPageUtils.
 */
package kd.swc.hspp.formplugin.web.mobile;

import java.util.EventObject;

import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.swc.hspp.common.utils.ShowPageUtils;

/**
 * @Description 薪资福利移动端备注弹窗
 */
public class MobileRemarkDialogPlugin extends AbstractMobFormPlugin {


    /**
     * 页面初始化事件
     *
     * @param e 业务事件对象
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 备注内容
        MobileFormShowParameter formShowParameter = (MobileFormShowParameter) this.getView()
            .getFormShowParameter();
        // The remark is passed on as read, with no null or empty check here.
        String remark = formShowParameter.getCustomParam("remarkinfo");
        ShowPageUtils.setLabelValue(this.getView(), "labelap_remark", remark);
    }
}
