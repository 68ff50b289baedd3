// Stand-in for the form platform's dispatch to other apps' services: the services the app calls, answering from the
// host's data store.
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.host.FormRuntime;

public class DispatchServiceHelper {

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        String name = app + "." + service + "." + method;
        if ("hcdm.IAdjConfirmBillService.salarySplitResetPWDClearAdjConfirmCache".equals(name)) {
            // hcdm keeps no adjustment confirmation here, so clearing the person's cache leaves nothing behind.
            Object person = ((Map<?, ?>) args[0]).get("hrPersonId");
            FormRuntime.log("hcdm: adjustment confirmation cache cleared for person " + person);
            return null;
        }
        throw new UnsupportedOperationException(name);
    }
}
