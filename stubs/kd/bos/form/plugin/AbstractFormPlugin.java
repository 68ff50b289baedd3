// Stand-in for the form platform's page plug-in base: its view and the page events the host calls, in order.
package kd.bos.form.plugin;

import java.util.EventObject;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;

public abstract class AbstractFormPlugin implements ClickListener {

    private IFormView view;

    public void setView(IFormView view) {
        this.view = view;
    }

    public IFormView getView() {
        return view;
    }

    public <T extends Control> T getControl(String key) {
        return view.getControl(key);
    }

    public void addClickListeners(String... keys) {
        for (String key : keys) {
            Control control = getControl(key);
            if (control != null) {
                control.addClickListener(this);
            }
        }
    }

    public void preOpenForm(PreOpenFormEventArgs e) {
    }

    public void registerListener(EventObject e) {
    }

    public void afterCreateNewData(EventObject e) {
    }

    public void beforeBindData(EventObject e) {
    }

    public void afterBindData(EventObject e) {
    }
}
