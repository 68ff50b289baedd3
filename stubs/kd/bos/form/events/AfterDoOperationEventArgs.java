// Stand-in for the form platform's event after an operation ran.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.form.operate.FormOperate;

public class AfterDoOperationEventArgs extends EventObject {

    public AfterDoOperationEventArgs(FormOperate source) {
        super(source);
    }
}
