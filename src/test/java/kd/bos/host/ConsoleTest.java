/*
 * Tests the console host end to end. Scripted sessions open pages and the asserts look for log
 * lines that each carry the page number and form id. A second test checks the text printed when a
 * command refers to no open page, an unknown form, an unknown control or an unknown command.
 */
package kd.bos.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConsoleTest {

    @Test
    void readmeExamplePrintsWhatEachPageShows() {
        // Pages are numbered in the order they open, so these three opens become 1 to 3. The open
        // after quit must not show up as page 4, so quit stops the rest of the script.
        String out = new ConsoleScript().run("lang en_US", "open hspp_payslipselect",
            "open hspp_mobileerrorpage flag=true msg=\"无数据\" image=\"/images/a.png\"",
            "open hspp_mobileremarkdialog remarkinfo=\"本月含补发\"", "show", "quit", "open hspp_payslipselect");
        assertTrue(out.contains("[1 hspp_payslipselect] image imageap url = /images/pc/other/biaoqian_sample.png\n"));
        assertTrue(out.contains("[2 hspp_mobileerrorpage] label labelap = 无数据\n"));
        assertTrue(out.contains("[3 hspp_mobileremarkdialog] labelap_remark text = 本月含补发\n"));
        assertEquals(-1, out.indexOf("[4 "));
    }

    @Test
    void commandsOnMissingThingsSayWhatIsMissing() {
        // The click with no page open is printed as an error line, not thrown, so the script goes
        // on to the next two commands.
        assertEquals("error: java.lang.IllegalStateException: no page is open\nno page hspp_none\n"
            + "unknown command fly\n", new ConsoleScript().run("click x", "open hspp_none", "fly"));
        assertTrue(new ConsoleScript().run("open hspp_payslipselect", "click nothere").endsWith("no control nothere\n"));
    }
}
