// Stand-in for the HR base library's extension point registry: replacements registered by extension point name;
// nothing registers any here, so the app's default implementation stands.
package kd.hr.hbp.business.service.diff;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRPlugInProxyFactory {

    private static final Map<String, List<Object>> REPLACEMENTS = new HashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> HRPluginProxy<T> create(T defaultImpl, Class<T> type, String extPointName, Object filter) {
        List<T> replacements = new ArrayList<>();
        REPLACEMENTS.getOrDefault(extPointName, new ArrayList<>()).forEach(one -> replacements.add((T) one));
        return new HRPluginProxy<>(replacements);
    }
}
