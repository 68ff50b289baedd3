// Stand-in for the form platform's database: entities by name, rows as DynamicObject, in memory, loaded from the
// seed data (stubs/seed.json) at start and kept for the run only. A field the seed's "refs" names holds the id of a
// row of another entity, which queries resolve; a list of rows in a field is an entry.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class DataStore {

    private static Map<String, List<DynamicObject>> entities;
    private static JSONObject seed;
    private static long lastId;

    static {
        reset();
    }

    /** Starts again from the seed data. */
    public static synchronized void reset() {
        try (InputStream in = DataStore.class.getResourceAsStream("/seed.json")) {
            seed = JSON.parseObject(in, JSONObject.class);
        } catch (IOException e) {
            throw new IllegalStateException("seed data", e);
        }
        entities = new LinkedHashMap<>();
        lastId = 0;
        JSONObject rows = seed.getJSONObject("entities");
        for (String entity : rows.keySet()) {
            JSONArray seedRows = rows.getJSONArray(entity);
            List<DynamicObject> list = rows(entity);
            for (int i = 0; i < seedRows.size(); i++) {
                list.add(row(entity, seedRows.getJSONObject(i)));
            }
        }
    }

    private static DynamicObject row(String entity, JSONObject seedRow) {
        DynamicObject row = new DynamicObject(entity);
        seedRow.forEach((name, value) -> {
            if (value instanceof JSONArray) {
                DynamicObjectCollection entry = new DynamicObjectCollection();
                ((JSONArray) value).forEach(one -> entry.add(row(name, (JSONObject) one)));
                value = entry;
            }
            row.set(name, value instanceof Integer ? Long.valueOf((Integer) value) : value);
        });
        lastId = Math.max(lastId, row.getLong("id"));
        return row;
    }

    /** A copy of the row whose referenced rows and entries are resolved, a few steps deep. */
    private static DynamicObject resolve(DynamicObject row, int depth) {
        DynamicObject copy = row.copy();
        JSONObject refs = seed.getJSONObject("refs");
        copy.getValues().replaceAll((name, value) -> {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection entry = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(one -> {
                    DynamicObject entryRow = resolve(one, depth);
                    if (entryRow.getValues().containsKey("fbasedataid_id") && refs.containsKey(name)) {
                        // a row of multi-select base data: fbasedataid is the row that fbasedataid_id names
                        long id = entryRow.getLong("fbasedataid_id");
                        entryRow.set("fbasedataid", rows(refs.getString(name)).stream()
                            .filter(base -> base.getLong("id") == id).findFirst().orElse(null));
                    }
                    entry.add(entryRow);
                });
                return entry;
            }
            if (depth > 0 && value != null && refs.containsKey(name)) {
                long id = copy.getLong(name);
                return rows(refs.getString(name)).stream().filter(one -> one.getLong("id") == id).findFirst()
                    .map(one -> resolve(one, depth - 1)).orElse(null);
            }
            return value;
        });
        return copy;
    }

    /** The row as stored: referenced rows by their id, dates as text like the seed's. */
    private static DynamicObject unresolve(DynamicObject row) {
        DynamicObject copy = row.copy();
        copy.getValues().replaceAll((name, value) -> {
            if (value instanceof Date) {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(value);
            }
            if (value instanceof DynamicObject) {
                return "fbasedataid".equals(name) ? null : ((DynamicObject) value).getPkValue();
            }
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection entry = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(one -> entry.add(unresolve(one)));
                return entry;
            }
            return value;
        });
        return copy;
    }

    /** The seed's settings section by name, such as the app parameters. */
    public static JSONObject settings(String name) {
        return seed.getJSONObject(name);
    }

    private static List<DynamicObject> rows(String entity) {
        return entities.computeIfAbsent(entity, name -> new ArrayList<>());
    }

    /** Copies of the entity's rows that match, in the order they were saved. */
    public static synchronized List<DynamicObject> query(String entity, Predicate<DynamicObject> filter) {
        return rows(entity).stream().map(row -> resolve(row, 3)).filter(filter).collect(Collectors.toList());
    }

    /** Writes the row's fields back by id; a row without an id is added under a new one. */
    public static synchronized Object save(DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", ++lastId);
        }
        List<DynamicObject> list = rows(row.getEntityName());
        DynamicObject stored = list.stream().filter(one -> one.getLong("id") == row.getLong("id")).findFirst()
            .orElse(null);
        if (stored == null) {
            list.add(unresolve(row));
        } else {
            stored.getValues().putAll(unresolve(row).getValues());
        }
        return row.getPkValue();
    }

    public static synchronized int delete(String entity, Predicate<DynamicObject> filter) {
        List<DynamicObject> list = rows(entity);
        int size = list.size();
        list.removeIf(filter);
        return size - list.size();
    }
}
