package kd.taxc.bdtaxr.common.utils;

import java.math.BigDecimal;

/**
 * Stand-in for the tax base library's decimal utilities: null or blank is 0.
 */
public class BigDecimalUtil {

    public static BigDecimal toBigDecimal(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        String text = value == null ? "" : String.valueOf(value).trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }
}
