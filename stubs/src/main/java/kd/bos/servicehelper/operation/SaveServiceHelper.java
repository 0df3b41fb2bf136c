package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's save service: save inserts new objects and their entry rows
 * under new ids, update writes the properties back by id.
 */
public class SaveServiceHelper {
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis() << 20);

    /**
     * Tables and columns here come from the entity and property names: t_ and t_<entity>_entry,
     * with fid, fentryid and fseq on entry rows. The platform's save service takes them from the
     * entity's metadata instead.
     */
    public static DynamicObject[] save(DynamicObject[] objects) {
        try (TXHandle tx = TX.required()) {
            try {
                for (DynamicObject object : objects) {
                    long id = IDS.incrementAndGet();
                    object.set("id", id);
                    List<DynamicObjectCollection> entries = new ArrayList<>();
                    Map<String, Object> columns = new LinkedHashMap<>();
                    object.getValues().forEach((property, value) -> {
                        if (value instanceof DynamicObjectCollection) {
                            entries.add((DynamicObjectCollection) value);
                        } else {
                            columns.put(QFilter.column(property), value);
                        }
                    });
                    insert(object.getEntity(), columns);
                    for (DynamicObjectCollection entry : entries) {
                        int seq = 1;
                        for (DynamicObject row : entry) {
                            Map<String, Object> entryColumns = new LinkedHashMap<>();
                            entryColumns.put("fentryid", IDS.incrementAndGet());
                            entryColumns.put("fid", id);
                            entryColumns.put("fseq", seq++);
                            row.getValues().forEach((property, value) -> entryColumns.put(QFilter.column(property), value));
                            insert(entry.getEntity(), entryColumns);
                        }
                    }
                }
                return objects;
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
    }

    public static void update(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            List<String> sets = new ArrayList<>();
            List<Object> params = new ArrayList<>();
            object.getValues().forEach((property, value) -> {
                if (!"id".equals(property) && !(value instanceof DynamicObjectCollection)) {
                    sets.add(QFilter.column(property) + " = ?");
                    params.add(value);
                }
            });
            params.add(object.get("id"));
            DB.executeBatch(DBRoute.of("taxc"), "update t_" + object.getEntity() + " set " + String.join(",", sets) + " where fid = ?",
                    Collections.singletonList(params.toArray()));
        }
    }

    private static void insert(String entity, Map<String, Object> columns) {
        String sql = "insert into t_" + entity + " (" + String.join(",", columns.keySet()) + ") values ("
                + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
        DB.executeBatch(DBRoute.of("taxc"), sql, Collections.singletonList(columns.values().toArray()));
    }
}
