// Stand-in for the form platform's page view: one open page, its controls and plug-ins, and what it shows the user.
package kd.bos.host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FieldTip;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Each display call here only writes a line to the runtime's log and nothing reaches a client,
 * unlike the platform's view, which sends these changes to the page.
 */
public class FormView implements IFormView {

    private final FormRuntime runtime;
    private final int number;
    private final FormShowParameter showParameter;
    private final FormView parent;
    private final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enable = new LinkedHashMap<>();
    private final Map<String, String> cache = new LinkedHashMap<>();
    private final String pageId = UUID.randomUUID().toString();
    private final DataModel model;
    private Object returnData;
    private String confirmCallBackId;

    FormView(FormRuntime runtime, int number, JSONObject definition, FormShowParameter showParameter,
        FormView parent) {
        this.runtime = runtime;
        this.number = number;
        this.showParameter = showParameter;
        this.parent = parent;
        this.model = new DataModel(this, definition);
        JSONObject controlDefs = definition.getJSONObject("controls");
        if (controlDefs != null) {
            for (String key : controlDefs.keySet()) {
                Control control = FormRuntime.newInstance(controlDefs.getString(key));
                control.setKey(key);
                control.setView(this);
                controls.put(key, control);
            }
        }
        for (Object plugin : definition.getJSONArray("plugins")) {
            AbstractFormPlugin instance = FormRuntime.newInstance((String) plugin);
            instance.setView(this);
            plugins.add(instance);
        }
    }

    public int getNumber() {
        return number;
    }

    public List<AbstractFormPlugin> getPlugins() {
        return plugins;
    }

    /** Records one thing the page now shows the user, prefixed by the page. */
    public void record(String action) {
        FormRuntime.log("[" + number + " " + showParameter.getFormId() + "] " + action);
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(key);
            plugins.forEach(plugin -> plugin.onGetControl(args));
            control = args.getControl();
        }
        return (T) control;
    }

    /** A custom control's client-side component raises an event: every plug-in hears it. */
    public void customEvent(String key, String eventName, String eventArgs) {
        Control control = getControl(key);
        CustomEventArgs args = new CustomEventArgs(control == null ? this : control, key, eventName, eventArgs);
        plugins.forEach(plugin -> plugin.customEvent(args));
    }

    @Override
    public void setStatus(OperationStatus status) {
        showParameter.setStatus(status);
        record("status " + status);
    }

    @Override
    public void showOperationResult(OperationResult result) {
        // Only the success flag and message are recorded; no result dialog or list of errors is
        // shown.
        record("operation result " + (result.isSuccess() ? "success" : "failed") + ": " + result.getMessage());
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    public Object getReturnData() {
        return returnData;
    }

    @Override
    public void setVisible(Boolean isVisible, String... keys) {
        if (keys.length == 0) {
            return;
        }
        for (String key : keys) {
            visible.put(key, isVisible);
        }
        record("visible " + String.join(",", keys) + " = " + isVisible);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        // The metadata is only recorded and the control is left unchanged, whereas the platform
        // applies it to the control on the client.
        record("metadata " + key + " " + JSON.toJSONString(metadata));
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        runtime.open(parameter, this);
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public void close() {
        runtime.close(this);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }

            @Override
            public void remove(String key) {
                cache.remove(key);
            }
        };
    }

    @Override
    public void setEnable(Boolean isEnable, String... keys) {
        for (String key : keys) {
            enable.put(key, isEnable);
        }
        record("enable " + String.join(",", keys) + " = " + isEnable);
    }

    @Override
    public void updateView(String key) {
        // This is only recorded, and no data is bound again for the control.
        record("refresh " + key);
    }

    /** Refreshes the whole page: the plug-ins bind its data again. */
    @Override
    public void updateView() {
        record("refresh");
        EventObject event = new EventObject(this);
        plugins.forEach(plugin -> plugin.beforeBindData(event));
        plugins.forEach(plugin -> plugin.afterBindData(event));
    }

    @Override
    public void showMessage(String message) {
        record("message: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        record("error notification: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        record("success notification: " + message);
    }

    @Override
    public void showSuccessNotification(String message, int duration) {
        // The duration is ignored here, while the platform uses it for how long the notification
        // stays.
        showSuccessNotification(message);
    }

    /** Shows a confirm box; the answer goes to the plug-ins' confirmCallBack under the listener's id. */
    @Override
    public void showConfirm(String title, String message, MessageBoxOptions options, ConfirmTypes confirmType,
        ConfirmCallBackListener listener) {
        confirmCallBackId = listener.getCallBackId();
        // The confirm type is ignored, and only the latest listener's id is kept, so a second
        // confirm replaces the first.
        record("confirm " + options + ": " + title + " / " + message);
    }

    /** The user answers the confirm box shown last. */
    public void answer(MessageBoxResult result) {
        if (confirmCallBackId == null) {
            record("no confirm to answer");
            return;
        }
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, confirmCallBackId, result);
        confirmCallBackId = null;
        plugins.forEach(plugin -> plugin.confirmCallBack(event));
    }

    @Override
    public void showFieldTip(FieldTip fieldTip) {
        record("field tip " + fieldTip.getFieldKey() + (fieldTip.isSuccess() ? " ok" : " error"));
    }

    @Override
    public String getEntityId() {
        return model.getDataEntity().getEntityName();
    }

    /** The host shows every action as it happens, so nothing waits to be sent. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void showTipNotification(String message) {
        record("tip notification: " + message);
    }

    /** Runs an operation: beforeDoOperation on every plug-in, then, unless one cancelled it, afterDoOperation. */
    @Override
    public void invokeOperation(String operateKey) {
        invokeOperation(operateKey, OperateOption.create());
    }

    @Override
    public void invokeOperation(String operateKey, OperateOption option) {
        FormOperate operate = new FormOperate(operateKey, option);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        plugins.forEach(plugin -> plugin.beforeDoOperation(before));
        // No operation service runs between the two events, so nothing is validated or saved,
        // unlike the platform, where afterDoOperation follows the real operation and its result.
        if (before.isCancel()) {
            record("operation " + operateKey + " cancelled");
            return;
        }
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate);
        plugins.forEach(plugin -> plugin.afterDoOperation(after));
    }

    /** The page's state, one line an entry, for the console's show command. */
    public List<String> state() {
        List<String> lines = new ArrayList<>();
        lines.add("params " + JSON.toJSONString(showParameter.getCustomParams()));
        if (showParameter.getStatus() != null) {
            lines.add("status " + showParameter.getStatus());
        }
        visible.forEach((key, value) -> lines.add("visible " + key + " = " + value));
        enable.forEach((key, value) -> lines.add("enable " + key + " = " + value));
        model.getDataEntity().getValues().forEach((key, value) -> lines.add("value " + key + " = " + value));
        controls.forEach((key, control) -> {
            String state = control.state();
            if (state != null) {
                lines.add(key + " " + state);
            }
        });
        return lines;
    }
}
