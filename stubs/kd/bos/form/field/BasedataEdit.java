// Stand-in for the form platform's base data field editor: its picker, which the console's f7 command opens.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends Control {

    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener listener) {
        listeners.add(listener);
    }

    /** The user opens the picker: the listeners set it up, then it shows with its caption. */
    public void f7() {
        FormShowParameter picker = new FormShowParameter();
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(this, this::getKey, picker);
        listeners.forEach(listener -> listener.beforeF7Select(event));
        show("f7 " + getKey() + " caption = " + picker.getCaption());
    }
}
