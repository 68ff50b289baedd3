// Stand-in for the form platform's page runtime: loads page definitions, opens and closes pages in the
// platform's event order, and keeps the log of what the pages show the user.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormRuntime {

    private static final List<String> LOG = new ArrayList<>();

    private final List<FormView> pages = new ArrayList<>();
    private int opened;

    /** Opens a page the user asks for, with no parent; a mobile page gets a mobile show parameter. */
    public FormView open(String formId, Map<String, Object> params) {
        JSONObject definition = definition(formId);
        FormShowParameter parameter = definition != null && definition.getBooleanValue("mobile")
            ? new MobileFormShowParameter() : new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getCustomParams().putAll(params);
        return open(parameter, null);
    }

    /** Opens a page: preOpenForm (may cancel), registerListener, afterCreateNewData, beforeBindData, afterBindData. */
    public FormView open(FormShowParameter parameter, FormView opener) {
        JSONObject definition = definition(parameter.getFormId());
        if (definition == null) {
            log("no page " + parameter.getFormId());
            return null;
        }
        // A page that replaces the home page takes the place of every open page, and so has no parent.
        boolean replace = parameter.getOpenStyle().getShowType() == ShowType.ReplaceHomePage;
        FormView parent = replace ? null : opener;
        if (replace) {
            new ArrayList<>(pages).forEach(page -> {
                pages.remove(page);
                page.record("closed");
            });
        }
        parameter.setParentFormId(parent == null ? null : parent.getFormShowParameter().getFormId());
        FormView view = new FormView(this, ++opened, definition, parameter, parent);
        PreOpenFormEventArgs preOpen = new PreOpenFormEventArgs(parameter);
        for (AbstractFormPlugin plugin : view.getPlugins()) {
            plugin.preOpenForm(preOpen);
        }
        if (preOpen.isCancel()) {
            log("[" + parameter.getFormId() + "] not opened: " + preOpen.getCancelMessage());
            return null;
        }
        if (parameter.getOpenStyle().getShowType() == ShowType.InContainer) {
            // The page takes the parent's container: the page that sat there goes.
            pages.stream().filter(page -> page.getParentView() == parent && targetKey(page).equals(targetKey(view)))
                .collect(Collectors.toList()).forEach(this::close);
        }
        pages.add(view);
        view.record("opened " + parameter.getOpenStyle().getShowType()
            + (parameter.getOpenStyle().getTargetKey() == null ? "" : " in " + parameter.getOpenStyle().getTargetKey())
            + (parent == null ? "" : " from page " + parent.getNumber()));
        EventObject event = new EventObject(view);
        view.getPlugins().forEach(plugin -> plugin.registerListener(event));
        view.getPlugins().forEach(plugin -> plugin.afterCreateNewData(event));
        view.getPlugins().forEach(plugin -> plugin.beforeBindData(event));
        view.getPlugins().forEach(plugin -> plugin.afterBindData(event));
        return view;
    }

    /** Closes a page unless a plug-in cancels; the plug-in that opened it with a close callback hears of it, with the data it returned. */
    public void close(FormView view) {
        BeforeClosedEvent beforeClosed = new BeforeClosedEvent(view);
        view.getPlugins().forEach(plugin -> plugin.beforeClosed(beforeClosed));
        if (beforeClosed.isCancel()) {
            view.record("close cancelled");
            return;
        }
        if (pages.remove(view)) {
            view.record("closed");
            CloseCallBack callBack = view.getFormShowParameter().getCloseCallBack();
            if (callBack != null) {
                callBack.getPlugin().closedCallBack(
                    new ClosedCallBackEvent(view, callBack.getActionId(), view.getReturnData()));
            }
        }
    }

    /** How many pages were opened so far. */
    public int getOpened() {
        return opened;
    }

    public List<FormView> getPages() {
        return pages;
    }

    private static String targetKey(FormView page) {
        return String.valueOf(page.getFormShowParameter().getOpenStyle().getTargetKey());
    }

    public FormView getPage(int number) {
        return pages.stream().filter(page -> page.getNumber() == number).findFirst().orElse(null);
    }

    /** Logs what a page or a service did, for the console to print. */
    public static synchronized void log(String line) {
        LOG.add(line);
    }

    /** Hands out what was logged since the last call. */
    public static synchronized List<String> takeLog() {
        List<String> lines = new ArrayList<>(LOG);
        LOG.clear();
        return lines;
    }

    /** The page definition forms/<formId>.json, or null when there is none. */
    static JSONObject definition(String formId) {
        try (InputStream in = FormRuntime.class.getResourceAsStream("/forms/" + formId + ".json")) {
            return in == null ? null : JSON.parseObject(in, JSONObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("page definition " + formId, e);
        }
    }

    /** A control or plug-in class by name; a bare control name lies in kd.bos.form.control. */
    @SuppressWarnings("unchecked")
    static <T> T newInstance(String className) {
        String name = className.contains(".") ? className : "kd.bos.form.control." + className;
        try {
            return (T) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + name, e);
        }
    }
}
