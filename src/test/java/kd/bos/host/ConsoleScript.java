package kd.bos.host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;

/** One console session on fresh seed data, as user 1 in zh_CN; each run hands back what the console printed. */
public class ConsoleScript {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final Console console;

    public ConsoleScript() {
        DataStore.reset();
        FormRuntime.takeLog();
        RequestContext.get().setLang(Lang.zh_CN);
        try {
            console = new Console(new PrintStream(bytes, true, "UTF-8"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        run("user 1");
    }

    public String run(String... lines) {
        bytes.reset();
        try {
            console.run(new StringReader(String.join("\n", lines)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The data last sent to the custom control KEY, as the output shows it. */
    public static JSONObject data(String output, String key) {
        String prefix = "] data " + key + " ";
        String json = null;
        for (String line : output.split("\n")) {
            int at = line.indexOf(prefix);
            if (at >= 0) {
                json = line.substring(at + prefix.length());
            }
        }
        return json == null ? null : JSON.parseObject(json);
    }

    /** The code in the last text message the output shows. */
    public static String code(String output) {
        Matcher matcher = Pattern.compile("sms to \\d+: \\D*(\\d{6})").matcher(output);
        String code = null;
        while (matcher.find()) {
            code = matcher.group(1);
        }
        return code;
    }
}
