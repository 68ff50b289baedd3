// Stand-in for the form platform's event after an operation ran.
package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.operate.FormOperate;

public class AfterDoOperationEventArgs extends EventObject {

    public AfterDoOperationEventArgs(FormOperate source) {
        super(source);
    }

    public String getOperateKey() {
        return ((FormOperate) getSource()).getOperateKey();
    }

    /** The host's operations run no service, so they have no result. */
    public OperationResult getOperationResult() {
        return null;
    }
}
