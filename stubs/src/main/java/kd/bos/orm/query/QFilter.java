package kd.bos.orm.query;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

/**
 * Stand-in for the host platform's filter: property p is column fp, id is fid; values always go
 * as parameters.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public static String column(String property) {
        return "id".equals(property) ? "fid" : "f" + property;
    }

    /**
     * The where clause of the filters, their values added to params.
     */
    public static String where(QFilter[] filters, List<Object> params) {
        StringJoiner where = new StringJoiner(" and ", " where ", "").setEmptyValue("");
        for (QFilter filter : filters) {
            if (QCP.in.equals(filter.cp)) {
                Collection<?> values = filter.value instanceof Collection ? (Collection<?>) filter.value : Collections.singletonList(filter.value);
                params.addAll(values);
                where.add(column(filter.property) + " in (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")");
            } else {
                params.add(filter.value);
                where.add(column(filter.property) + " " + filter.cp + " ?");
            }
        }
        return where.toString();
    }
}
