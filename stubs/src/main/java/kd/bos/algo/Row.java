package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

/**
 * Stand-in for the host platform's result row. Column names match case-insensitively.
 */
public class Row {
    private final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = values;
    }

    private Object get(String column) {
        return values.get(column.toUpperCase());
    }

    public Long getLong(String column) {
        Object value = get(column);
        return value == null ? null : ((Number) value).longValue();
    }

    public String getString(String column) {
        Object value = get(column);
        return value == null ? null : String.valueOf(value);
    }

    public Date getDate(String column) {
        return (Date) get(column);
    }

    /**
     * True for "1", null for SQL NULL, else false.
     */
    public Boolean getBoolean(String column) {
        Object value = get(column);
        return value == null ? null : "1".equals(String.valueOf(value));
    }

    public BigDecimal getBigDecimal(String column) {
        return (BigDecimal) get(column);
    }
}
