package kd.sdk.swc.hspp.formplugin.mobile;

import kd.sdk.swc.hspp.common.events.mobile.SalaryLabelApEvent;

/**
 * 移动端工资条 扩展接口
 */
public interface ISalaryBaseExtService {

    /**
     * 重绘金额标签控件，在控件发送到页面之前调用
     *
     * @param labelApEvent 金额标签事件
     */
    void redrawSalaryLabelAp(SalaryLabelApEvent labelApEvent);
}
