package kd.bos.logging;

/**
 * Stand-in for the host platform's log: writes to standard error, {} filled by the arguments in
 * order.
 */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        for (Object arg : args) {
            message = message.replaceFirst("\\{}", java.util.regex.Matcher.quoteReplacement(String.valueOf(arg)));
        }
        System.err.println("INFO " + name + " - " + message);
    }

    public void error(String message, Throwable t) {
        System.err.println("ERROR " + name + " - " + message);
        t.printStackTrace();
    }
}
