package kd.swc.hspp.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.ConsoleScript;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Tests the mobile salary calendar on the seed payslips. It covers the licence gate, the month
 * list sent to customcontrolap, masking by the eye operations, expanding sums, clipping a chosen
 * time range, totals when an amount is missing, and the account and summary permission checks.
 * OPEN adds verifyCertFlag 1, which the plain open lacks. firstSlip reads the first slip of the
 * first month from the last data sent.
 */
class MobileSalaryCalendarPluginTest {

    private static final String OPEN = "open hspp_mobilesalarycalendar verifyCertFlag=\"1\"";

    /**
     * ConsoleScript.data keeps the last matching line, so after several sends this reads the
     * latest state.
     */
    private static JSONObject firstSlip(String out) {
        JSONArray months = ConsoleScript.data(out, "customcontrolap").getJSONArray("payrollList");
        return months.getJSONObject(0).getJSONArray("data").getJSONObject(0);
    }

    @Test
    void plainOpenShowsNoLicencePage() {
        assertTrue(new ConsoleScript().run("open hspp_mobilesalarycalendar")
            .contains("[2 hspp_mobileerrorpage] label labelap = 您没有使用许可，无法访问，请联系管理员。"));
    }

    @Test
    void calendarShowsTheLastYearNewestFirst() {
        // The newest slip is in November 2026. The calendar shows 2026, lists 11 months newest
        // first, and counts two slips waiting for confirmation.
        String out = new ConsoleScript().run(OPEN);
        assertTrue(out.contains("label timelabel = 2026"));
        assertTrue(out.contains("label label_description = 您有2份工资条待确认。"));
        JSONArray months = ConsoleScript.data(out, "customcontrolap").getJSONArray("payrollList");
        assertEquals(11, months.size());
        assertEquals("11月", months.getJSONObject(0).getString("showMonth"));
        JSONObject slip = firstSlip(out);
        assertEquals("2026年11月工资", slip.getString("caption"));
        assertEquals("2026-11-01 ~ 2026-11-30", slip.getString("dateRange"));
        assertEquals("¥", slip.getString("currencySign"));
        // Pay is grouped by thousands with two places, and the currency sign comes in its own
        // field.
        assertEquals("11,366.00", slip.getString("pay"));
        assertEquals("待确认", slip.getString("showConfirm"));
        // A slip waiting for confirmation comes with view set to false.
        assertFalse(slip.getBooleanValue("view"));
        // Totals are kept per currency, so the ¥ and $ totals appear as separate texts.
        assertTrue(out.contains("\"text\":\"¥143,066.00\""));
        assertTrue(out.contains("\"text\":\"$1,480.00\""));
    }

    @Test
    void eyesAndSumsMaskAndShow() {
        ConsoleScript console = new ConsoleScript();
        console.run(OPEN);
        // closeeye replaces each pay and the -1 entry with six asterisks, and openeye brings the
        // values back.
        String out = console.run("op closeeye");
        assertEquals("******", firstSlip(out).getString("pay"));
        assertTrue(out.contains("-1 = ******"));
        out = console.run("op openeye");
        assertEquals("11,366.00", firstSlip(out).getString("pay"));
        assertTrue(out.contains("-1 = ¥124,971.00"));
        // sumdown makes sumup visible and shows the total and net panels whose keys end in -2.
        out = console.run("op sumdown");
        assertTrue(out.contains("visible sumup = true"));
        assertTrue(out.matches("(?s).*visible totalflex\\S*-2,netflex\\S*-2 = true.*"));
    }

    @Test
    void timeChoiceIsClippedToTheSlips() {
        ConsoleScript console = new ConsoleScript();
        console.run(OPEN);
        // The picker range, 2025-01 to 2026-11, is the span of the seed slips.
        JSONObject picker = ConsoleScript.data(console.run("op selecttime"), "timecontrolap").getJSONObject("data");
        assertEquals("[\"2025-01\",\"2026-11\"]", picker.getJSONArray("dateRange").toJSONString());
        // A year wholly before that span gets an error in the calendar data instead of a month
        // list.
        String out = console.run("event timecontrolap handleDate {\"dateType\":1,\"dateVal\":[\"2024\"]}");
        assertEquals("选择的日期不在可查询范围内，请重新选择。", ConsoleScript.data(out, "customcontrolap").getString("msg"));
        // A range that starts before the span is clipped to 2025-01 through 2025-06 and a message
        // says so. June is listed first, and its second slip reads 1,234.57.
        out = console.run("event timecontrolap handleDate {\"dateType\":2,\"dateVal\":[\"2024-11\",\"2025-06\"]}");
        assertTrue(out.contains("message: 仅支持查询2025-01～2025-06的工资条。"));
        JSONArray june = ConsoleScript.data(out, "customcontrolap").getJSONArray("payrollList").getJSONObject(0)
            .getJSONArray("data");
        assertEquals("1,234.57", june.getJSONObject(1).getString("pay"));
    }

    @Test
    void totalsSkipMissingAmounts() {
        ConsoleScript console = new ConsoleScript();
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hspp_salarycalendar");
        // Clears netsalary on the record the test treats as November and saves it, before the
        // calendar loads.
        DynamicObject november = helper.queryOne(1124L);
        november.set("netsalary", null);
        helper.saveOne(november);
        String out = console.run(OPEN);
        // With the amount gone, the yen total changes instead of failing, and the slip shows -
        // with an empty currency sign.
        assertTrue(out.contains("\"text\":\"¥113,605.00\""));
        assertEquals("-", firstSlip(out).getString("pay"));
        assertEquals("", firstSlip(out).getString("currencySign"));
    }

    @Test
    void entryChecksAndSumPermission() {
        ConsoleScript console = new ConsoleScript();
        // User 3 has no account, so the page shows the no-account text instead of the calendar.
        assertTrue(console.run("user 3", OPEN).contains("label labelap = 您的账号在系统中不存在。"));
        // Summary permission is checked when the operation runs. User 2, switched in after
        // opening, gets an error notification, while user 1 opens the summary as a floating page.
        String out = console.run("user 1", OPEN, "user 2", "op salaryslipdetailsum");
        assertTrue(out.contains("error notification: 您没有“我的薪资汇总”的“查询”权限，请联系管理员。"));
        assertTrue(console.run("user 1", "op salaryslipdetailsum").contains("hspp_salaryslipdetailsum] opened Floating"));
    }
}
