/*
 * Drives the mobile salary calendar and its slip detail page through a ConsoleScript session, then
 * checks the output text and the stored slip status. Each test opens the calendar with the cert
 * flag set and fires the showForm event for a month and slip id. The detail then opens as page 2
 * above the calendar on page 1. Assertions read labels from the output, or JSON that
 * ConsoleScript.data pulls out for a named control. Some tests change DataStore or the privacy
 * settings first to force a case.
 */
package kd.swc.hspp.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.host.ConsoleScript;
import kd.bos.host.DataStore;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class MobileSalaryDetailPluginTest {

    private static final String OPEN = "open hspp_mobilesalarycalendar verifyCertFlag=\"1\"";
    /**
     * The event payload names calendar month 11 and slip id 1124; the status checks below query
     * status row 1224, not 1124.
     */
    private static final String NOVEMBER = "event customcontrolap showForm {\"month\":11,\"id\":\"1124\"}";

    @Test
    void detailShowsHeadItemsAndMaskedCards() {
        ConsoleScript console = new ConsoleScript();
        console.run(OPEN);
        String out = console.run(NOVEMBER);
        // Opening the detail alone is enough to set isview on the status row.
        assertTrue(new SWCDataServiceHelper("hspp_salaryslipstatus").queryOne(1224L).getBoolean("isview"));
        assertTrue(out.contains("[2 hspp_mobilesaldetail] label labelap_daterange = (2026-11-01 ~ 2026-11-30)"));
        // The issued amount is the sum of the payouts: 10,866.00 to the bank card plus the 500.00
        // cash entry checked below gives 11,366.00.
        assertTrue(out.contains("label labelap_issuedamount = ¥11,366.00"));
        assertTrue(out.contains("label labelap_description = 本月含补发"));
        JSONArray groups = ConsoleScript.data(out, "detaillistap").getJSONArray("payDetailList");
        assertEquals("应发", groups.getJSONObject(0).getString("name"));
        assertEquals("¥11,011.00", groups.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("value"));
        // Group 2, child 1 holds a bare number with no currency sign or grouping, so not every
        // item is formatted as money.
        assertEquals("21.5", groups.getJSONObject(2).getJSONArray("children").getJSONObject(1).getString("value"));
        JSONArray cards = ConsoleScript.data(out, "cardlistap").getJSONArray("bankCardList");
        JSONObject bank = cards.getJSONObject(0).getJSONObject("card");
        // The 19-digit number keeps its first four and last four digits, and the 11 digits between
        // them become asterisks.
        assertEquals("6222***********3445", bank.getString("number"));
        assertEquals("张*", bank.getString("accountName"));
        assertEquals("中国工商银行北京分行", bank.getString("name"));
        // A masked card starts with its eye closed; its id is read here so the next event can open
        // that card.
        assertFalse(bank.getBooleanValue("openEye"));
        assertEquals("cash", cards.getJSONObject(1).getString("type"));
        assertEquals("500.00", cards.getJSONObject(1).getString("pay"));

        // The openEye payload is an array of card id and eye state; the reply redraws the card
        // list with the full number.
        out = console.run("event cardlistap openEye [{\"id\":\"" + bank.getString("id") + "\",\"openEye\":true}]");
        JSONObject opened = ConsoleScript.data(out, "cardlistap").getJSONArray("bankCardList").getJSONObject(0);
        assertEquals("6222020200112233445", opened.getJSONObject("card").getString("number"));
        assertTrue(opened.getJSONObject("card").getBooleanValue("openEye"));
    }

    @Test
    void withoutPrivacyMaskingCardsOfferNoEye() {
        ConsoleScript console = new ConsoleScript();
        // Removing the LIST entry from the privacy settings turns masking off. The card then
        // arrives unmasked, its eye already open, and showEye false so no toggle is offered.
        DataStore.settings("privacy").remove("LIST");
        String out = console.run(OPEN, NOVEMBER);
        JSONObject bank = ConsoleScript.data(out, "cardlistap").getJSONArray("bankCardList").getJSONObject(0);
        assertFalse(bank.getBooleanValue("showEye"));
        assertTrue(bank.getJSONObject("card").getBooleanValue("openEye"));
        assertEquals("6222020200112233445", bank.getJSONObject("card").getString("number"));
    }

    @Test
    void confirmTellsTheCalendar() {
        ConsoleScript console = new ConsoleScript();
        console.run(OPEN, NOVEMBER);
        // Confirming on the detail stores isconfirm and also redraws the calendar on page 1 in the
        // same output, updating its pending-count label and the slip's confirm text.
        String out = console.run("op donothing_ok");
        assertTrue(new SWCDataServiceHelper("hspp_salaryslipstatus").queryOne(1224L).getBoolean("isconfirm"));
        assertTrue(out.contains("[2 hspp_mobilesaldetail] visible confirmed = true"));
        assertTrue(out.contains("[1 hspp_mobilesalarycalendar] label label_description = 您有1份工资条待确认。"));
        JSONObject slip = ConsoleScript.data(out, "customcontrolap").getJSONArray("payrollList").getJSONObject(0)
            .getJSONArray("data").getJSONObject(0);
        assertEquals("已确认", slip.getString("showConfirm"));
    }

    @Test
    void recycledSlipsShowTheirMessage() {
        ConsoleScript console = new ConsoleScript();
        console.run(OPEN);
        // Slip 1121 in August is recycled, so the detail page itself shows the message.
        String out = console.run("event customcontrolap showForm {\"month\":8,\"id\":\"1121\"}");
        assertTrue(out.contains("[2 hspp_mobilesaldetail] message: 工资条已回收，无法查看明细。"));
        // Deleting calendar row 1124 leaves the open calendar stale. After close returns to page
        // 1, the November event is refused by the calendar itself, the slip drops out of the
        // redrawn list, and no detail page opens.
        DataStore.delete("hspp_salarycalendar", row -> row.getLong("id") == 1124L);
        out = console.run("close", NOVEMBER);
        assertTrue(out.contains("[1 hspp_mobilesalarycalendar] message: 工资条已回收，无法查看明细。"));
        assertFalse(ConsoleScript.data(out, "customcontrolap").toJSONString().contains("\"1124\""));
        assertFalse(out.contains("hspp_mobilesaldetail] opened"));
    }

    @Test
    void remarkOpensInDialog() {
        ConsoleScript console = new ConsoleScript();
        console.run(OPEN, NOVEMBER);
        // The remark dialog opens as page 3 and shows the same text as the detail's description
        // label.
        assertTrue(console.run("op viewnotice")
            .contains("[3 hspp_mobileremarkdialog] label labelap_remark = 本月含补发"));
    }
}
