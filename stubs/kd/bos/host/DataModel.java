// Stand-in for the form platform's page data model: one data row with the page definition's fields; a change outside
// beginInit/endInit fires propertyChanged on the page's plug-ins.
package kd.bos.host;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class DataModel implements IDataModel {

    private final FormView view;
    private final JSONObject fields;
    private final DynamicObject dataEntity;
    private boolean initializing;

    DataModel(FormView view, JSONObject definition) {
        this.view = view;
        this.fields = definition.containsKey("fields") ? definition.getJSONObject("fields") : new JSONObject();
        this.dataEntity = new DynamicObject(definition.containsKey("entity")
            ? definition.getString("entity") : definition.getString("id"));
        fields.keySet().forEach(field -> dataEntity.set(field, null));
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        if (!fields.containsKey(key)) {
            throw new IllegalArgumentException("no field " + key);
        }
        Object typed = value;
        if (value != null && "text".equals(fields.getString(key))) {
            typed = String.valueOf(value);
        } else if (value instanceof String && "date".equals(fields.getString(key))) {
            typed = DynamicObject.parseDate((String) value);
        }
        dataEntity.set(key, typed);
        view.record("value " + key + " = "
            + (typed instanceof Date ? new SimpleDateFormat("yyyy-MM-dd").format(typed) : typed));
        if (!initializing) {
            PropertyChangedArgs args = new PropertyChangedArgs(() -> key);
            view.getPlugins().forEach(plugin -> plugin.propertyChanged(args));
        }
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }
}
