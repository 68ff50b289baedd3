// The console host (the start): does the form platform's part for a user who types commands, one a line, and
// prints after each what the pages did, one action a line, prefixed by the page.
package kd.bos.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.ext.form.control.CountDown;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.lang.Lang;

/**
 * Runs typed commands one line at a time against the page runtime and the data store, printing the
 * log after every line. The current page follows new pages: when a command raises the opened count
 * it moves to the newest open page, and when it is closed it falls back to the last page still
 * open.
 */
public class Console {

    private final FormRuntime runtime = new FormRuntime();
    private final PrintStream out;
    private FormView current;

    public Console(PrintStream out) {
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        PrintStream out = new PrintStream(System.out, true, "UTF-8");
        new Console(out).run(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    }

    /** Runs the commands until quit or the end of the input. */
    public void run(Reader input) throws IOException {
        BufferedReader reader = new BufferedReader(input);
        String line;
        while ((line = reader.readLine()) != null) {
            List<String> words = split(line.trim());
            if (words.isEmpty() || words.get(0).startsWith("#")) {
                continue;
            }
            if ("quit".equals(words.get(0))) {
                break;
            }
            try {
                int opened = runtime.getOpened();
                execute(words);
                if (runtime.getOpened() > opened && lastPage() != null) {
                    current = lastPage();
                }
            } catch (RuntimeException e) {
                // A failing command, such as one with a missing argument or a bad number, is
                // logged and the loop goes on.
                FormRuntime.log("error: " + e);
            }
            FormRuntime.takeLog().forEach(out::println);
        }
    }

    private void execute(List<String> words) {
        String command = words.get(0);
        List<String> args = words.subList(1, words.size());
        switch (command) {
            case "user":
                long userId = Long.parseLong(args.get(0));
                RequestContext.get().setCurrUserId(userId);
                RequestContext.get().setUserName(DataStore.query("bos_user", row -> row.getLong("id") == userId)
                    .stream().map(row -> row.getString("name")).findFirst().orElse(null));
                break;
            case "lang":
                RequestContext.get().setLang(Lang.valueOf(args.get(0)));
                break;
            case "open":
                runtime.open(args.get(0), options(args.subList(1, args.size())));
                break;
            case "page":
                current = runtime.getPage(Integer.parseInt(args.get(0)));
                FormRuntime.log(current == null ? "no page " + args.get(0) : "on page " + current.getNumber());
                break;
            case "show":
                page().state().forEach(page()::record);
                break;
            case "click":
                Control control = page().getControl(args.get(0));
                if (control == null) {
                    FormRuntime.log("no control " + args.get(0));
                } else {
                    page().record("click " + args.get(0));
                    control.click();
                }
                break;
            case "param":
                DataStore.settings("params").put(args.get(0), unquote(args.get(1)));
                break;
            case "event":
                page().customEvent(args.get(0), args.get(1), String.join(" ", args.subList(2, args.size())));
                break;
            case "set":
                page().getModel().setValue(args.get(0), args.size() > 1 ? unquote(args.get(1)) : null);
                break;
            case "op":
                OperateOption option = OperateOption.create();
                options(args.subList(1, args.size())).forEach((name, value) -> option.setVariableValue(name,
                    String.valueOf(value)));
                page().invokeOperation(args.get(0), option);
                break;
            case "countdown":
                CountDown countDown = page().getControl(args.get(0));
                countDown.end();
                break;
            case "row":
                EntryGrid grid = page().getControl(args.get(0));
                grid.rowClick(Integer.parseInt(args.get(1)));
                break;
            case "f7":
                BasedataEdit basedataEdit = page().getControl(args.get(0));
                basedataEdit.f7();
                break;
            case "attach":
                Map<String, Object> attachment = new LinkedHashMap<>();
                attachment.put("uid", UUID.randomUUID().toString());
                attachment.put("name", unquote(args.get(1)));
                AttachmentPanel panel = page().getControl(args.get(0));
                panel.upload(Collections.singletonList(attachment));
                break;
            case "answer":
                page().answer("yes".equals(args.get(0)) ? MessageBoxResult.Yes : MessageBoxResult.No);
                break;
            case "close":
                page().close();
                break;
            default:
                FormRuntime.log("unknown command " + command);
        }
        // After any command, a current page that is no longer open gives way to the last open
        // page, or null when none is left.
        if (current != null && !runtime.getPages().contains(current)) {
            current = lastPage();
        }
    }

    private FormView page() {
        if (current == null) {
            throw new IllegalStateException("no page is open");
        }
        return current;
    }

    private FormView lastPage() {
        List<FormView> pages = runtime.getPages();
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /** name=value words: digits give a Long, true/false a Boolean, anything else (quoted or not) a String. */
    static Map<String, Object> options(List<String> words) {
        Map<String, Object> options = new LinkedHashMap<>();
        for (String word : words) {
            int eq = word.indexOf('=');
            String value = word.substring(eq + 1);
            options.put(word.substring(0, eq), value(value));
        }
        return options;
    }

    static String unquote(String text) {
        return text.startsWith("\"") ? text.substring(1, text.length() - 1) : text;
    }

    static Object value(String text) {
        if (text.startsWith("\"")) {
            return unquote(text);
        }
        if (text.matches("-?\\d+")) {
            return Long.valueOf(text);
        }
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        return text;
    }

    /** Splits a line at blanks outside double quotes; the quotes stay on the word. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        boolean quoted = false;
        for (char c : line.toCharArray()) {
            // The quote flips the state but stays in the word, so set name "a b" gives the words
            // set, name and "a b".
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == ' ' && !quoted) {
                if (word.length() > 0) {
                    words.add(word.toString());
                    word.setLength(0);
                }
            } else {
                word.append(c);
            }
        }
        if (word.length() > 0) {
            words.add(word.toString());
        }
        return words;
    }
}
