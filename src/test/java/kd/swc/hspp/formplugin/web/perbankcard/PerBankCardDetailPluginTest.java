/*
 * Tests the bank card detail page reached from the card board. It covers adding a card with number
 * checks, adding under approval, changing, pending bills, deleting with confirmation and
 * permission, scanning a number, and closing with unsaved changes. Sessions start with the board's
 * OPEN command. The board is page 1, the card tiles are pages 2 and 3, the privacy prompt is page
 * 4, and the detail opens as page 5. Checks read storage through DataStore queries and
 * SWCDataServiceHelper as well as the output text.
 */
package kd.swc.hspp.formplugin.web.perbankcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.ConsoleScript;
import kd.bos.host.DataStore;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

class PerBankCardDetailPluginTest {

    /**
     * This number is not on file, so a save with it passes the duplicate check.
     */
    private static final String NEW_CARD = "set bankcardnumedit 6228480000111122";

    private static List<DynamicObject> cards(String number) {
        // Matches on the exact stored bankcardnum string, so an empty list means no card row has
        // the number.
        return DataStore.query("hrpi_perbankcard", row -> number.equals(row.getString("bankcardnum")));
    }

    /** The board, and the detail page of card 961 opened from its tile (page 5). */
    private static ConsoleScript openCard() {
        // Page 3 is the tile of card 961, so its detail opens as page 5 in VIEW status.
        ConsoleScript console = new ConsoleScript();
        console.run(PerBankCardPreViewPluginTest.OPEN, "page 3", "op donothing_openbankcard");
        return console;
    }

    @Test
    void addCardChecksNumberThenSaves() {
        ConsoleScript console = new ConsoleScript();
        String out = console.run(PerBankCardPreViewPluginTest.OPEN, "page 1", "op createcard");
        // The new-card page is filled with the current user's name.
        assertTrue(out.contains("[5 hspp_perbankdetail] value usernameedit = 张三"));
        // A space in the number fails the digits-only check before anything is saved.
        out = console.run("set bankcardnumedit \"6222 0000\"", "op donothing_save");
        assertTrue(out.contains("error notification: 银行账号仅允许录入数字。"));
        // A number already stored on a card is refused as a duplicate.
        out = console.run("set bankcardnumedit 6222020200112233445", "op donothing_save");
        assertTrue(out.contains("error notification: 银行账号已存在。"));
        // A new number with a bank and two purposes saves one card row, closes the detail and
        // raises the board count from 2 to 3.
        out = console.run(NEW_CARD, "set bankdepositedit 603", "set cardpurposeedit 951,953", "op donothing_save");
        assertEquals(1, cards("6228480000111122").size());
        assertTrue(out.contains("label myperbankcard = 我的银行卡 (3)"));
        assertTrue(out.contains("[5 hspp_perbankdetail] closed"));
    }

    @Test
    void addCardWithApprovalFilesABill() {
        ConsoleScript console = new ConsoleScript();
        // param bankcardaudit 1 turns approval on, so saving files an edit bill instead of writing
        // a card.
        console.run("param bankcardaudit 1", PerBankCardPreViewPluginTest.OPEN, "page 1", "op createcard");
        // With no number typed yet the save goes on to the attachment check.
        String out = console.run("op donothing_save");
        assertTrue(out.contains("error notification: 当前银行卡变更记录将提交审批，请维护附件信息。"));
        out = console.run(NEW_CARD, "attach attachment 银行卡.jpg", "op donothing_save");
        // No card row is written. The bill with edit type "0" holds the number in its first entry,
        // and exactly one attachment is tied to that bill by form and pkid.
        assertTrue(cards("6228480000111122").isEmpty());
        DynamicObject bill = DataStore.query("hsas_perbceditbill", row -> "0".equals(row.getString("edittype"))).get(0);
        assertEquals("6228480000111122", bill.getDynamicObjectCollection("entryentity").get(0)
            .getString("modifybankaccount"));
        assertEquals(1, DataStore.query("bos_attachment", row -> "hsas_perbceditbill".equals(row.getString("form"))
            && row.getString("pkid").equals(bill.getString("id"))).size());
        assertTrue(out.contains("success notification: 银行卡已提交审批，可在变更记录中查看审批进度。"));
    }

