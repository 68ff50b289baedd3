// Stand-in for the form platform's flex panel metadata: a panel with its child controls' metadata and layout.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.form.ControlAp;

public class FlexPanelAp extends ControlAp<FlexPanelAp> {

    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        List<Map<String, Object>> children = new ArrayList<>();
        items.forEach(item -> children.add(item.createControl()));
        control.put("items", children);
        return control;
    }
}
