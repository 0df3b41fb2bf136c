package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

/**
 * Stand-in for the host platform's transactions: one real transaction a thread; a nested
 * required() joins the outer one.
 */
public class TX {
    static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    public static TXHandle required() {
        TXHandle outer = CURRENT.get();
        if (outer != null) {
            return new TXHandle(null, outer);
        }
        try {
            Connection connection = DB.connect();
            connection.setAutoCommit(false);
            TXHandle handle = new TXHandle(connection, null);
            CURRENT.set(handle);
            return handle;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The connection of this thread's transaction, or null outside one.
     */
    public static Connection connection() {
        TXHandle handle = CURRENT.get();
        return handle == null ? null : handle.connection;
    }
}
