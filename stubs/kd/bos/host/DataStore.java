// Stand-in for the form platform's database: entities by name, rows as DynamicObject, in memory, loaded from the
// seed data (stubs/seed.json) at start and kept for the run only.
package kd.bos.host;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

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
                DynamicObject row = new DynamicObject(entity);
                JSONObject seedRow = seedRows.getJSONObject(i);
                seedRow.forEach((name, value) -> row.set(name, value instanceof Integer ? Long.valueOf((Integer) value) : value));
                list.add(row);
                lastId = Math.max(lastId, row.getLong("id"));
            }
        }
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
        return rows(entity).stream().filter(filter).map(DynamicObject::copy).collect(Collectors.toList());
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
            list.add(row.copy());
        } else {
            stored.getValues().putAll(row.getValues());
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
