package kd.swc.hspp.formplugin.web.login;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.ConsoleScript;

/**
 * Checks that login on the success page opens the entry page while a password exists. Once clean
 * on that entry page has removed the password, the same login is cancelled.
 */
class SalaryPwdSuccessPluginTest {

    @Test
    void loginGoesOnOnlyWithPassword() {
        ConsoleScript console = new ConsoleScript();
        assertTrue(console.run("open hspp_mobpwdsuccess", "op donothing_login")
            .contains("[2 hspp_mobpwdinit] opened Modal from page 1"));
        String out = console.run("page 2", "set textfield_pwd 123456", "op donothing_clean", "page 1",
            "op donothing_login");
        assertTrue(out.contains("[1 hspp_mobpwdsuccess] operation donothing_login cancelled"));
    }
}
