// Stand-in for the form platform's dispatch to other apps' services: the services the app calls, answering from the
// host's data store.
package kd.bos.servicehelper;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.host.FormRuntime;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        String name = app + "." + service + "." + method;
        if ("hcdm.IAdjConfirmBillService.salarySplitResetPWDClearAdjConfirmCache".equals(name)) {
            // hcdm keeps no adjustment confirmation here, so clearing the person's cache leaves nothing behind.
            Object person = ((Map<?, ?>) args[0]).get("hrPersonId");
            FormRuntime.log("hcdm: adjustment confirmation cache cleared for person " + person);
            return null;
        }
        if ("opm.IOcrService.recognize".equals(name)) {
            return ocr((String) args[1]);
        }
        throw new UnsupportedOperationException(name);
    }

    /**
     * The OCR stand-in: no package here reads images, so it reads the digits of a card number (12 to 19 digits, spaces
     * allowed between them) from image data that is plain text, and finds none in anything else.
     */
    private static Map<String, Object> ocr(String imageBase64) {
        Map<String, Object> data = new HashMap<>(2);
        try {
            String text = new String(Base64.getMimeDecoder().decode(imageBase64), StandardCharsets.UTF_8);
            Matcher number = Pattern.compile("\\d(?:[ ]?\\d){11,18}").matcher(text);
            if (number.find()) {
                data.put("cardNo", number.group());
            }
        } catch (IllegalArgumentException e) {
            // not Base64 at all: nothing to read
        }
        Map<String, Object> result = new HashMap<>(4);
        result.put("errorCode", 0);
        result.put("description", "");
        result.put("data", data);
        return result;
    }
}
