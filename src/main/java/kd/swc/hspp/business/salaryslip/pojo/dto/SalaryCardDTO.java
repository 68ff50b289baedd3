/*
 * Describes one payout card as displayed: id, account relation, account name, card number, bank
 * name, background image and logo, plus an openEye flag. Every field is a plain value with no
 * validation. openEye is a Boolean object, so it is null until set, unlike a primitive flag.
 */
package kd.swc.hspp.business.salaryslip.pojo.dto;

/**
 * 发放明细卡片：银行卡或现金
 */
public class SalaryCardDTO {

    private String id;

    /**
     * 账户关系
     */
    private String relation;

    /**
     * 账户名
     */
    private String accountName;

    /**
     * 是否显示原值
     */
    private Boolean openEye;

    /**
     * 卡号
     */
    private String number;

    /**
     * 银行名称
     */
    private String name;

    /**
     * 背景图
     */
    private String img;

    /**
     * 银行图标
     */
    private String logo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * May return null, so callers that unbox it to boolean must handle that case.
     */
    public Boolean getOpenEye() {
        return openEye;
    }

    public void setOpenEye(Boolean openEye) {
        this.openEye = openEye;
    }

    /**
     * Stored as text, so any leading zeros are kept.
     */
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
