package kd.bos.dataentity.utils;

/**
 * Stand-in for the host platform's string utilities.
 */
public class StringUtils {

    public static String join(Object[] values, String separator) {
        return org.apache.commons.lang3.StringUtils.join(values, separator);
    }
}
