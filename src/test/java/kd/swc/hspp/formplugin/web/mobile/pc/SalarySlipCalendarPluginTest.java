/*
 * Checks the PC salary slip calendar: the licence gate, entry through the login page, eye masking
 * of pays, panel and tips toggles, and reloading by query date. OPEN and months are shared with
 * the PC detail test in this package. months returns the payrollList array rendered by the
 * calendar's custom control.
 */
package kd.swc.hspp.formplugin.web.mobile.pc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;

import kd.bos.host.ConsoleScript;

class SalarySlipCalendarPluginTest {

    /**
     * verifyCert=true gets past the licence check that a plain open fails, as the first test
     * shows.
     */
    static final String OPEN = "open hspp_pcsalaryslipdetail verifyCert=true";

    static JSONArray months(String out) {
        return ConsoleScript.data(out, "customcontrolap").getJSONArray("payrollList");
    }

    @Test
    void reachedFromLogInBehindTheLicence() {
        ConsoleScript console = new ConsoleScript();
        // Opening without the verifyCert parameter is refused with the no-licence message, and no
        // page opens.
        assertTrue(console.run("open hspp_pcsalaryslipdetail")
            .contains("[hspp_pcsalaryslipdetail] not opened: 您没有使用许可，无法访问，请联系管理员。"));
        // Passing through the show page with a new password and the login operation opens the
        // calendar as page 5.
        String out = console.run("open hspp_pcsalaryslipshow verifyCert=true", "set newpwd 123456", "op login");
        // The query date is set to 2026-11-25 and bounded from 2025-01-01 to 2026-12-31.
        assertTrue(out.contains("[5 hspp_pcsalaryslipdetail] value querydate = 2026-11-25"));
        assertTrue(out.contains("date querydate min = 2025-01-01\n[5 hspp_pcsalaryslipdetail] date querydate max = 2026-12-31"));
        // With a November query date, 11 months are listed, newest first, so January through
        // November with month 11 at index 0.
        assertEquals(11, months(out).size());
        assertEquals(11, months(out).getJSONObject(0).getIntValue("month"));
    }

    @Test
    void eyesCalendarAndTips() {
        ConsoleScript console = new ConsoleScript();
        console.run(OPEN);
        // closeeye replaces every pay with six asterisks, and openeye restores the formatted
        // amount without a currency sign.
        assertEquals("******", months(console.run("op closeeye")).getJSONObject(0).getJSONArray("data")
            .getJSONObject(0).getString("pay"));
        assertEquals("11,366.00", months(console.run("op openeye")).getJSONObject(0).getJSONArray("data")
            .getJSONObject(0).getString("pay"));
        assertTrue(console.run("op close").contains("visible calflex,close = false"));
        assertTrue(console.run("op open").contains("visible calflex,close = true"));
        assertTrue(console.run("op know").contains("visible tips = false"));
        // Running a query also hides the tips, just as the know operation does.
        assertTrue(console.run("set querydate 2025-05-01", "op querydata").contains("visible tips = false"));
    }

    @Test
    void queryDateReloadsOrIsRefused() {
        ConsoleScript console = new ConsoleScript();
        console.run(OPEN);
        String out = console.run("set querydate 2025-05-01", "op querydata");
        // A date in 2025 lists all 12 months, with December first.
        assertEquals(12, months(out).size());
        assertEquals("2025年12月工资", months(out).getJSONObject(0).getJSONArray("data").getJSONObject(0)
            .getString("caption"));
        // 2024-05-01 lies before the minimum 2025-01-01, so the error label is set instead of
        // reloading.
        out = console.run("set querydate 2024-05-01", "op querydata");
        assertTrue(out.contains("label laberror = 选择的日期不在可查询范围内，请重新选择。"));
    }
}
