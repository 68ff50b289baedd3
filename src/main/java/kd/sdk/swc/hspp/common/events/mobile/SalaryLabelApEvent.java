/*
 * Holds the panel key of one amount block and its label controls. An ISalaryBaseExtService
 * implementation receives this object and can change those controls before the mobile page gets
 * them.
 */
package kd.sdk.swc.hspp.common.events.mobile;

import java.util.List;

import kd.bos.metadata.form.ControlAp;

/**
 * 移动端 金额标签控件重绘事件
 */
public class SalaryLabelApEvent {

    /**
     * 金额块的面板标识
     */
    private String type;

    /**
     * 金额块里的标签控件
     */
    private List<ControlAp<?>> allLabelAps;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ControlAp<?>> getAllLabelAps() {
        return allLabelAps;
    }

    public void setAllLabelAps(List<ControlAp<?>> allLabelAps) {
        this.allLabelAps = allLabelAps;
    }
}
