// Stand-in for the platform class kd.bos.orm.query.QFilter: a condition, evaluated for real on the stored rows.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.standin.Ref;
import kd.bos.standin.Store;

/**
 * Evaluates conditions in memory on stored rows through matches, whereas the platform turns a
 * QFilter into a condition of a database query. Joined conditions are folded strictly left to
 * right, so a.or(b).and(c) gives (a or b) and c. A dotted property walks references through Store
 * and spreads over collections; a row passes when any value reached compares true, but != and not
 * in pass only when none is equal. A property made only of digits is compared as that number
 * itself.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String property;
    private String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public void __setCP(String cp) {
        this.cp = cp;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** The joined conditions; with includeChild, those of the joined conditions too. */
    public List<QFilterNest> getNests(boolean includeChild) {
        if (!includeChild) {
            return Collections.unmodifiableList(nests);
        }
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            all.addAll(nest.getFilter().getNests(true));
        }
        return all;
    }

    /** A copy of this condition and its joined ones. */
    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.getOp(), nest.getFilter().copy()));
        }
        return copy;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a stored row meets this condition and its joined ones, taken left to right; a field of an entry that
     * joined binds reads that one entry row (null for a bill without rows). */
    public boolean matches(DynamicObject row, Map<String, DynamicObject> joined) {
        boolean result = test(row, joined);
        for (QFilterNest nest : nests) {
            boolean next = nest.getFilter().matches(row, joined);
            result = "OR".equals(nest.getOp()) ? result || next : result && next;
        }
        return result;
    }

    private boolean test(DynamicObject row, Map<String, DynamicObject> joined) {
        String op = cp.trim().toLowerCase();
        String[] path = property.split("\\.");
        List<Object> found = property.matches("-?\\d+") ? Collections.singletonList(Long.valueOf(property))
                : joined.containsKey(path[0]) ? values(joined.get(path[0]), path, 1) : values(row, path, 0);
        if (op.equals("not in") || op.equals("!=")) {
            String positive = op.equals("not in") ? "in" : "=";
            for (Object one : found) {
                if (compare(one, positive, value)) {
                    return false;
                }
            }
            return true;
        }
        for (Object one : found) {
            if (compare(one, op, value)) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> values(Object obj, String[] path, int index) {
        if (obj instanceof Ref) {
            Ref ref = (Ref) obj;
            if (index == path.length - 1 && "id".equals(path[index])) {
                return Collections.singletonList(ref.id);
            }
            obj = Store.rawRow(ref);
        }
        if (index == path.length || obj == null) {
            return Collections.singletonList(index == path.length ? plain(obj) : null);
        }
        if (!(obj instanceof DynamicObject)) {
            return Collections.singletonList(null);
        }
        DynamicObject row = (DynamicObject) obj;
        String name = path[index];
        Object next = row.getRawValues().containsKey(name) ? row.getRawValues().get(name) : row.get(name);
        if (next instanceof Collection) {
            List<Object> all = new ArrayList<>();
            for (Object item : (Collection<?>) next) {
                all.addAll(values(item, path, index + 1));
            }
            return all;
        }
        return values(next, path, index + 1);
    }

    /** The comparable form of a stored value: a reference or row as its id, a text as its string. */
    public static Object plain(Object value) {
        if (value instanceof Ref) {
            return ((Ref) value).id;
        }
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof LocaleString) {
            return ((LocaleString) value).getLocaleValue();
        }
        return value;
    }

    private static boolean compare(Object actual, String op, Object expected) {
        switch (op) {
            case "=":
                return same(actual, plain(expected));
            case "in":
                for (Object one : items(expected)) {
                    if (same(actual, plain(one))) {
                        return true;
                    }
                }
                return false;
            case "is null":
                return actual == null || "".equals(actual) || Long.valueOf(0L).equals(number(actual));
            case "is not null":
                return !compare(actual, "is null", expected);
            case ">":
            case ">=":
            case "<":
            case "<=":
                Integer order = order(actual, plain(expected));
                if (order == null) {
                    return false;
                }
                return op.equals(">") ? order > 0 : op.equals(">=") ? order >= 0 : op.equals("<") ? order < 0 : order <= 0;
            default:
                // Any other compare type throws here, including like, which the platform's QFilter
                // accepts.
                throw new IllegalArgumentException("compare type " + op);
        }
    }

    private static Collection<?> items(Object expected) {
        if (expected instanceof Collection) {
            return (Collection<?>) expected;
        }
        if (expected instanceof Object[]) {
            return Arrays.asList((Object[]) expected);
        }
        if (expected instanceof long[]) {
            List<Object> list = new ArrayList<>();
            for (long one : (long[]) expected) {
                list.add(one);
            }
            return list;
        }
        return Collections.singletonList(expected);
    }

    private static boolean same(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return actual == null && expected == null;
        }
        if (actual instanceof Boolean || expected instanceof Boolean) {
            return bool(actual) == bool(expected);
        }
        Integer order = order(actual, expected);
        return order != null ? order == 0 : actual.toString().equals(expected.toString());
    }

    private static boolean bool(Object value) {
        return value instanceof Boolean ? (Boolean) value : "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString());
    }

    private static Integer order(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return null;
        }
        if (actual instanceof Date && expected instanceof Date) {
            return ((Date) actual).compareTo((Date) expected);
        }
        BigDecimal a = number(actual);
        BigDecimal b = number(expected);
        if (a != null && b != null) {
            return a.compareTo(b);
        }
        if (actual instanceof Date || expected instanceof Date) {
            return null;
        }
        return actual.toString().compareTo(expected.toString());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof String && ((String) value).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) value);
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        for (QFilterNest nest : nests) {
            text.append(' ').append(nest.getOp()).append(" (").append(nest.getFilter()).append(')');
        }
        return text.toString();
    }

    /** A condition joined to another with AND or OR. */
    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
