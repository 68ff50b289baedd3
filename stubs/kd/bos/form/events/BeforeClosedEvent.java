// Stand-in for the form platform's event before a page closes: a plug-in may cancel it.
package kd.bos.form.events;

import java.util.EventObject;

public class BeforeClosedEvent extends EventObject {

    private boolean cancel;

    public BeforeClosedEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
