package kd.swc.hspp.formplugin.web.login;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.ConsoleScript;

/**
 * Checks the two gates of the mobile password entry page. Without the licence parameter it routes
 * to the error page with the no-licence text. A user who lacks query permission on the payslip, or
 * on the summary when isSum is 1, is refused before any page opens.
 */
class SalaryPwdInitPluginTest {

    @Test
    void licenceRefusedShowsNoLicencePage() {
        // The entry page is page 1 and the error page page 2; flexset is never made visible.
        String out = new ConsoleScript().run("open hspp_mobpwdinit");
        assertTrue(out.contains("[2 hspp_mobileerrorpage] label labelap = 您没有使用许可，无法访问，请联系管理员。"));
        assertFalse(out.contains("visible flexset"));
    }

    @Test
    void withoutPermissionThePageDoesNotOpen() {
        ConsoleScript console = new ConsoleScript();
        String out = console.run("user 2", "open hspp_mobpwdinit");
        // The refusal is printed without a page number because no page was created.
        assertTrue(out.contains("[hspp_mobpwdinit] not opened: 您没有“我的工资条”的“查询”权限，请联系管理员。"));
        out = console.run("user 3", "open hspp_mobpwdinit isSum=\"1\"");
        assertTrue(out.contains("not opened: 您没有“我的薪资汇总”的“查询”权限，请联系管理员。"));
    }
}
