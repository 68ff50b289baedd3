/*
 * One row of the slip detail tree. SalarySlipDataService fills it three ways: a group row with
 * name and children, an item row with name and value, and a summary row with key, name and value.
 * Fields a row does not use stay null, so children is null on item and summary rows.
 */
package kd.swc.hspp.business.salaryslip.pojo.vo;

import java.util.List;

/**
 * 工资条明细行：分组带其下的项目行，或汇总行
 */
public class SalaryDetailVO {

    /**
     * 汇总行的标识
     */
    private String key;

    /**
     * 名称
     */
    private String name;

    /**
     * 值
     */
    private String value;

    /**
     * 分组下的项目行
     */
    private List<SalaryDetailVO> children;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<SalaryDetailVO> getChildren() {
        return children;
    }

    public void setChildren(List<SalaryDetailVO> children) {
        this.children = children;
    }
}
