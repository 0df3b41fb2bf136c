package kd.bos.orm.query;

/**
 * Stand-in for the host platform's filter operators.
 */
public class QCP {
    public static final String in = "in";
    public static final String equals = "=";
}
