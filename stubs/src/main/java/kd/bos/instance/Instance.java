package kd.bos.instance;

/**
 * Stand-in for the host platform's instance information, read from the settings app.name and
 * cluster.name.
 */
public class Instance {

    public static String getAppName() {
        return System.getProperty("app.name", "tcnfep");
    }

    public static String getClusterName() {
        return System.getProperty("cluster.name", "local");
    }
}
