package kd.bos.servicehelper.coderule;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the host platform's code rules: the next running number of the entity that no
 * row of its table holds yet.
 */
public class CodeRuleServiceHelper {
    private static final Map<String, Long> LAST = new ConcurrentHashMap<>();

    public static synchronized String getNumber(String entity, DynamicObject object, String orgId) {
        long next = LAST.getOrDefault(entity, 0L);
        String number;
        do {
            number = String.format("%08d", ++next);
        } while (QueryServiceHelper.exists(entity, new QFilter[]{new QFilter("billno", QCP.equals, number)}));
        LAST.put(entity, next);
        return number;
    }
}