    @Test
    void changeCardDirectlyOrRefusedWhenDeleted() {
        ConsoleScript console = openCard();
        String out = console.run("show");
        assertTrue(out.contains("value bankcardnumedit = 6222020200112233445"));
        assertTrue(out.contains("银行卡正面.jpg"));
        // With approval off, changing and saving writes username straight to card 961 and redraws
        // its tile on page 3.
        out = console.run("op donothing_change", "set usernameedit 张小三", "op donothing_save");
        assertEquals("张小三", new SWCDataServiceHelper("hrpi_perbankcard").queryOne(961L).getString("username"));
        assertTrue(out.contains("[3 hspp_perbankcard] label username = 张小三"));

        // Marking the stored card deleted behind the open page makes the next save refuse; page 5
        // returns to the detail first.
        DynamicObject card = new SWCDataServiceHelper("hrpi_perbankcard").queryOne(961L);
        card.set("isdelete", "1");
        new SWCDataServiceHelper("hrpi_perbankcard").saveOne(card);
        assertTrue(console.run("page 5", "op donothing_save").contains("error notification: 银行卡已删除，无法变更。"));
    }

    @Test
    void pendingBillOfTheCard() {
        ConsoleScript console = new ConsoleScript();
        // The card on tile page 2 has a bill in approval, so viewedit opens it floating; card 961
        // has none and gets a message.
        console.run(PerBankCardPreViewPluginTest.OPEN, "page 2", "op donothing_openbankcard");
        assertTrue(console.run("op viewedit").contains("hspp_bankcardbilldetail] opened Floating"));
        console = openCard();
        assertTrue(console.run("op viewedit").contains("message: 暂无审批中的变更记录。"));
    }

    @Test
    void deleteAsksThenDeletesOrNeedsPermission() {
        ConsoleScript console = openCard();
        // User 2 lacks the delete permission, so the error comes before any confirmation.
        String out = console.run("user 2", "op donothing_delete");
        assertTrue(out.contains("error notification: 您没有“我的银行卡”的“删除”权限，请联系管理员。"));
        out = console.run("user 1", "op donothing_delete");
        assertTrue(out.contains("confirm OKCancel: 确定删除？"));
        // Answering yes sets isdelete to "1", moves pay setting 998 to the other card 962, and
        // drops the board count to 1.
        out = console.run("answer yes");
        assertEquals("1", new SWCDataServiceHelper("hrpi_perbankcard").queryOne(961L).getString("isdelete"));
        assertEquals(962L, new SWCDataServiceHelper("hsas_paysetting").queryOne(998L).getLong("perbankcard"));
        assertTrue(out.contains("hspp_bankcardperview] label myperbankcard = 我的银行卡 (1)"));
    }

    @Test
    void ocrFillsTheNumberFromPlainTextOnly() {
        ConsoleScript console = new ConsoleScript();
        console.run(PerBankCardPreViewPluginTest.OPEN, "page 1", "op createcard");
        // Plain UTF-8 text with spaces in the number is sent Base64 encoded as fileData; the
        // filled value has the spaces removed.
        String text = Base64.getEncoder().encodeToString("卡号 6228 4800 0011 1122".getBytes(StandardCharsets.UTF_8));
        assertTrue(console.run("event ocrap selectPic {\"fileData\":\"" + text + "\"}")
            .contains("value bankcardnumedit = 6228480000111122"));
        // Four bytes that are not readable text give no number, and an error notification is
        // shown.
        String picture = Base64.getEncoder().encodeToString(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        assertTrue(console.run("event ocrap selectPic {\"fileData\":\"" + picture + "\"}")
            .contains("error notification: 未识别到银行账号，请重新扫描。"));
    }

    @Test
    void closingWithChangesAsksFirst() {
        ConsoleScript console = openCard();
        // Closing an unchanged page asks nothing. After a change it asks first, and yes refreshes
        // the detail.
        assertFalse(console.run("op donothing_close").contains("confirm"));
        String out = console.run("op donothing_change", "set descriptionedit 备注", "op donothing_close");
        assertTrue(out.contains("confirm OKCancel: 确定退出？"));
        assertTrue(console.run("answer yes").contains("[5 hspp_perbankdetail] refresh"));
    }
}
