package kd.swc.hspp.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormRuntime;

/**
 * Opens the remark dialog with a remarkinfo parameter and checks that the text ends up in the
 * labelap_remark label.
 */
class MobileRemarkDialogPluginTest {

    @Test
    void remarkShowsInLabel() {
        FormRuntime runtime = new FormRuntime();
        runtime.open("hspp_mobileremarkdialog", Collections.singletonMap("remarkinfo", "本月含补发"));
        assertTrue(FormRuntime.takeLog().contains("[1 hspp_mobileremarkdialog] label labelap_remark = 本月含补发"));
    }
}
