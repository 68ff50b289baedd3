/*
 * Carries the date list a page load works on, together with a flag and a message that let whoever
 * receives the model stop the load and say why; nothing here enforces how the three are used
 * together.
 */
package kd.swc.hspp.common.model;

import java.util.Date;
import java.util.List;

/**
 * 工资条页面按日期加载数据的参数
 */
public class SalarySlipInitModel {

    /**
     * 查询的起止日期
     */
    private List<Date> dateList;

    /**
     * 是否取消加载
     */
    private boolean cancel;

    /**
     * 取消的提示
     */
    private String cancelMessage;

    /**
     * Null until set; nothing here checks the list's size or order.
     */
    public List<Date> getDateList() {
        return dateList;
    }

    public void setDateList(List<Date> dateList) {
        this.dateList = dateList;
    }

    /**
     * The field defaults to false, so the load goes ahead unless something sets the flag.
     */
    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getCancelMessage() {
        return cancelMessage;
    }

    public void setCancelMessage(String cancelMessage) {
        this.cancelMessage = cancelMessage;
    }
}
