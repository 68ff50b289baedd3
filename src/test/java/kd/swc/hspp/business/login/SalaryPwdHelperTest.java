package kd.swc.hspp.business.login;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Checks SalaryPwdHelper.verify for combinations of new password, confirmation and verify type,
 * reading only the message of the result; null means the input passed.
 */
class SalaryPwdHelperTest {

    private static String verify(String newPwd, String verifyPwd, String verifyType) {
        Map<String, String> map = new HashMap<>();
        map.put("newPwd", newPwd);
        map.put("verifyPwd", verifyPwd);
        map.put("verifyType", verifyType);
        return SalaryPwdHelper.verify(map).getMessage();
    }

    @Test
    void passwordRules() {
        assertEquals("请输入新密码。", verify("", "1", "1"));
        // Under type 1 a null confirmation still passes, so that type checks the new password
        // alone. Types 2 and 3 reject an empty or different confirmation.
        assertEquals(null, verify("1", null, "1"));
        assertEquals("请输入确认密码。", verify("1", "", "2"));
        assertEquals("两次输入的密码不一致。", verify("1", "2", "2"));
        assertEquals("请输入新密码。", verify(null, "1", "3"));
        assertEquals(null, verify("1", "1", "3"));
    }
}
