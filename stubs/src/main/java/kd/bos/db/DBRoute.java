package kd.bos.db;

/**
 * Stand-in for the host platform's database route. Every route leads to the one database that
 * the settings db.url, db.user and db.password name.
 */
public class DBRoute {
    private final String routeKey;

    private DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        return new DBRoute(routeKey);
    }

    @Override
    public String toString() {
        return routeKey;
    }
}
