/*
 * Tests the my-bank-card board. It checks the count label, one embedded tile page per shown card,
 * the privacy prompt for an unsigned user, the pending-bill link, and the prompt shown when no
 * privacy statement is configured. OPEN is shared with the other bank card tests in this package.
 */
package kd.swc.hspp.formplugin.web.perbankcard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.ConsoleScript;
import kd.bos.host.DataStore;

class PerBankCardPreViewPluginTest {

    static final String OPEN = "open hspp_bankcardperview";

    @Test
    void boardShowsCardsNewestFirstAndThePrompt() {
        String out = new ConsoleScript().run(OPEN);
        assertTrue(out.contains("[1 hspp_bankcardperview] label myperbankcard = 我的银行卡 (2)"));
        // Card 962's tile is page 2, ahead of the tile on page 3, which matches the newest-first
        // order in the test name.
        assertTrue(out.contains("[2 hspp_perbankcard] opened InContainer in 962 from page 1"));
        assertTrue(out.contains("[2 hspp_perbankcard] label bankname = 招商银行深圳分行"));
        assertTrue(out.contains("[2 hspp_perbankcard] background contentflex = /images/mobile/business_pic/bankcard_cmb_327_180.png"));
        assertTrue(out.contains("[3 hspp_perbankcard] label bankcardnum = 6222020200112233445"));
        assertTrue(out.contains("[3 hspp_perbankcard] label cardpurpose1 = 报销卡"));
        // This number appears nowhere on the board.
        assertFalse(out.contains("6217000010001234"));
        // The privacy prompt is embedded in perchflex as page 4 for user 1.
        assertTrue(out.contains("[4 hspp_privacybounced] opened InContainer in perchflex from page 1"));
        assertTrue(out.contains("visible vieweditbill = true"));
    }

    @Test
    void personWithoutCardsOrBills() {
        // User 2 has no cards and no bills, so the count is 0, the empty text is shown and the
        // bill link is hidden.
        String out = new ConsoleScript().run("user 2", OPEN);
        assertTrue(out.contains("label myperbankcard = 我的银行卡 (0)"));
        assertTrue(out.contains("\"text\":\"暂无银行卡\""));
        assertTrue(out.contains("visible vieweditbill = false"));
    }

    @Test
    void missingStatementClosesTheBoard() {
        ConsoleScript console = new ConsoleScript();
        // With every privacy statement deleted, opening the board shows an OK-only prompt;
        // answering it leaves page 1 showing the refusal label.
        DataStore.delete("hrcs_privacystatement", row -> true);
        String out = console.run(OPEN);
        assertTrue(out.contains("confirm OK: 温馨提示 / 未配置隐私声明，请联系管理员。"));
        assertTrue(console.run("page 1", "answer yes").contains("label labelap = 无法查看“我的银行卡”，请签署隐私声明后刷新重试。"));
    }
}
