package kd.swc.hspp.formplugin.web.login.pc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.ConsoleScript;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Checks the PC shell page. Without verifyCert it is not opened, with the no-licence text. With it
 * and a stored password, the set page is closed and the login page opens inside the shell. After
 * the password record is deleted, the run ends with the set page opening in flexpanelap_content.
 */
class SalarySlipShowPluginTest {

    @Test
    void shellShowsSetOrLogInBehindTheLicence() {
        ConsoleScript console = new ConsoleScript();
        assertTrue(console.run("open hspp_pcsalaryslipshow")
            .contains("[hspp_pcsalaryslipshow] not opened: 您没有使用许可，无法访问，请联系管理员。"));
        String out = console.run("open hspp_pcsalaryslipshow verifyCert=true");
        assertTrue(out.contains("[3 hspp_pcpwdset] closed\n[4 hspp_pcpwdlogin] opened InContainer"));
        new SWCDataServiceHelper("hspp_salarypwd").deleteByFilter(new QFilter[]{new QFilter("person", "=", 1001L)});
        out = console.run("open hspp_pcsalaryslipshow verifyCert=true");
        assertTrue(out.endsWith("[6 hspp_pcpwdset] opened InContainer in flexpanelap_content from page 5\n"));
    }
}
