package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's business object: the properties of one row of table
 * t_&lt;entity&gt;, column fp read as property p.
 */
public class DynamicObject {
    private final String entity;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entity) {
        this.entity = entity;
    }

    public DynamicObject(String entity, Map<String, Object> row) {
        this(entity);
        row.forEach((column, value) -> values.put(column.substring(1).toLowerCase(), value));
    }

    public String getEntity() {
        return entity;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    public Object get(String property) {
        return values.get(property);
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    public String getString(String property) {
        Object value = get(property);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String property) {
        Object value = get(property);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public Date getDate(String property) {
        return (Date) get(property);
    }

    public BigDecimal getBigDecimal(String property) {
        return (BigDecimal) get(property);
    }

    public boolean getBoolean(String property) {
        return "1".equals(getString(property));
    }

    public DynamicObjectCollection getDynamicObjectCollection(String property) {
        return (DynamicObjectCollection) values.computeIfAbsent(property, p -> new DynamicObjectCollection(entity + "_entry"));
    }
}
