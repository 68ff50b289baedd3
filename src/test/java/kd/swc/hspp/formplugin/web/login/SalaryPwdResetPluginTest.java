package kd.swc.hspp.formplugin.web.login;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.ConsoleScript;

/**
 * Checks the mobile reset page. A confirmation that differs is flagged as soon as it is typed. A
 * matching pair saves, reports success, disables the confirm button, clears the adjustment
 * confirmation cache for person 1001 and opens the entry page. After that only the new password
 * logs in.
 */
class SalaryPwdResetPluginTest {

    @Test
    void resetSavesAndNewPasswordLogsIn() {
        ConsoleScript console = new ConsoleScript();
        // The mismatch shows on set, before any confirm runs.
        String out = console.run("open hspp_mobpwdreset", "set textfield_newpwd 654321", "set textfield_verifypwd 65432");
        assertTrue(out.contains("metadata textfield_verifypwd {\"bc\":\"#FB2323\"}"));
        assertTrue(out.contains("tip notification: 两次输入的密码不一致。"));
        out = console.run("set textfield_verifypwd 654321", "op donothing_confirm");
        assertTrue(out.contains("[1 hspp_mobpwdreset] message: 设置密码成功"));
        assertTrue(out.contains("[1 hspp_mobpwdreset] enable btnconfirm = false"));
        assertTrue(out.contains("[2 hspp_mobpwdinit] opened Modal"));
        assertTrue(out.contains("hcdm: adjustment confirmation cache cleared for person 1001"));
        // The seed password 123456 no longer works once the reset has saved 654321.
        out = console.run("page 2", "set textfield_pwd 123456", "op donothing_relogin");
        assertTrue(out.contains("密码错误，请重新输入。"));
        out = console.run("set textfield_pwd 654321", "op donothing_relogin");
        assertTrue(out.contains("hspp_mobilesalarycalendar] opened Modal"));
    }

    @Test
    void emptyConfirmationIsRefused() {
        // Confirming with no confirmation typed marks that field and cancels the operation;
        // nothing is saved.
        String out = new ConsoleScript().run("open hspp_mobpwdreset", "set textfield_newpwd 654321",
            "op donothing_confirm");
        assertTrue(out.contains("metadata textfield_verifypwd {\"bc\":\"#FB2323\"}"));
        assertTrue(out.contains("operation donothing_confirm cancelled"));
        assertFalse(out.contains("设置密码成功"));
    }
}
