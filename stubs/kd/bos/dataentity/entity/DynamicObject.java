// Stand-in for the form platform's data row: named values of an entity, with dotted paths through referenced rows.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** A value by name, or by a dotted path through referenced rows; null when any step is missing. */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        Object head = values.get(path.substring(0, dot));
        return head instanceof DynamicObject ? ((DynamicObject) head).get(path.substring(dot + 1)) : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String path) {
        Object value = get(path);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value));
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return Boolean.TRUE.equals(value) || "1".equals(value) || "true".equals(value);
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = get(path);
        return value == null ? null : new BigDecimal(String.valueOf(value));
    }

    /** A date, or a text as yyyy-MM-dd (with a time after it, if any). */
    public Date getDate(String path) {
        Object value = get(path);
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        return parseDate(String.valueOf(value));
    }

    /** A text as yyyy-MM-dd (with a time after it, if any) as a date. */
    public static Date parseDate(String text) {
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("no date: " + text, e);
        }
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    /** A copy of this row; referenced rows are shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
