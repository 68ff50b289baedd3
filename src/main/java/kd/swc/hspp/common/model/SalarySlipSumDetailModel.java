/*
 * Groups one summary column's item values with the calendar id, release date and calculation
 * currency they belong to. The item list starts as an empty ArrayList, so callers can add through
 * the getter at once. The static factory builds a filler column for a month with no data: it has a
 * release date and a single item that carries only its item id.
 */
package kd.swc.hspp.common.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import kd.swc.hsbp.common.dto.salary.SalaryItemInfoDTO;

/**
 * 薪资汇总：一份工资条（或同月同币种合并后）的项目数据
 */
public class SalarySlipSumDetailModel {

    /**
     * 工资条日历id
     */
    private String calendarId;

    /**
     * 发放日期
     */
    private Date releaseTime;

    /**
     * 核算币种
     */
    private Long calCurrencyId;

    /**
     * 项目数据
     */
    private List<SalaryItemInfoDTO> salaryItemInfoList = new ArrayList<>(8);

    public String getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }

    public Date getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(Date releaseTime) {
        this.releaseTime = releaseTime;
    }

    public Long getCalCurrencyId() {
        return calCurrencyId;
    }

    public void setCalCurrencyId(Long calCurrencyId) {
        this.calCurrencyId = calCurrencyId;
    }

    /**
     * Returns the list itself, not a copy, so adding to it changes this model; newEmptyInstance
     * depends on this.
     */
    public List<SalaryItemInfoDTO> getSalaryItemInfoList() {
        return salaryItemInfoList;
    }

    /**
     * Stores the reference as given; passing null drops the starting empty list, and later adds
     * through the getter would then throw NullPointerException.
     */
    public void setSalaryItemInfoList(List<SalaryItemInfoDTO> salaryItemInfoList) {
        this.salaryItemInfoList = salaryItemInfoList;
    }

    /**
     * 没有数据的月份的占位：只有该项目，没有值
     */
    public static SalarySlipSumDetailModel newEmptyInstance(Date releaseTime, Long salaryItemId) {
        SalarySlipSumDetailModel model = new SalarySlipSumDetailModel();
        model.setReleaseTime(releaseTime);
        // The filler item gets only its item id, so its value and currency stay unset. The model's
        // calendarId and calCurrencyId also stay null.
        SalaryItemInfoDTO itemInfo = new SalaryItemInfoDTO();
        itemInfo.setSalaryItemId(salaryItemId);
        model.getSalaryItemInfoList().add(itemInfo);
        return model;
    }
}
