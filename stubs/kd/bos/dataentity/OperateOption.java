// Stand-in for the form platform's operation option: named variables passed with an operation.
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {

    private final Map<String, String> variables = new HashMap<>(8);

    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
        variables.put(name, value);
    }

    public String getVariableValue(String name, String defaultValue) {
        return variables.getOrDefault(name, defaultValue);
    }

    public String getVariableValue(String name) {
        return variables.get(name);
    }

}
