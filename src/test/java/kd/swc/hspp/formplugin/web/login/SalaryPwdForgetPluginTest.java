package kd.swc.hspp.formplugin.web.login;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.ConsoleScript;

/**
 * Walks the mobile forgot-password page through one session. A phone number that differs from the
 * account's is flagged. The account's number gets a text with a code, and the send label is
 * swapped for code_reget until the countdown ends. A wrong code is refused, and the sent code
 * opens the reset page.
 */
class SalaryPwdForgetPluginTest {

    @Test
    void phoneCodeLeadsToReset() {
        ConsoleScript console = new ConsoleScript();
        // A number that does not match gives the field the bc style value in its metadata, plus a
        // tip.
        String out = console.run("open hspp_pwdforget", "set textfield_phone 13900000000");
        assertTrue(out.contains("[1 hspp_pwdforget] metadata textfield_phone {\"bc\":\"#FB2323\"}"));
        assertTrue(out.contains("tip notification: 手机号码与当前账号的手机号码不一致。"));
        out = console.run("set textfield_phone 13800000001", "op donothing_sendmsg");
        assertTrue(out.contains("sms to 13800000001: "));
        assertTrue(out.contains("visible labelap_sendmsg = false\n[1 hspp_pwdforget] visible code_reget = true"));
        String code = ConsoleScript.code(out);
        // Running the countdown restores the send label and hides code_reget again.
        out = console.run("countdown countdownap");
        assertTrue(out.contains("visible labelap_sendmsg = true\n[1 hspp_pwdforget] visible code_reget = false"));
        // Chooses a code that cannot equal the one that was sent, whatever that was.
        String wrongCode = "000000".equals(code) ? "111111" : "000000";
        // A wrong code marks both code fields and cancels the confirm operation.
        out = console.run("set textfield_codeget " + wrongCode, "op donothing_confirm");
        assertTrue(out.contains("metadata textfield_codeget {\"bc\":\"#FB2323\"}"));
        assertTrue(out.contains("metadata textfield_code {\"bc\":\"#FB2323\"}"));
        assertTrue(out.contains("operation donothing_confirm cancelled"));
        out = console.run("set textfield_codeget " + code, "op donothing_confirm");
        assertTrue(out.contains("[2 hspp_mobpwdreset] opened Modal"));
        // Back on page 1 the code field still holds the sent code, yet the second confirm is
        // cancelled and no reset page opens. The same code is refused a second time.
        out = console.run("page 1", "op donothing_confirm");
        assertTrue(out.contains("operation donothing_confirm cancelled"));
        assertFalse(out.contains("hspp_mobpwdreset"));
    }
}
