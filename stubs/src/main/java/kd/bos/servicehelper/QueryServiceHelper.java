package kd.bos.servicehelper;

import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the host platform's query service.
 */
public class QueryServiceHelper {

    public static boolean exists(String entity, QFilter[] filters) {
        return BusinessDataServiceHelper.load(entity, "id", filters, null, 0, 1).length > 0;
    }
}
