package kd.bos.servicehelper.permission;

import java.util.Collections;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.permission.model.PermResult;

/**
 * Stand-in for the host platform's permission service. Role grants live in
 * t_perm_roleperm(froleid, fentitynum, fpermitemid).
 */
public class PermissionServiceHelper {

    private static final String SQL_APPEND = "insert into t_perm_roleperm (froleid, fentitynum, fpermitemid) select distinct r.froleid, ?, ? from t_perm_roleperm r"
            + " where r.fentitynum = ? and r.fpermitemid = ? and not exists (select 1 from t_perm_roleperm n where n.froleid = r.froleid and n.fentitynum = ? and n.fpermitemid = ?)";

    /**
     * For each row {oldEntity, oldItem, newEntity, newItem, ...} every role holding the old item
     * on the old entity is granted the new item on the new entity, unless it has it.
     */
    public static PermResult appendPermItemAuthUpgrade(List<Object[]> mappings, StringBuilder processInfo) {
        try (TXHandle tx = TX.required()) {
            try {
                for (Object[] m : mappings) {
                    int[] granted = DB.executeBatch(DBRoute.of("sys"), SQL_APPEND, Collections.singletonList(new Object[]{m[2], m[3], m[0], m[1], m[2], m[3]}));
                    processInfo.append(m[0]).append('/').append(m[1]).append(" -> ").append(m[2]).append('/').append(m[3])
                            .append(": ").append(granted[0]).append(" role(s) granted\n");
                }
                return new PermResult(true);
            } catch (RuntimeException e) {
                tx.markRollback();
                processInfo.append(e.getMessage());
                return new PermResult(false);
            }
        }
    }
}
