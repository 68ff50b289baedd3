// Stand-in for the form platform's click listener of a control.
package kd.bos.form.control.events;

import java.util.EventObject;

public interface ClickListener {

    default void click(EventObject evt) {
    }
}
