// Stand-in for the salary base library's salary item of a slip: the item, its currency, show type and value.
package kd.swc.hsbp.common.dto.salary;

import java.io.Serializable;

public class SalaryItemInfoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long salaryItemId;
    private Long calCurrencyId;
    private String showType;
    private String value;

    public Long getSalaryItemId() {
        return salaryItemId;
    }

    public void setSalaryItemId(Long salaryItemId) {
        this.salaryItemId = salaryItemId;
    }

    public Long getCalCurrencyId() {
        return calCurrencyId;
    }

    public void setCalCurrencyId(Long calCurrencyId) {
        this.calCurrencyId = calCurrencyId;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
