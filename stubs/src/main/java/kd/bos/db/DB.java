package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.db.tx.TX;

/**
 * Stand-in for the host platform's database access over PostgreSQL. SQL runs as given. Inside
 * TX.required() the calls of that thread use the transaction's connection, else each call opens
 * its own.
 */
public class DB {

    private interface Work<T> {
        T apply(Connection connection) throws SQLException;
    }

    /**
     * Every method here ignores the route and uses the one database set by db.url, db.user and
     * db.password, whereas the platform's DB sends each call to the database that the route names.
     */
    public static boolean exitsTable(DBRoute route, String table) {
        return !query(route, "select 1 from pg_tables where tablename = ?", table.toLowerCase()).isEmpty();
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return new DataSet(query(route, sql));
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return run(connection -> {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                for (Object[] row : params) {
                    bind(statement, row);
                    statement.addBatch();
                }
                return statement.executeBatch();
            }
        });
    }

    /**
     * Rows of a query as maps whose keys are the upper-case column labels.
     */
    public static List<Map<String, Object>> query(DBRoute route, String sql, Object... params) {
        return run(connection -> {
            try (PreparedStatement statement = connection.prepareStatement(sql)) {
                bind(statement, params);
                try (ResultSet resultSet = statement.executeQuery()) {
                    ResultSetMetaData meta = resultSet.getMetaData();
                    List<Map<String, Object>> rows = new ArrayList<>();
                    while (resultSet.next()) {
                        Map<String, Object> row = new LinkedHashMap<>();
                        for (int i = 1; i <= meta.getColumnCount(); i++) {
                            row.put(meta.getColumnLabel(i).toUpperCase(), resultSet.getObject(i));
                        }
                        rows.add(row);
                    }
                    return rows;
                }
            }
        });
    }

    public static Connection connect() throws SQLException {
        try {
            Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException e) {
            throw new SQLException(e);
        }
        return DriverManager.getConnection(System.getProperty("db.url", "jdbc:postgresql://localhost:5432/taxc"),
                System.getProperty("db.user", "postgres"), System.getProperty("db.password", ""));
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            statement.setObject(i + 1, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
        }
    }

    private static <T> T run(Work<T> work) {
        try {
            Connection current = TX.connection();
            if (current != null) {
                return work.apply(current);
            }
            try (Connection connection = connect()) {
                return work.apply(connection);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
