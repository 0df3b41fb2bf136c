package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's ORM loads: entity x is table t_x, property p is column fp.
 * The id is always loaded.
 */
public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return load(entity, fields, filters, null);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
        return select(entity, fields, filters, orderBy, "");
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy, int pageIndex, int pageSize) {
        return select(entity, fields, filters, orderBy, " limit " + pageSize + " offset " + (long) pageIndex * pageSize);
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        List<Map<String, Object>> rows = DB.query(DBRoute.of("taxc"), "select * from t_" + entity + " where fid = ?", pk);
        return rows.isEmpty() ? null : new DynamicObject(entity, rows.get(0));
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    /**
     * Here the table is t_ plus the entity name and each column is f plus the property name,
     * whereas the platform's ORM takes both from the entity's metadata.
     */
    private static DynamicObject[] select(String entity, String fields, QFilter[] filters, String orderBy, String page) {
        String columns = Stream.concat(Stream.of("id"), Arrays.stream(fields.split(",")))
                .map(String::trim).distinct().map(QFilter::column).collect(Collectors.joining(","));
        List<Object> params = new ArrayList<>();
        String sql = "select " + columns + " from t_" + entity + QFilter.where(filters, params)
                + (orderBy == null ? "" : " order by " + QFilter.column(orderBy)) + page;
        return DB.query(DBRoute.of("taxc"), sql, params.toArray()).stream()
                .map(row -> new DynamicObject(entity, row)).toArray(DynamicObject[]::new);
    }
}
