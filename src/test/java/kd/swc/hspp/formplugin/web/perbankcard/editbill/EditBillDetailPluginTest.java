/*
 * Opens the bank card change bill detail page through console commands and checks the returned
 * text for expected lines. One test uses bill 991 as stored and expects its before-and-after
 * values, approval record and attachment. The other first rewrites the stored bills to edittype 0
 * with a failure message, then expects the single-card view and an error notification.
 */
package kd.swc.hspp.formplugin.web.perbankcard.editbill;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.ConsoleScript;
import kd.bos.host.DataStore;

class EditBillDetailPluginTest {

    @Test
    void changeBillShowsBeforeAndAfter() {
        String out = new ConsoleScript().run("open hspp_bankcardbilldetail id=991");
        assertTrue(out.contains("value billno = YHKBG-2026-0001"));
        assertTrue(out.contains("visible a,c,d,e = false"));
        assertTrue(out.contains("approval record approvalrecord bill 991"));
        // The after-change value is expected in #276FF5 and the before-change value in #212121.
        assertTrue(out.contains("\"id\":\"bankcardnumafter\",\"type\":\"LabelAp\",\"fs\":14,\"fc\":\"#276FF5\",\"text\":\"6214 8301 0099 8877\""));
        assertTrue(out.contains("\"id\":\"bankcardnumbefore\",\"type\":\"LabelAp\",\"fs\":14,\"fc\":\"#212121\",\"text\":\"6214 8301 0022 3344\""));
        assertTrue(out.contains("\"id\":\"descriptionafter\",\"type\":\"LabelAp\",\"fs\":14,\"fc\":\"#276FF5\",\"text\":\"换新卡\""));
        assertTrue(out.contains("attachment attachment bound 新卡正面.jpg"));
    }

    @Test
    void newCardBillShowsItsValues() {
        ConsoleScript console = new ConsoleScript();
        // The predicate matches every bill row, and each row is saved before the page opens, so
        // the page reads edittype 0 and the failure text.
        DataStore.query("hsas_perbceditbill", row -> true).forEach(bill -> {
            bill.set("edittype", "0");
            bill.set("failmsg", "开户行信息有误");
            DataStore.save(bill);
        });
        String out = console.run("open hspp_bankcardbilldetail id=991");
        assertTrue(out.contains("visible editflex = false"));
        assertTrue(out.contains("value bankcardnum = 6214830100998877"));
        assertTrue(out.contains("value cardpurpose = [奖金卡]"));
        assertTrue(out.contains("error notification: 开户行信息有误"));
    }
}
