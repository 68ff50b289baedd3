/*
 * Serializable summary of one item: its name, pay holding one shown total per currency, and data
 * holding the item's values month by month. Neither list is initialized, so both are null until
 * set.
 */
package kd.swc.hspp.business.salaryslip.pojo.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 薪资汇总：一个项目
 */
public class SalaryItemSumDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 项目名称
     */
    private String name;

    /**
     * 各币种的合计
     */
    private List<String> pay;

    /**
     * 各月的值
     */
    private List<SalarySumItemMonthDTO> data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getPay() {
        return pay;
    }

    public void setPay(List<String> pay) {
        this.pay = pay;
    }

    public List<SalarySumItemMonthDTO> getData() {
        return data;
    }

    public void setData(List<SalarySumItemMonthDTO> data) {
        this.data = data;
    }
}
