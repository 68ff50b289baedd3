/*
 * Exercises the mobile yearly salary sum page: the licence gate, item totals split by currency and
 * by month, eye masking, year choice, sum view choice, and refusals. The item helper picks one
 * item out of the sumlistap JSON by group and item index. The months helper flattens an item's
 * monthly entries into one string, so a contains check can test month order. Some tests edit
 * DataStore rows before opening to force edge cases. OPEN and item are shared with the view-select
 * test.
 */
package kd.swc.hspp.formplugin.web.mobile.sum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.ConsoleScript;
import kd.bos.host.DataStore;

class MobileSalarySumPluginTest {

    static final String OPEN = "open hspp_salaryslipdetailsum verifyCertFlag=\"1\"";

    /** The items of the sum list's groups, by name. */
    static JSONObject item(String out, int group, int item) {
        // The lookup goes by position, group index then item index in payrollSumList, so both
        // indices must exist in the rendered JSON.
        return ConsoleScript.data(out, "sumlistap").getJSONArray("payrollSumList").getJSONObject(group)
            .getJSONArray("data").getJSONObject(item);
    }

    /**
     * Builds a string such as 2026.11["¥11,011.00"] 2026.10[...]: each month, then its pay array
     * as JSON, then a space; trim drops the last space.
     */
    private static String months(JSONObject item) {
        StringBuilder months = new StringBuilder();
        JSONArray data = item.getJSONArray("data");
        for (int i = 0; i < data.size(); i++) {
            months.append(data.getJSONObject(i).getString("month")).append(data.getJSONObject(i).getJSONArray("pay"))
                .append(' ');
        }
        return months.toString().trim();
    }

    @Test
    void plainOpenShowsNoLicencePage() {
        // A plain open without verifyCertFlag replaces the page with the mobile error page showing
        // the no-licence text.
        assertTrue(new ConsoleScript().run("open hspp_salaryslipdetailsum")
            .contains("hspp_mobileerrorpage] label labelap = 您没有使用许可，无法访问，请联系管理员。"));
    }

    @Test
    void sumViewItemsByMonthAndCurrency() {
        String out = new ConsoleScript().run(OPEN);
        assertTrue(out.contains("label sumviewlabel = 年度工资汇总"));
        assertEquals("应发", ConsoleScript.data(out, "sumlistap").getJSONArray("payrollSumList").getJSONObject(0)
            .getString("name"));
        JSONObject base = item(out, 0, 0);
        assertEquals("基本工资", base.getString("name"));
        // Totals are kept per currency: the yuan months add up to ¥110,058.00, and the dollar slip
        // gives a separate $1,800.00 entry.
        assertEquals("[\"¥110,058.00\",\"$1,800.00\"]", base.getJSONArray("pay").toJSONString());
        assertTrue(months(base).startsWith("2026.11[\"¥11,011.00\"] 2026.10"));
        // June appears twice, one entry per currency, yuan first and then dollar.
        assertTrue(months(base).contains("2026.06[\"¥11,006.00\"] 2026.06[\"$1,800.00\"]"));
        JSONObject allowance = item(out, 0, 1);
        assertTrue(months(allowance).contains("2026.06[\"¥2,000.00\"] 2026.05"));
        JSONObject overtime = item(out, 0, 2);
        assertEquals("[\"¥1,600.00\"]", overtime.getJSONArray("pay").toJSONString());
        // Months without overtime still get an entry with a dash. The overtime item therefore has
        // 11 entries, while its total ¥1,600.00 includes September's ¥800.00.
        assertTrue(months(overtime).contains("2026.09[\"¥800.00\"] 2026.08[\"-\"] 2026.07[\"-\"]"));
        assertEquals(11, overtime.getJSONArray("data").size());
    }

    @Test
    void eyesMaskTheSums() {
        ConsoleScript console = new ConsoleScript();
        console.run(OPEN);
        assertEquals("[\"******\",\"******\"]", item(console.run("op closeeye"), 0, 0).getJSONArray("pay")
            .toJSONString());
        assertEquals("[\"¥110,058.00\",\"$1,800.00\"]", item(console.run("op openeye"), 0, 0).getJSONArray("pay")
            .toJSONString());
    }

    @Test
    void timeChoiceReloads() {
        ConsoleScript console = new ConsoleScript();
        console.run(OPEN);
        JSONObject picker = ConsoleScript.data(console.run("op selecttime"), "timecontrolap").getJSONObject("data");
        assertEquals("2", picker.getString("datePanelType"));
        // Choosing the year 2025 reloads the sums; the checked item is in group 1, and its dollar
        // total keeps cents, $1,234.57.
        String out = console.run("event timecontrolap handleDate {\"dateType\":1,\"dateVal\":[\"2025\"]}");
        assertEquals("[\"¥126,120.00\",\"$1,234.57\"]", item(out, 1, 0).getJSONArray("pay").toJSONString());
    }

    @Test
    void personWithoutSlipsSeesTheMessage() {
        // User 2 has no slips: the page sets the date-range message in its error label, and no
        // line starting with error: is output.
        String out = new ConsoleScript().run("user 2", OPEN);
        assertTrue(out.contains("label errorlabel = 选择的日期不在可查询范围内，请重新选择。"));
        assertFalse(out.contains("error:"));
    }

    @Test
    void headerTotalsFollowTheChosenSumView() {
        ConsoleScript console = new ConsoleScript();
        console.run(OPEN, "op selectsumview");
        String out = console.run("click viewflex802");
        // Cuts the output between the last totalflex and netflex metadata, so only the header
        // total drawn after the view switch is checked.
        String total = out.substring(out.lastIndexOf("metadata totalflex"), out.lastIndexOf("metadata netflex"));
        assertTrue(total.contains("¥143,066.00"));
        // Under the chosen view the header has only the yuan total ¥143,066.00, with no dollar
        // part.
        assertFalse(total.contains("$"));
    }

    @Test
    void slipWithoutCurrencyRecordShowsUnsignedTotals() {
        ConsoleScript console = new ConsoleScript();
        DynamicObject calendar = DataStore.query("hspp_salarycalendar", row -> row.getLong("id") == 1125L).get(0);
        // Calendar 1125 gets currency id 9, and slip 1325 loses its calCurrencyId below. Its
        // 1,800.00 is then shown with no currency sign, while the yuan total is unchanged.
        calendar.set("calcurrency", 9L);
        DataStore.save(calendar);
        DynamicObject slip = DataStore.query("hspp_salaryslipdetail", row -> row.getLong("id") == 1325L).get(0);
        // The key is removed together with its trailing comma, so the stored data stays valid
        // JSON.
        slip.set("data", slip.getString("data").replace("\"calCurrencyId\":2,", ""));
        DataStore.save(slip);
        JSONObject base = item(console.run(OPEN), 0, 0);
        assertEquals("[\"¥110,058.00\",\"1,800.00\"]", base.getJSONArray("pay").toJSONString());
    }

    @Test
    void otherPersonAndMissingSumViewsAreRefused() {
        ConsoleScript console = new ConsoleScript();
        // Asking for another person's sums with querypersonid is refused on the error page with a
        // permission message.
        assertTrue(console.run("open hspp_salaryslipdetailsum verifyCertFlag=\"1\" querypersonid=\"1002\"")
            .contains("hspp_mobileerrorpage] label labelap = 您没有权限查询该人员的薪资汇总。"));
        // With every sum view deleted, opening shows a message that no sum view is available.
        DataStore.delete("hsbs_salslipsumview", row -> true);
        assertTrue(console.run(OPEN).contains("message: 暂无可查询的工资条汇总方案。"));
    }
}
