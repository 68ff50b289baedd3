/*
 * Checks the card tile page embedded in the board. Its open operation shows that card's detail
 * read-only. Its refresh redraws from stored data and, with approval on, also notifies the board.
 */
package kd.swc.hspp.formplugin.web.perbankcard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.ConsoleScript;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class PerBankCardPagePluginTest {

    @Test
    void tileOpensItsCardReadOnly() {
        ConsoleScript console = new ConsoleScript();
        console.run(PerBankCardPreViewPluginTest.OPEN);
        String out = console.run("page 3", "op donothing_openbankcard", "show");
        assertTrue(out.contains("[5 hspp_perbankdetail] opened Floating from page 3"));
        // The detail receives only the card id, under the bankcardid parameter.
        assertTrue(out.contains("[5 hspp_perbankdetail] params {\"bankcardid\":961}"));
        assertTrue(out.contains("[5 hspp_perbankdetail] status VIEW"));
    }

    @Test
    void refreshRedrawsFromTheStoredCard() {
        ConsoleScript console = new ConsoleScript();
        console.run(PerBankCardPreViewPluginTest.OPEN);
        // Card 961 is changed directly in storage after the board is open, so only a refresh can
        // show the new number.
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hrpi_perbankcard");
        DynamicObject card = helper.queryOne(961L);
        card.set("bankcardnum", "6222020200199999999");
        helper.saveOne(card);
        String out = console.run("page 3", "op donothing_refresh");
        assertTrue(out.contains("[3 hspp_perbankcard] label bankcardnum = 6222020200199999999"));
        assertFalse(out.contains("银行卡已提交审批"));
        // With approval on, the same refresh also posts the submitted-for-approval notice on board
        // page 1; with it off, as above, the notice is absent.
        out = console.run("param bankcardaudit 1", "op donothing_refresh");
        assertTrue(out.contains("[1 hspp_bankcardperview] success notification: 银行卡已提交审批，可在变更记录中查看审批进度。"));
    }
}
