package kd.taxc.bdtaxr.common.util;

import java.util.Collection;

/**
 * Stand-in for the tax base library's empty checks.
 */
public class EmptyCheckUtils {

    public static boolean isNotEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
