/*
 * Tests the privacy statement page opened from the prompt or from the board. Opened from the
 * prompt, it shows agree and disagree buttons. Agreeing replaces the home page with a fresh board
 * without the prompt, while disagreeing sets the refusal on the board and closes the statement.
 * Opened from the board page, it shows the back button.
 */
package kd.swc.hspp.formplugin.web.perbankcard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.host.ConsoleScript;

class PrivacyDetailPluginTest {

    @Test
    void agreeSignsAndReopensTheBoard() {
        ConsoleScript console = new ConsoleScript();
        console.run(PerBankCardPreViewPluginTest.OPEN);
        String out = console.run("page 4", "op openprivacydetail");
        // Opened from prompt page 4, the statement offers both the agree and disagree buttons.
        assertTrue(out.contains("[5 hspp_privacystatement] visible btnok,btnno = true"));
        out = console.run("op donothing_agree");
        // The fresh board opens as page 6 as the new home page, with perchflex hidden and no
        // prompt embedded.
        assertTrue(out.contains("[6 hspp_bankcardperview] opened ReplaceHomePage"));
        assertTrue(out.contains("[6 hspp_bankcardperview] visible perchflex = false"));
        assertFalse(out.contains("hspp_privacybounced] opened"));
    }

    @Test
    void disagreeTellsTheBoardAndCloses() {
        ConsoleScript console = new ConsoleScript();
        console.run(PerBankCardPreViewPluginTest.OPEN, "page 4", "op openprivacydetail");
        String out = console.run("op donothing_disagree");
        // Disagreeing sets the refusal label on the board and closes the statement, page 5.
        assertTrue(out.contains("label labelap = 无法查看“我的银行卡”，请签署隐私声明后刷新重试。"));
        assertTrue(out.contains("[5 hspp_privacystatement] closed"));
    }

    @Test
    void signedStatementOnlyGoesBack() {
        ConsoleScript console = new ConsoleScript();
        // Opened from board page 1 instead of the prompt, the statement shows btnback.
        String out = console.run(PerBankCardPreViewPluginTest.OPEN, "page 1", "op openprivacydetail");
        assertTrue(out.contains("[5 hspp_privacystatement] visible btnback = true"));
    }
}
