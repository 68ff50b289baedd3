/*
 * Serializable value of one item for one month: the month label and one pay string per currency.
 * pay is null until set, and its order is whatever the caller supplies.
 */
package kd.swc.hspp.business.salaryslip.pojo.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 薪资汇总：项目一个月的值
 */
public class SalarySumItemMonthDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 月份 yyyy.MM
     */
    private String month;

    /**
     * 各币种的值
     */
    private List<String> pay;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public List<String> getPay() {
        return pay;
    }

    public void setPay(List<String> pay) {
        this.pay = pay;
    }
}
