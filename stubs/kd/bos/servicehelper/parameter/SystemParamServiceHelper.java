// Stand-in for the form platform's app parameters: the seed's parameters, which the console's param command sets.
package kd.bos.servicehelper.parameter;

import kd.bos.host.DataStore;

public class SystemParamServiceHelper {

    /** The app's parameter as text, or null when it is not set. */
    public static String loadAppParameter(String appId, String name) {
        return DataStore.settings("params").getString(name);
    }
}
