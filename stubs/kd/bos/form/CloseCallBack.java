// Stand-in for the form platform's close callback: which plug-in hears of a page's closing, under which action id.
package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

public class CloseCallBack {

    private final AbstractFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public AbstractFormPlugin getPlugin() {
        return plugin;
    }

    public String getActionId() {
        return actionId;
    }
}
