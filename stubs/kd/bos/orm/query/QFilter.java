/*
 * Stand-in for the platform's query filter: a field (a dotted name reads through a reference), an
 * operator (=, in, <=, >=) and a value, joined with others by and. Values compare loosely, as the
 * stored JSON and the callers need: "1" matches true and 1, "5" matches 5L, and a "yyyy-MM-dd"
 * string compares as a date.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.MemoryStore;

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

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a stored row of the entity meets this filter and all joined to it. */
    public boolean test(MainEntityType type, Map<String, Object> row) {
        Object actual = MemoryStore.read(type, row, property.trim());
        boolean hit;
        switch (cp.trim().toLowerCase()) {
            case "=":
                hit = compare(actual, value) == 0;
                break;
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
                hit = values.stream().anyMatch(v -> compare(actual, v) == 0);
                break;
            case "<=":
                hit = compare(actual, value) != Integer.MIN_VALUE && compare(actual, value) <= 0;
                break;
            case ">=":
                hit = compare(actual, value) >= 0;
                break;
            default:
                throw new UnsupportedOperationException(cp);
        }
        return hit && ands.stream().allMatch(filter -> filter.test(type, row));
    }

    /** Orders two values; Integer.MIN_VALUE when they cannot be compared (one of them is null). */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == b ? 0 : Integer.MIN_VALUE;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        BigDecimal numberA = number(a);
        BigDecimal numberB = number(b);
        if (numberA != null && numberB != null) {
            return numberA.compareTo(numberB);
        }
        Date dateA = date(a);
        Date dateB = date(b);
        if (dateA != null && dateB != null) {
            return dateA.compareTo(dateB);
        }
        return a.toString().compareTo(b.toString());
    }

    private static boolean bool(Object value) {
        DynamicObject holder = new DynamicObject(new DynamicObjectType("flag"));
        holder.set("flag", value);
        return holder.getBoolean("flag");
    }

    private static BigDecimal number(Object value) {
        if (value instanceof Number || value.toString().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(value.toString());
        }
        return null;
    }

    private static Date date(Object value) {
        if (value instanceof Date || !value.toString().matches("\\d{4}-\\d{2}-\\d{2}.*")) {
            return value instanceof Date ? (Date) value : null;
        }
        DynamicObject holder = new DynamicObject(new DynamicObjectType("date"));
        holder.set("date", value);
        return holder.getDate("date");
    }
}
