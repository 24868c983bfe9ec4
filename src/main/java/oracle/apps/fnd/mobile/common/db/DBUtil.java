/*
 * Sets up the SQLite file behind DBConnectionFactory and creates tables over its shared
 * connection. initializeDatabase makes the file first, because getConnection refuses a missing
 * file. It then creates the two preference tables, commits them and copies the app properties into
 * preferences. createTable builds a CREATE TABLE IF NOT EXISTS statement from a column map and
 * commits it on the same connection.
 */
package oracle.apps.fnd.mobile.common.db;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.PrefUtil;
import oracle.apps.fnd.mobile.common.utils.PropertiesReader;

/**
 * Creates the local database and its tables, and copies the app properties into preferences.
 */
public class DBUtil {

    /**
     * Creates the preference tables and stores the app properties as GLOBAL preferences.
     */
    public static void initializeDatabase(String dbName) throws Exception {
        AppLogger.logInfo(DBUtil.class, "initializeDatabase", "creating " + dbName);
        // createNewFile leaves an existing file untouched, and the tables use IF NOT EXISTS, so
        // running this again keeps stored data.
        new File(AdfmfJavaUtilities.getDirectoryPathRoot(1), dbName + ".db").createNewFile();
        Connection conn = DBConnectionFactory.getConnection();
        Statement stmt = conn.createStatement();
        try {
            // The UNIQUE key on name, user, module and language allows one row per preference in
            // each scope.
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS APP_USER_PREFERENCES (PREFERENCE_NAME VARCHAR2(240) NOT NULL, " +
                               "PREFERENCE_VALUE VARCHAR2(4000), USER_NAME VARCHAR2(100) NOT NULL, " +
                               "MODULE VARCHAR2(100) NOT NULL, PREFERENCE_LANG VARCHAR2(30), " +
                               "UNIQUE (PREFERENCE_NAME, USER_NAME, MODULE, PREFERENCE_LANG))");
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS APP_SERVER_PREFERENCES (PREFERENCE_TYPE VARCHAR2(100) NOT NULL, " +
                               "PREFERENCE_SUB_TYPE VARCHAR2(100), PREFERENCE_NAME VARCHAR2(240) NOT NULL, " +
                               "PREFERENCE_VALUE VARCHAR2(4000), RESTART_REQUIRED VARCHAR2(1), NEW_PREF_VALUE VARCHAR2(4000), " +
                               "UNIQUE (PREFERENCE_TYPE, PREFERENCE_SUB_TYPE, PREFERENCE_NAME))");
            // The shared connection has auto-commit off, so the DDL is committed here.
            conn.commit();
        } finally {
            stmt.close();
        }
        // This runs only after the tables are committed.
        populateEBSProperties(PropertiesReader.getPropsMap());
    }

    /**
     * Stores each property as a GLOBAL preference of module CC_LOGIN.
     */
    public static void populateEBSProperties(Map<String, String> props) {
        // An empty map stores nothing.
        for (Map.Entry<String, String> prop : props.entrySet()) {
            PrefUtil.savePreferenceForUser(prop.getKey(), prop.getValue(), "GLOBAL", "CC_LOGIN",
                                           DAOConstants.ENGLISH_LANGUAGE_CODE);
        }
    }

    /**
     * Creates the table when it does not exist, with the given column types and primary key columns.
     */
    public static void createTable(String tableName, Map<String, String> columns, List pkColumns) throws SQLException {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        String sep = "";
        for (Map.Entry<String, String> column : columns.entrySet()) {
            // Columns appear in the map's iteration order. For a table T with {ID=INTEGER,
            // NAME=TEXT} and key [ID], the statement is CREATE TABLE IF NOT EXISTS T (ID INTEGER,
            // NAME TEXT, PRIMARY KEY (ID)).
            sql.append(sep).append(column.getKey()).append(' ').append(column.getValue());
            sep = ", ";
        }
        if (pkColumns != null && !pkColumns.isEmpty()) {
            sql.append(", PRIMARY KEY (");
            for (int i = 0; i < pkColumns.size(); i++) {
                sql.append(i == 0 ? "" : ", ").append(pkColumns.get(i));
            }
            sql.append(')');
        }
        sql.append(')');
        Connection conn;
        try {
            conn = DBConnectionFactory.getConnection();
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLException(e);
        }
        Statement stmt = conn.createStatement();
        try {
            stmt.executeUpdate(sql.toString());
            conn.commit();
        } finally {
            // The statement is closed even if the DDL fails; the connection stays open because it
            // is shared.
            stmt.close();
        }
    }
}
