/*
 * Tests the privacy prompt embedded in the card board as page 4. Agreeing stores a sign record and
 * hides the prompt, and later opens of the board no longer embed it. Disagreeing either shows the
 * refusal or removes the board. The statement can be opened from the prompt. The second test
 * builds pages with FormRuntime directly so that the board has a portal page as its parent.
 */
package kd.swc.hspp.formplugin.web.perbankcard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.form.MobileFormShowParameter;
import kd.bos.host.ConsoleScript;
import kd.bos.host.DataStore;
import kd.bos.host.FormRuntime;
import kd.bos.host.FormView;

class PrivacyBouncedPluginTest {

    @Test
    void agreeSignsAndTheBoardDropsThePrompt() {
        ConsoleScript console = new ConsoleScript();
        console.run(PerBankCardPreViewPluginTest.OPEN);
        String out = console.run("page 4", "op donothing_agree");
        // Agreeing stores exactly one sign row for user 1 and hides perchflex on page 1 in the
        // same output.
        assertEquals(1, DataStore.query("hrcs_privacysign", row -> row.getLong("user") == 1L).size());
        assertTrue(out.contains("[1 hspp_bankcardperview] visible perchflex = false"));
        assertFalse(console.run(PerBankCardPreViewPluginTest.OPEN).contains("hspp_privacybounced] opened"));
    }

    @Test
    void disagreeClosesTheBoardOrShowsTheErrorPage() {
        ConsoleScript console = new ConsoleScript();
        // A board opened on its own shows the refusal label when the prompt is disagreed with.
        assertTrue(console.run(PerBankCardPreViewPluginTest.OPEN, "page 4", "op donothing_disagree")
            .contains("label labelap = 无法查看“我的银行卡”，请签署隐私声明后刷新重试。"));

        FormRuntime runtime = new FormRuntime();
        // Here the board is opened from a hspp_payslipselect portal page; the prompt is taken as
        // the last page in the runtime.
        FormView portal = runtime.open("hspp_payslipselect", Collections.emptyMap());
        MobileFormShowParameter board = new MobileFormShowParameter();
        board.setFormId("hspp_bankcardperview");
        FormView boardView = runtime.open(board, portal);
        FormView prompt = runtime.getPages().get(runtime.getPages().size() - 1);
        FormRuntime.takeLog();
        prompt.invokeOperation("donothing_disagree");
        // With a portal parent, disagreeing removes the board page from the runtime instead of
        // showing the refusal.
        assertFalse(runtime.getPages().contains(boardView));
    }

    @Test
    void statementOpensFromThePrompt() {
        ConsoleScript console = new ConsoleScript();
        console.run(PerBankCardPreViewPluginTest.OPEN);
        String out = console.run("page 4", "op openprivacydetail");
        // The statement opens floating as page 5, and its html control carries the statement text.
        assertTrue(out.contains("[5 hspp_privacystatement] opened Floating from page 4"));
        assertTrue(out.contains("html htmlap = <p>为向您发放薪资"));
    }
}
