/*
 * Opens the bill preview through console commands and checks the listed bills, then checks that
 * clicking a row opens that bill's detail.
 */
package kd.swc.hspp.formplugin.web.perbankcard.editbill;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.ConsoleScript;

class EditBillPerviewPluginTest {

    @Test
    void billsWithTheirStatusAndARowOpensTheBill() {
        ConsoleScript console = new ConsoleScript();
        String out = console.run("open hspp_bankcardperview", "page 1", "op vieweditbill");
        assertTrue(out.contains("[5 hspp_bankcardbillperview] value entryentity[0].billno = YHKBG-2026-0001"));
        assertTrue(out.contains("card entryentity row 0 visible a,c,d,e = false"));
        // Reusing the same console keeps page 5 open, so its row click opens the detail as page 6.
        out = console.run("row entryentity 0");
        assertTrue(out.contains("[6 hspp_bankcardbilldetail] opened Floating from page 5"));
    }

    @Test
    void personWithoutBillsSeesNone() {
        // Person 1002 is expected to have no entry rows.
        String out = new ConsoleScript().run("open hspp_bankcardbillperview personId=1002");
        assertTrue(!out.contains("value entryentity"));
    }
}
