package kd.taxc.bdtaxr.common.util.db;

import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * Stand-in for the tax base library's database utilities; route taxc where none is given.
 */
public class DBUtils {

    public static List<Map<String, Object>> query(String sql) {
        return query("taxc", sql);
    }

    public static List<Map<String, Object>> query(String route, String sql) {
        return DB.query(DBRoute.of(route), sql);
    }

    public static void executeBatch(String sql, List<Object[]> params) {
        executeBatch("taxc", sql, params);
    }

    public static void executeBatch(String route, String sql, List<Object[]> params) {
        DB.executeBatch(DBRoute.of(route), sql, params);
    }
}
