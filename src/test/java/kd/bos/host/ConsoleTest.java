package kd.bos.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;

class ConsoleTest {

    @AfterEach
    void resetLang() {
        RequestContext.get().setLang(Lang.zh_CN);
    }

    static String run(String commands) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new Console(new PrintStream(bytes, true, "UTF-8")).run(new StringReader(commands));
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    void readmeExamplePrintsWhatEachPageShows() throws IOException {
        String out = run("lang en_US\nopen hspp_payslipselect\n"
            + "open hspp_mobileerrorpage flag=true msg=\"无数据\" image=\"/images/a.png\"\n"
            + "open hspp_mobileremarkdialog remarkinfo=\"本月含补发\"\nshow\nquit\nopen hspp_payslipselect\n");
        assertTrue(out.contains("[1 hspp_payslipselect] image imageap url = /images/pc/other/biaoqian_sample.png\n"));
        assertTrue(out.contains("[2 hspp_mobileerrorpage] label labelap = 无数据\n"));
        assertTrue(out.contains("[3 hspp_mobileremarkdialog] labelap_remark text = 本月含补发\n"));
        assertEquals(-1, out.indexOf("[4 "));
    }

    @Test
    void commandsOnMissingThingsSayWhatIsMissing() throws IOException {
        assertEquals("error: java.lang.IllegalStateException: no page is open\nno page hspp_none\n"
            + "unknown command fly\n", run("click x\nopen hspp_none\nfly\n"));
        assertTrue(run("open hspp_payslipselect\nclick nothere\n").endsWith("no control nothere\n"));
    }
}
