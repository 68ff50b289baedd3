/*
 * Checks that the image the payslip select page shows after a click on recovery depends on the
 * request language.
 */
package kd.swc.hspp.formplugin.web.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.control.Image;
import kd.bos.host.FormRuntime;
import kd.bos.host.FormView;
import kd.bos.lang.Lang;

class PayslipSelectPluginTest {

    /**
     * RequestContext.get() returns one shared object, so without this reset a language set by
     * openImage would carry into later tests.
     */
    @AfterEach
    void resetLang() {
        RequestContext.get().setLang(Lang.zh_CN);
    }

    private static Image openImage(Lang lang) {
        RequestContext.get().setLang(lang);
        FormView view = new FormRuntime().open("hspp_payslipselect", Collections.emptyMap());
        view.getControl("recovery").click();
        return view.getControl("imageap");
    }

    @Test
    void englishShowsSampleImageAndChineseKeepsItsOwn() {
        assertEquals("/images/pc/other/biaoqian_sample.png", openImage(Lang.en_US).getUrl());
        // For Chinese, the image url is expected to stay unset rather than point to the sample.
        assertNull(openImage(Lang.zh_CN).getUrl());
    }
}
