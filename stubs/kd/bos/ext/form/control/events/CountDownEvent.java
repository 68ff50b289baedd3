// Stand-in for the form platform's event of a countdown control.
package kd.bos.ext.form.control.events;

import java.util.EventObject;

public class CountDownEvent extends EventObject {

    public CountDownEvent(Object source) {
        super(source);
    }
}
