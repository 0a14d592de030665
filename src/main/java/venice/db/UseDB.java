/*
 * Keeps one lazily created JDBC connection for the whole program. By default it is an H2 file
 * database named venice beside the reports folder, and schema.sql from the classpath is run when
 * it opens. Both helpers synchronise on the instance, bind only strings, and turn an SQLException
 * into an IllegalStateException.
 */
package venice.db;

import java.io.File;
import java.sql.*;
import java.util.*;

import venice.utils.Utils;

public class UseDB {

    private static UseDB instance;
    private final Connection connection;

    private UseDB() throws SQLException {
        // The venice.db property overrides the URL, and the INIT script is appended either way.
        String url = System.getProperty("venice.db", "jdbc:h2:" + new File(Utils.reportPath).getParent() + "/venice");
        connection = DriverManager.getConnection(url + ";INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
    }

    public static synchronized UseDB getInstance() {
        if (instance == null) {
            try {
                instance = new UseDB();
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public synchronized void selectSet(String sql, Hashtable<String, Vector<String>> dataSet) {
        try (Statement statement = connection.createStatement(); ResultSet rows = statement.executeQuery(sql)) {
            while (rows.next()) {
                // Only keys already in dataSet are read, normally set up by Utils.initDataSetV.
                // Values are appended after any already there, and SQL NULL becomes an empty
                // string.
                for (String column : dataSet.keySet()) {
                    String value = rows.getString(column);
                    dataSet.get(column).add(value == null ? "" : value);
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized int updateUnique(String sql, String[] params) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            // Strings bind in order to placeholders 1 to n, and null params binds none.
            for (int i = 0; params != null && i < params.length; i++) {
                statement.setString(i + 1, params[i]);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
