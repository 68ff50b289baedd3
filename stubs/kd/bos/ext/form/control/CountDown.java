// Stand-in for the form platform's countdown control: its length, and its end, which the console's countdown command
// brings about.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.ext.form.control.events.CountDownEvent;
import kd.bos.ext.form.control.events.CountDownListener;
import kd.bos.form.control.Control;

public class CountDown extends Control {

    private final List<CountDownListener> listeners = new ArrayList<>();

    public void setDuration(int duration) {
        show("countdown " + getKey() + " = " + duration);
    }

    public void addCountDownListener(CountDownListener listener) {
        listeners.add(listener);
    }

    /** The countdown runs out: every listener is told. */
    public void end() {
        CountDownEvent evt = new CountDownEvent(this);
        listeners.forEach(listener -> listener.onCountDownEnd(evt));
    }
}
