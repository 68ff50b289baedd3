/*
 * Carries one permission check for a salary summary query. The caller fills queryPersonId and
 * personId, and whoever handles the event sets havePerm and, when access is denied, errorMessage.
 * The class only holds state and checks nothing. A null havePerm means no decision was made, which
 * is different from Boolean.FALSE.
 */
package kd.sdk.swc.hspp.common.events;

/**
 * 薪资汇总：查询他人薪资时的人员校验事件
 */
public class SalarySlipPersonVerifyEvent {

    /**
     * 要查询的人员，0 为本人
     */
    private Long queryPersonId;

    /**
     * 当前人员
     */
    private Long personId;

    /**
     * 是否有权查询，null 为未校验
     */
    private Boolean havePerm;

    /**
     * 无权查询时的提示
     */
    private String errorMessage;

    public Long getQueryPersonId() {
        return queryPersonId;
    }

    public void setQueryPersonId(Long queryPersonId) {
        this.queryPersonId = queryPersonId;
    }

    public Long getPersonId() {
        return personId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public Boolean getHavePerm() {
        return havePerm;
    }

    public void setHavePerm(Boolean havePerm) {
        this.havePerm = havePerm;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
