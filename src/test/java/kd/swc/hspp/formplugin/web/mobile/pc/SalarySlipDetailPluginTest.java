/*
 * Opens a slip from the PC calendar and checks the detail shown with it. It covers the viewed flag
 * in storage and on the calendar entry, the amounts and bank card, eye masking, confirmation, and
 * the recycled case. It reuses the calendar test's OPEN command and months helper, and the
 * NOVEMBER event matches the mobile detail test.
 */
package kd.swc.hspp.formplugin.web.mobile.pc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.host.ConsoleScript;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class SalarySlipDetailPluginTest {

    private static final String NOVEMBER = "event customcontrolap showForm {\"month\":11,\"id\":\"1124\"}";

    /**
     * Returns the first child of the first group in payDetailList, the item the masking checks
     * follow from masked to unmasked.
     */
    private static JSONObject firstItem(String out) {
        return ConsoleScript.data(out, "detaillistap").getJSONArray("payDetailList").getJSONObject(0)
            .getJSONArray("children").getJSONObject(0);
    }

    @Test
    void slipDetailMaskedAndConfirmed() {
        ConsoleScript console = new ConsoleScript();
        console.run(SalarySlipCalendarPluginTest.OPEN);
        String out = console.run(NOVEMBER);
        assertTrue(new SWCDataServiceHelper("hspp_salaryslipstatus").queryOne(1224L).getBoolean("isview"));
        // The calendar entry is redrawn with view set to true in the same output that opens the
        // detail.
        assertTrue(SalarySlipCalendarPluginTest.months(out).getJSONObject(0).getJSONArray("data").getJSONObject(0)
            .getBooleanValue("view"));
        // The PC date range label has no parentheses, unlike the mobile detail's.
        assertTrue(out.contains("label labelap_daterange = 2026-11-01 ~ 2026-11-30"));
        assertTrue(out.contains("label labelap_issuedamount = ¥11,366.00"));
        assertEquals("¥11,011.00", firstItem(out).getString("value"));
        JSONObject card = ConsoleScript.data(out, "cardlistap").getJSONArray("bankCardList").getJSONObject(0);
        assertEquals("中国工商银行北京分行", card.getJSONObject("card").getString("name"));
        // The card's share of 10,866.00 is less than the 11,366.00 issued amount asserted above.
        assertEquals("10,866.00", card.getString("pay"));

        // closeeye masks both the item value and the issued-amount label with six asterisks;
        // openeye brings the currency-signed value back.
        out = console.run("op closeeye");
        assertEquals("******", firstItem(out).getString("value"));
        assertTrue(out.contains("label labelap_issuedamount = ******"));
        assertEquals("¥11,011.00", firstItem(console.run("op openeye")).getString("value"));

        // The salarycomfirm operation stores isconfirm, shows a success notification and updates
        // the calendar entry's confirm text.
        out = console.run("op salarycomfirm");
        assertTrue(new SWCDataServiceHelper("hspp_salaryslipstatus").queryOne(1224L).getBoolean("isconfirm"));
        assertTrue(out.contains("success notification: 工资条已确认"));
        assertEquals("已确认", SalarySlipCalendarPluginTest.months(out).getJSONObject(0).getJSONArray("data")
            .getJSONObject(0).getString("showConfirm"));
    }

    @Test
    void recycledSlipShowsItsMessage() {
        ConsoleScript console = new ConsoleScript();
        console.run(SalarySlipCalendarPluginTest.OPEN);
        // Slip 1121 in August is recycled, so no detail is shown, only the message.
        assertTrue(console.run("event customcontrolap showForm {\"month\":8,\"id\":\"1121\"}")
            .contains("message: 工资条已回收，无法查看明细。"));
    }
}
