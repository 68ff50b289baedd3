// Stand-in for the form platform's query filter: a condition (=, !=, in) on a row's value by path, joined with and,
// evaluated in memory.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    /** Whether the row meets this condition and every condition joined to it. */
    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        boolean match;
        switch (cp) {
            case "=":
                match = same(actual, value);
                break;
            case "!=":
                match = !same(actual, value);
                break;
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : Arrays.asList((Object[]) value);
                match = values.stream().anyMatch(one -> same(actual, one));
                break;
            default:
                throw new IllegalArgumentException("compare " + cp);
        }
        return match && ands.stream().allMatch(filter -> filter.test(row));
    }

    /** Numbers by value, a referenced row by its id, booleans as "1"/"0", the rest as text. */
    static boolean same(Object actual, Object expected) {
        if (actual instanceof DynamicObject) {
            actual = ((DynamicObject) actual).getPkValue();
        }
        if (actual instanceof Boolean) {
            actual = (Boolean) actual ? "1" : "0";
        }
        if (expected instanceof Boolean) {
            expected = (Boolean) expected ? "1" : "0";
        }
        if (actual == null || expected == null) {
            return actual == expected;
        }
        if (actual instanceof Number && expected instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(expected.toString())) == 0;
        }
        return String.valueOf(actual).equals(String.valueOf(expected));
    }
}
