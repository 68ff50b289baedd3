/*
 * Numbered login states of the PC salary slip page, with lookup from an integer code.
 */
package kd.swc.hspp.common.constants;

/**
 * PC端工资条登录状态
 */
public enum LoginStatusEnum {

    /**
     * 初次进入
     */
    NEW(0),
    /**
     * 登录中
     */
    LOGINING(1),
    /**
     * 重置密码
     */
    RESET(2),
    /**
     * 已登录，查看工资条
     */
    LOGINED_DETAIL(3);

    private final int code;

    LoginStatusEnum(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * 按编码取状态，没有对应的状态时为 null
     */
    public static LoginStatusEnum getLoginStatusByCode(Integer code) {
        // Linear search in which a null or unknown code returns null, so callers must check the
        // result before use. The Integer is unboxed only after the null check.
        for (LoginStatusEnum status : values()) {
            if (code != null && status.code == code) {
                return status;
            }
        }
        return null;
    }
}
