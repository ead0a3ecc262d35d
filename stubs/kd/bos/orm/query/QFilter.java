// Stand-in for the host platform: a query condition ("=", "in", joined by and), tested against data rows.
package kd.bos.orm.query;

import java.util.ArrayList;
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

    public boolean test(DynamicObject row) {
        Object actual = row.get(property);
        boolean ok = actual instanceof Collection
                ? ((Collection<?>) actual).stream().anyMatch(this::matches)
                : matches(actual);
        return ok && ands.stream().allMatch(filter -> filter.test(row));
    }

    /**
     * Only "in" gets its own test in this stub; every other operator, such as ">" or "like", is
     * compared as plain equality, unlike the platform's QFilter, which applies the operator it
     * names.
     */
    private boolean matches(Object actual) {
        if ("in".equalsIgnoreCase(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value);
            return values.stream().anyMatch(v -> same(actual, v));
        }
        return same(actual, value);
    }

    private static boolean same(Object actual, Object expected) {
        return key(actual).equals(key(expected));
    }

    private static String key(Object value) {
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            value = row.containsProperty("fbasedataid_id") ? row.get("fbasedataid_id") : row.get("id");
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        ands.forEach(filter -> text.append(" and ").append(filter));
        return text.toString();
    }
}
