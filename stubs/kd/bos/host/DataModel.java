// Stand-in for the form platform's page data model: one data row with the page definition's fields (text, boolean,
// integer, decimal, date, basedata:<entity>, mulbasedata:<entity>, and entries with their own fields); a change outside
// beginInit/endInit marks the model changed and fires propertyChanged on the page's plug-ins.
package kd.bos.host;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class DataModel implements IDataModel {

    private final FormView view;
    private final JSONObject fields;
    private final DynamicObject dataEntity;
    private boolean initializing;
    private boolean dataChanged;

    DataModel(FormView view, JSONObject definition) {
        this.view = view;
        this.fields = definition.containsKey("fields") ? definition.getJSONObject("fields") : new JSONObject();
        this.dataEntity = new DynamicObject(definition.containsKey("entity")
            ? definition.getString("entity") : definition.getString("id"));
        fields.forEach((field, type) -> dataEntity.set(field, type instanceof JSONObject
            ? new DynamicObjectCollection() : "text".equals(type) ? "" : null));
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /**
     * The flag is ignored in this stub: the one row always holds its entries, whereas the
     * platform's model uses the flag to say whether entry data is to be included.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    /**
     * Each call builds a new type that knows only the entity's name, whereas the platform's model
     * gives the page's entity metadata with its fields.
     */
    @Override
    public MainEntityType getDataEntityType() {
        return new MainEntityType(dataEntity.getEntityName());
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        if (!(fields.get(key) instanceof String)) {
            throw new IllegalArgumentException("no field " + key);
        }
        Object typed = typed(fields.getString(key), value);
        dataEntity.set(key, typed);
        changed(key, typed, "value " + key);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        for (String entryKey : fields.keySet()) {
            Object entryFields = fields.get(entryKey);
            if (entryFields instanceof JSONObject && ((JSONObject) entryFields).containsKey(key)) {
                Object typed = typed(((JSONObject) entryFields).getString(key), value);
                getEntryEntity(entryKey).get(row).set(key, typed);
                changed(key, typed, "value " + entryKey + "[" + row + "]." + key);
                return;
            }
        }
        throw new IllegalArgumentException("no entry field " + key);
    }

    private void changed(String key, Object typed, String what) {
        view.record(what + " = " + shown(typed));
        if (!initializing) {
            dataChanged = true;
            PropertyChangedArgs args = new PropertyChangedArgs(() -> key);
            view.getPlugins().forEach(plugin -> plugin.propertyChanged(args));
        }
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return (DynamicObjectCollection) dataEntity.get(entryKey);
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        view.record("entry " + entryKey + " cleared");
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = new DynamicObject(entryKey);
            fields.getJSONObject(entryKey).keySet().forEach(field -> row.set(field, null));
            rows[i] = entry.size();
            entry.add(row);
        }
        return rows;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    @Override
    public void beginInit() {
        initializing = true;
    }

    @Override
    public void endInit() {
        initializing = false;
    }

    /** The value as the field's type holds it; base data by id (or as a row), multi-select base data by ids. */
    private static Object typed(String type, Object value) {
        if (value == null) {
            return null;
        }
        String[] typeAndEntity = type.split(":");
        switch (typeAndEntity[0]) {
            case "text":
                return String.valueOf(value);
            case "date":
                return value instanceof Date ? value : DynamicObject.parseDate(String.valueOf(value));
            case "integer":
                return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(String.valueOf(value));
            case "boolean":
                return Boolean.TRUE.equals(value) || "1".equals(value) || "true".equals(value);
            case "decimal":
                return new BigDecimal(String.valueOf(value));
            case "basedata":
                return value instanceof DynamicObject ? value : row(typeAndEntity[1], value);
            case "mulbasedata":
                DynamicObjectCollection rows = new DynamicObjectCollection();
                for (Object id : ids(value)) {
                    DynamicObject row = new DynamicObject(typeAndEntity[1]);
                    row.set("fbasedataid_id", id);
                    row.set("fbasedataid", row(typeAndEntity[1], id));
                    rows.add(row);
                }
                return rows;
            default:
                return value;
        }
    }

    private static DynamicObject row(String entity, Object id) {
        long rowId = Long.parseLong(String.valueOf(id));
        return DataStore.query(entity, one -> one.getLong("id") == rowId).stream().findFirst().orElse(null);
    }

    /** The ids of an array, a collection (of ids, or of multi-select rows), or a comma-separated text. */
    private static List<Object> ids(Object value) {
        Collection<?> values = value instanceof Object[] ? Arrays.asList((Object[]) value)
            : value instanceof Collection ? (Collection<?>) value : Arrays.asList(String.valueOf(value).split(","));
        return values.stream().map(one -> one instanceof DynamicObject ? ((DynamicObject) one).get("fbasedataid_id")
            : one).filter(one -> !"".equals(one)).collect(Collectors.toList());
    }

    private static String shown(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format(value);
        }
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            return row.getValues().containsKey("name") ? row.getString("name") : row.getString("id");
        }
        if (value instanceof DynamicObjectCollection) {
            List<String> shown = new ArrayList<>();
            ((DynamicObjectCollection) value).forEach(row -> shown.add(row.get("fbasedataid") == null
                ? row.getString("fbasedataid_id") : shown(row.get("fbasedataid"))));
            return shown.toString();
        }
        return String.valueOf(value);
    }
}
