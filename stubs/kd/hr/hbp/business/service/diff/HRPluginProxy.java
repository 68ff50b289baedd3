// Stand-in for the HR base library's extension point proxy: calls the registered replacements only.
package kd.hr.hbp.business.service.diff;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class HRPluginProxy<T> {

    private final List<T> replacements;

    HRPluginProxy(List<T> replacements) {
        this.replacements = replacements;
    }

    /** Each registered replacement's answer; none when nothing is registered. */
    public <R> List<R> callReplaceIfPresent(Function<T, R> call) {
        return replacements.stream().map(call).collect(Collectors.toList());
    }
}
