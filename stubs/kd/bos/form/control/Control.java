// Stand-in for the form platform's control: a keyed part of a page that records what it shows on its view.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.host.FormView;

public class Control {

    private String key;
    private IFormView view;
    private final List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public IFormView getView() {
        return view;
    }

    public void setView(IFormView view) {
        this.view = view;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public void setBackgroundImg(String backgroundImg) {
        show("background " + key + " = " + backgroundImg);
    }

    /** The user clicks the control: every listener gets the click. */
    public void click() {
        EventObject evt = new EventObject(this);
        for (ClickListener listener : new ArrayList<>(clickListeners)) {
            listener.click(evt);
        }
    }

    /** Records on the view what the control now shows the user. */
    protected void show(String action) {
        ((FormView) view).record(action);
    }

    /** What the control shows, for the console's show command; null when nothing. */
    public String state() {
        return null;
    }
}
