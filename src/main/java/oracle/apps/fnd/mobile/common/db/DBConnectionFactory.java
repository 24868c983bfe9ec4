package oracle.apps.fnd.mobile.common.db;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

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
     * The connection is opened again when it was closed or the application directory changed. The
     * database must exist (DBUtil.initializeDatabase creates it), so a read before the start does not
     * leave an empty file that the start would take for a created database.
     */
    public static synchronized Connection getConnection() throws Exception {
        String dbFile = AdfmfJavaUtilities.getDirectoryPathRoot(1) + "/" + DB_NAME + ".db";
        if (!new File(dbFile).isFile())
            throw new SQLException("No database " + dbFile);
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
