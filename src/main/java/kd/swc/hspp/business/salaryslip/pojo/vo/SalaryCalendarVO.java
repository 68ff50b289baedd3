/*
 * Groups the slips of one calendar month: the numeric month, its display label and the list of
 * SalaryCalendarDTO entries. The all-args constructor stores the given list reference as is, so
 * later changes to that list show through. The no-args constructor leaves every field null.
 */
package kd.swc.hspp.business.salaryslip.pojo.vo;

import java.util.List;
import kd.swc.hspp.business.salaryslip.pojo.dto.SalaryCalendarDTO;

/**
 * 工资条日历的一个月
 */
public class SalaryCalendarVO {

    /**
     * 月份
     */
    private Integer month;

    /**
     * 月份的展示文字
     */
    private String showMonth;

    /**
     * 当月的工资条
     */
    private List<SalaryCalendarDTO> data;

    public SalaryCalendarVO() {
    }

    public SalaryCalendarVO(Integer month, String showMonth, List<SalaryCalendarDTO> data) {
        this.month = month;
        this.showMonth = showMonth;
        this.data = data;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public String getShowMonth() {
        return showMonth;
    }

    public void setShowMonth(String showMonth) {
        this.showMonth = showMonth;
    }

    public List<SalaryCalendarDTO> getData() {
        return data;
    }

    public void setData(List<SalaryCalendarDTO> data) {
        this.data = data;
    }
}
