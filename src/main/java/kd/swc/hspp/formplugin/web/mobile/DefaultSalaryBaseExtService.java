/*
 * Default mobile extension whose label redraw hook does nothing, so the event passed in is left
 * untouched.
 */
package kd.swc.hspp.formplugin.web.mobile;

import kd.sdk.swc.hspp.common.events.mobile.SalaryLabelApEvent;
import kd.sdk.swc.hspp.formplugin.mobile.ISalaryBaseExtService;

/**
 * 移动端 默认的 扩展接口
 */
public class DefaultSalaryBaseExtService implements ISalaryBaseExtService {

    @Override
    public void redrawSalaryLabelAp(SalaryLabelApEvent labelApEvent) {
        // 不做任何操作
    }
}
