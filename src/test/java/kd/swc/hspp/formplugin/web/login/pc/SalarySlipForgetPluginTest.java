package kd.swc.hspp.formplugin.web.login.pc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.ConsoleScript;

/**
 * Runs the PC forgot-password flow from the shell page. A short number gets an error tip. The
 * account's number starts a countdown at 59 and shows the code input. A wrong code gets an error
 * tip, and the sent code opens the set page. The new password then reaches the detail page.
 */
class SalarySlipForgetPluginTest {

    @Test
    void phoneCodeLeadsToResetAndNewPassword() {
        ConsoleScript console = new ConsoleScript();
        String out = console.run("open hspp_pcsalaryslipshow verifyCert=true", "op forget", "set phone 139");
        assertTrue(out.contains("[4 hspp_pcpwdforget] field tip phone error"));
        out = console.run("set phone 13800000001", "op codeget");
        assertTrue(out.contains("countdown countdownap = 59"));
        assertTrue(out.contains("visible codeinput = true"));
        String code = ConsoleScript.code(out);
        // Chooses a code that cannot equal the sent one.
        out = console.run("set verifynumber " + ("000000".equals(code) ? "111111" : "000000"), "op ok");
        assertTrue(out.contains("field tip verifynumber error"));
        out = console.run("set verifynumber " + code, "op ok");
        assertTrue(out.contains("[5 hspp_pcpwdset] label labelap =  "));
        // The first login saves the pair and moves on. The second login runs on the page it
        // opened, with newpwd typed again, and opens the detail page.
        out = console.run("set newpwd 654321", "set verifypwd 654321", "op login", "set newpwd 654321", "op login");
        assertTrue(out.contains("[7 hspp_pcsalaryslipdetail] opened InContainer"));
    }
}
