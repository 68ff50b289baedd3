// Stand-in for the salary base library's data service of one entity, on the host's data store.
package kd.swc.hsbp.business.servicehelper;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.host.DataStore;
import kd.bos.orm.query.QFilter;

public class SWCDataServiceHelper {

    private final String entityName;

    public SWCDataServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private static Predicate<DynamicObject> all(QFilter[] filters) {
        return row -> filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(row));
    }

    /** The matching rows with all their fields, whatever fields are named. */
    public DynamicObject[] query(String fields, QFilter[] filters) {
        return DataStore.query(entityName, all(filters)).toArray(new DynamicObject[0]);
    }

    /** The matching rows ordered by one field, as "field" or "field desc". */
    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        String[] order = orderBy.trim().split("\\s+");
        Comparator<DynamicObject> comparator = Comparator.comparing(row -> row.getString(order[0]),
            Comparator.nullsFirst(Comparator.naturalOrder()));
        return DataStore.query(entityName, all(filters)).stream()
            .sorted(order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? comparator.reversed() : comparator)
            .toArray(DynamicObject[]::new);
    }

    /**
     * Like query, this ignores the fields argument and gives the whole first matching row, where
     * the platform's helper loads only the named fields.
     */
    public DynamicObject queryOne(String fields, QFilter[] filters) {
        List<DynamicObject> rows = DataStore.query(entityName, all(filters));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The row with this id, or null. */
    public DynamicObject queryOne(Object pk) {
        return queryOne("id", new QFilter[]{new QFilter("id", "=", pk)});
    }

    public DynamicObjectCollection queryOriginalCollection(String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(DataStore.query(entityName, all(filters)));
        return rows;
    }

    public int count(String entityName, QFilter[] filters) {
        return DataStore.query(entityName, all(filters)).size();
    }

    public boolean isExists(QFilter[] filters) {
        return !DataStore.query(entityName, all(filters)).isEmpty();
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(entityName);
    }

    public Object saveOne(DynamicObject row) {
        return DataStore.save(row);
    }

    public int deleteByFilter(QFilter[] filters) {
        return DataStore.delete(entityName, all(filters));
    }
}
