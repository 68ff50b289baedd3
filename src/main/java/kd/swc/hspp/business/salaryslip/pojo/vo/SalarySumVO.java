/*
 * Serializable group of the salary summary: a group name and the SalaryItemSumDTO entries under
 * it, which form the top of the group, item and month hierarchy. data is null until set.
 */
package kd.swc.hspp.business.salaryslip.pojo.vo;

import java.io.Serializable;
import java.util.List;
import kd.swc.hspp.business.salaryslip.pojo.dto.SalaryItemSumDTO;

/**
 * 薪资汇总：一个分组
 */
public class SalarySumVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 分组名称
     */
    private String name;

    /**
     * 分组下的项目
     */
    private List<SalaryItemSumDTO> data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<SalaryItemSumDTO> getData() {
        return data;
    }

    public void setData(List<SalaryItemSumDTO> data) {
        this.data = data;
    }
}
