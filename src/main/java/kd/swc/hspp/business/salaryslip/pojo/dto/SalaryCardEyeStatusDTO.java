/*
 * Pairs a card id with its openEye flag, carrying only a card's eye state without the rest of
 * SalaryCardDTO. openEye is nullable.
 */
package kd.swc.hspp.business.salaryslip.pojo.dto;

/**
 * 卡片的眼睛状态
 */
public class SalaryCardEyeStatusDTO {

    /**
     * 卡片id
     */
    private String id;

    /**
     * 是否显示原值
     */
    private Boolean openEye;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Boolean getOpenEye() {
        return openEye;
    }

    public void setOpenEye(Boolean openEye) {
        this.openEye = openEye;
    }
}
