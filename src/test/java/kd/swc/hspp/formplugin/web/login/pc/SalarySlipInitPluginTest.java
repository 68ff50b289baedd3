package kd.swc.hspp.formplugin.web.login.pc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.ConsoleScript;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Covers the PC set-password page. With the stored password of person 1001 deleted, the shell
 * shows this page. Each field gets an ok or error tip as it is typed, and a mismatch cancels login
 * with an error. A matching pair clears the cache for the person, reports success on the shell,
 * and opens the login page, where the new password reaches the detail page.
 */
class SalarySlipInitPluginTest {

    @Test
    void setPasswordThenLogIn() {
        ConsoleScript console = new ConsoleScript();
        // Deleting the person's password record before opening makes the shell choose the set page
        // over the login page.
        new SWCDataServiceHelper("hspp_salarypwd").deleteByFilter(new QFilter[]{new QFilter("person", "=", 1001L)});
        String out = console.run("open hspp_pcsalaryslipshow verifyCert=true", "set newpwd 654321",
            "set verifypwd 6543", "op login");
        assertTrue(out.contains("[2 hspp_pcpwdset] field tip newpwd ok"));
        assertTrue(out.contains("[2 hspp_pcpwdset] field tip verifypwd error"));
        assertTrue(out.contains("error notification: 两次输入的密码不一致。\n[2 hspp_pcpwdset] operation login cancelled"));
        out = console.run("set verifypwd 654321", "op login");
        assertTrue(out.contains("hcdm: adjustment confirmation cache cleared for person 1001"));
        assertTrue(out.contains("[1 hspp_pcsalaryslipshow] success notification: 设置密码成功"));
        assertTrue(out.contains("[3 hspp_pcpwdlogin] opened InContainer"));
        // On the login page the password is typed into a field again named newpwd.
        out = console.run("set newpwd 654321", "op login");
        assertTrue(out.contains("[4 hspp_pcsalaryslipdetail] opened InContainer"));
    }
}
