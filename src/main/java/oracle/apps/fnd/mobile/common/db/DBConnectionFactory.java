package oracle.apps.fnd.mobile.common.db;

import java.sql.Connection;
import java.sql.DriverManager;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;

/**
 * Hands out the one shared connection to the local database
 * &lt;ApplicationDirectory&gt;/ebs-mobile-app.db. Auto-commit is off; writers commit.
 */
public class DBConnectionFactory {
    public static final String DB_NAME = "ebs-mobile-app";
    private static Connection conn;
    private static String connFile;

    /**
     * The connection is opened again when it was closed or the application directory changed.
     */
    public static synchronized Connection getConnection() throws Exception {
        String dbFile = AdfmfJavaUtilities.getDirectoryPathRoot(1) + "/" + DB_NAME + ".db";
        if (conn == null || conn.isClosed() || !dbFile.equals(connFile)) {
            if (conn != null && !conn.isClosed()) {
                conn.close();
            }
            conn = DriverManager.getConnection("jdbc:sqlite:" + dbFile);
            conn.setAutoCommit(false);
            connFile = dbFile;
        }
        return conn;
    }
}
