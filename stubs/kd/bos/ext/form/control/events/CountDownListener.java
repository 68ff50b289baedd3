// Stand-in for the form platform's listener of a countdown control.
package kd.bos.ext.form.control.events;

public interface CountDownListener {

    void onCountDownEnd(CountDownEvent evt);
}
