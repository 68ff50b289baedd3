package kd.swc.hspp.formplugin.web.login.pc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.ConsoleScript;

/**
 * Checks the PC login page. It greets the user and refuses a wrong password, cancelling the
 * operation, and it can open the forgot page. The seed password opens the detail page. A user
 * without payslip query permission is refused even with the right password.
 */
class SalarySlipLoginPluginTest {

    @Test
    void logInOrForget() {
        ConsoleScript console = new ConsoleScript();
        String out = console.run("open hspp_pcsalaryslipshow verifyCert=true", "set newpwd 1", "op login");
        assertTrue(out.contains("[3 hspp_pcpwdlogin] label labelap = Hi，张三，请输入工资条查询密码。"));
        assertTrue(out.contains("error notification: 密码错误，请重新输入。\n[3 hspp_pcpwdlogin] operation login cancelled"));
        out = console.run("op forget");
        assertTrue(out.contains("[4 hspp_pcpwdforget] opened InContainer"));
        // Reopening the shell in the same session keeps the page count going, so the detail page
        // lands on page 8.
        out = console.run("open hspp_pcsalaryslipshow verifyCert=true", "set newpwd 123456", "op login");
        assertTrue(out.contains("[8 hspp_pcsalaryslipdetail] opened InContainer"));
    }

    @Test
    void withoutPermissionLogInIsRefused() {
        String out = new ConsoleScript().run("open hspp_pcsalaryslipshow verifyCert=true", "user 2",
            "set newpwd 123456", "op login");
        assertTrue(out.contains("error notification: 您没有“我的工资条”的“查询”权限，请联系管理员。"));
        assertTrue(out.contains("operation login cancelled"));
    }
}
