package kd.bos.dataentity.utils;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Stand-in for the host platform's string utilities.
 */
public class StringUtils {

    public static String join(Object[] values, String separator) {
        return Arrays.stream(values).map(String::valueOf).collect(Collectors.joining(separator));
    }
}
