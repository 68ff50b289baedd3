package kd.swc.hspp.formplugin.web.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.host.FormRuntime;

/**
 * Opens the mobile error page directly through FormRuntime with a parameter map and reads the log
 * lines after each open. With flag true the page shows its image and label, fills in the message
 * and image url, and ends with a style line for imageap. css chooses between two styles. Without a
 * true flag only one line is logged.
 */
class MobileErrorPagePluginTest {

    private final FormRuntime runtime = new FormRuntime();

    /**
     * Each call is expected to get just the lines of its own open, so the helpers can compare one
     * open against another.
     */
    private List<String> open(Map<String, Object> params) {
        runtime.open("hspp_mobileerrorpage", params);
        return FormRuntime.takeLog();
    }

    private static Map<String, Object> error(Object css) {
        Map<String, Object> params = new HashMap<>();
        params.put("flag", Boolean.TRUE);
        params.put("msg", "无数据");
        params.put("image", "/images/a.png");
        params.put("css", css);
        return params;
    }

    @Test
    void flagShowsMessageAndImage() {
        List<String> log = open(error(Boolean.FALSE));
        assertTrue(log.contains("[1 hspp_mobileerrorpage] visible imageap,labelap = true"));
        assertTrue(log.contains("[1 hspp_mobileerrorpage] metadata labelap {\"vi\":true}"));
        assertTrue(log.contains("[1 hspp_mobileerrorpage] label labelap = 无数据"));
        assertTrue(log.contains("[1 hspp_mobileerrorpage] image imageap url = /images/a.png"));
        assertTrue(log.get(log.size() - 1).contains("\"id\":\"imageap\""));
    }

    @Test
    void onlyExplicitFalseCssTakesFirstStyle() {
        // Only Boolean.FALSE for css picks the first style; null and true give the same other
        // style. Lines are compared from the first ] on, so the different page numbers do not
        // matter.
        String first = lastLine(open(error(Boolean.FALSE)));
        String missing = lastLine(open(error(null)));
        String second = lastLine(open(error(Boolean.TRUE)));
        assertNotEquals(first, missing);
        assertEquals(missing, second);
    }

    @Test
    void withoutFlagNothingChanges() {
        // An empty map and a flag of false each log just one line.
        assertEquals(1, open(new HashMap<>()).size());
        Map<String, Object> params = error(Boolean.FALSE);
        params.put("flag", Boolean.FALSE);
        assertEquals(1, open(params).size());
    }

    private static String lastLine(List<String> log) {
        return log.get(log.size() - 1).substring(log.get(log.size() - 1).indexOf(']'));
    }
}
