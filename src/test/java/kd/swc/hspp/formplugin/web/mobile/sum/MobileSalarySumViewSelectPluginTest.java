/*
 * Checks the sum view picker that opens over the mobile sum page as page 2. Choosing a view closes
 * the picker and reloads the sums under that view, and closing a later picker with nothing chosen
 * is cancelled with a message.
 */
package kd.swc.hspp.formplugin.web.mobile.sum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.ConsoleScript;

class MobileSalarySumViewSelectPluginTest {

    @Test
    void choosingAViewReloadsTheSums() {
        ConsoleScript console = new ConsoleScript();
        console.run(MobileSalarySumPluginTest.OPEN);
        String out = console.run("op selectsumview");
        // The picker lists the views as labels and JSON texts; the assertion finds a view's text
        // in the output.
        assertTrue(out.contains("[2 hspp_sumviewselect] visible viewselectlab801 = true"));
        assertTrue(out.contains("\"text\":\"实发汇总\""));
        // Clicking viewflex802 closes the picker, relabels page 1 with the chosen view, and leaves
        // the base item with a single yuan total of ¥113,608.00.
        out = console.run("click viewflex802");
        assertTrue(out.contains("[2 hspp_sumviewselect] closed"));
        assertTrue(out.contains("[1 hspp_salaryslipdetailsum] label sumviewlabel = 实发汇总"));
        assertEquals("[\"¥113,608.00\"]", MobileSalarySumPluginTest.item(out, 0, 0).getJSONArray("pay").toJSONString());
    }

    @Test
    void closingWithNoneChosenIsRefused() {
        ConsoleScript console = new ConsoleScript();
        // After a view is chosen and the year is switched to 2025, the next picker opens as page
        // 3.
        console.run(MobileSalarySumPluginTest.OPEN, "op selectsumview", "click viewflex802",
            "event timecontrolap handleDate {\"dateType\":1,\"dateVal\":[\"2025\"]}");
        // Closing that picker without a click shows the prompt to choose a view and cancels the
        // close.
        String out = console.run("op selectsumview", "close");
        assertTrue(out.contains("[3 hspp_sumviewselect] message: 请选择汇总方案。"));
        assertTrue(out.contains("[3 hspp_sumviewselect] close cancelled"));
    }
}
