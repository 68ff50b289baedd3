package kd.swc.hspp.formplugin.web.login;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.ConsoleScript;

/**
 * Drives the mobile password login page. It greets the user by name. A wrong password gives a tip
 * and cancels the operation. The seed password 123456 opens the salary calendar, or the summary
 * detail when isSum is 1. Forget and clean lead on to other pages.
 */
class SalaryPwdLoginPluginTest {

    @Test
    void logInWithWrongThenRightPassword() {
        ConsoleScript console = new ConsoleScript();
        // Opening the entry page also opened page 2, so page 1 makes the entry page current again
        // before the password is typed.
        String out = console.run("open hspp_mobpwdinit", "page 1", "set textfield_pwd 111", "op donothing_relogin");
        assertTrue(out.contains("[1 hspp_mobpwdinit] label labelap_namelogin = 张三"));
        assertTrue(out.contains("tip notification: 密码错误，请重新输入。"));
        assertTrue(out.contains("operation donothing_relogin cancelled"));
        out = console.run("set textfield_pwd 123456", "op donothing_relogin");
        assertTrue(out.contains("[3 hspp_mobilesalarycalendar] opened Modal"));
        // Page numbers keep counting across runs of one session, which is why this run types on
        // page 5 and the summary opens as page 7.
        out = console.run("open hspp_mobpwdinit isSum=\"1\"", "page 5", "set textfield_pwd 123456",
            "op donothing_relogin");
        assertTrue(out.contains("[7 hspp_salaryslipdetailsum] opened Modal"));
    }

    @Test
    void withoutPermissionNothingIsSent() {
        // Permission is checked again at login. After switching to user 2 the operation fails on
        // permission before the password is compared, so no wrong-password tip appears.
        String out = new ConsoleScript().run("open hspp_mobpwdinit", "page 1", "user 2", "set textfield_pwd 111",
            "op donothing_relogin");
        assertTrue(out.contains("error notification: 您没有“我的工资条”的“查询”权限，请联系管理员。"));
        assertFalse(out.contains("密码错误"));
    }

    @Test
    void forgetAndCleanGoOn() {
        ConsoleScript console = new ConsoleScript();
        // Forget opens the forgot page as page 3 over the entry page.
        String out = console.run("open hspp_mobpwdinit", "page 1", "op donothing_forgetpwd");
        assertTrue(out.contains("[3 hspp_pwdforget] opened Modal"));
        // Clean reopens the entry page from page 1. Logging in there afterwards gives the
        // not-yet-set tip even with the seed password, so clean removed the stored password.
        out = console.run("page 1", "set textfield_pwd 123456", "op donothing_clean");
        assertTrue(out.contains("[4 hspp_mobpwdinit] opened Modal from page 1"));
        out = console.run("page 4", "set textfield_pwd 123456", "op donothing_relogin");
        assertTrue(out.contains("tip notification: 您还未设置工资条密码。"));
    }
}
