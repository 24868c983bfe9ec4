/*
 * Reads and writes approvals data kept on the device: preference values through PreferenceStore, a
 * fixed favorites list built from localized labels, and an APPROVAL_TYPES table of CSS class names
 * keyed by list key. The table is reached through DBConnectionFactory connections. getCss creates
 * the table when its query throws an SQLException, so the first read on a fresh database returns
 * "" and later insertCss calls have a table to write to. Only getPreferenceValue declares
 * exceptions; the other public methods log failures through AppLogger and return "" or 0 where a
 * value is due.
 */
package oracle.apps.fnd.mobile.approvals.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oracle.adfmf.javax.faces.model.SelectItem;
import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.common.db.DAOConstants;
import oracle.apps.fnd.mobile.common.db.DBConnectionFactory;
import oracle.apps.fnd.mobile.common.db.DBUtil;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;
import oracle.apps.fnd.mobile.common.utils.PreferenceStore;

public class ApprovalsDB
{

    public ApprovalsDB()
    {

    }

    /**
     * Looks the key up under module "APPROVALS" with the English language code and a null first
     * argument. A value that Utility.isEmpty judges empty yields defaultValue, so an unset
     * APPROVALS_GROUP_BY with default "sentDate" returns "sentDate". Exceptions from the store
     * reach the caller.
     */
    public static String getPreferenceValue(String key,
                                            String defaultValue) throws Exception
    {
        String value =
            PreferenceStore.getPreference(null, "APPROVALS", key, DAOConstants.ENGLISH_LANGUAGE_CODE);
        if (Utility.isEmpty(value))
        {
            return defaultValue;
        }
        return value;
    }

    /**
     * Builds the three choices in a fixed order: all pending, pending by type, completed. If a
     * label lookup throws, the entries already added stay and the rest are skipped, so a failure
     * on the second label returns a one-item list.
     */
    public static ArrayList<SelectItem> getFavorites()
    {
        ArrayList<SelectItem> lstTypes = new ArrayList<SelectItem>();
        try {
            lstTypes.add(new SelectItem("OPEN_NOTIFICATIONS_KEY", ApprovalsUtil.getLocaleValue("ALL_PENDING_APPROVALS")));
            lstTypes.add(new SelectItem("PENDING_BY_TYPE", ApprovalsUtil.getLocaleValue("PENDING_APPROVALS_BY_TYPE")));
            lstTypes.add(new SelectItem("COMPLETED_NOTIFICATIONS_KEY", ApprovalsUtil.getLocaleValue("COMPLETED_APPROVALS")));
        }
        catch (Exception ex)
        {
            AppLogger.logError(ApprovalsDB.class,
                           "getFavorites",
                           AppsUtil.message(ex));
        }
        return lstTypes;
    }

    /**
     * Returns the CSS class stored for listKey, or "" when no row matches or the query fails.
     */
    public static String getCss(String listKey)
    {
        String sqlStr = "";
        String value = "";
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        AppLogger.logInfo(ApprovalsDB.class,"listKey", listKey);
        
        sqlStr =
                "SELECT CSS_CLASS FROM APPROVAL_TYPES where LIST_KEY = ?";

        try
        {
            conn = DBConnectionFactory.getConnection();
            stmt = conn.prepareStatement(sqlStr);
            stmt.setString(1, listKey);
            rs = stmt.executeQuery();
            // Keeps the value of the last row read, so if several rows share the key, the last one
            // returned wins.
            while (rs.next())
            {
                value = rs.getString(1);
            }
        }
        catch (SQLException ex)
        {
            // A failed query is treated as a missing table: the table is created and "" is
            // returned. The next call then finds an empty table and also returns "" until
            // insertCss adds a row.
            AppLogger.logError(ApprovalsDB.class,
                               "getCss", ex.getMessage());
            // the table may not exist yet
            createTable();
            return "";
        }
        catch (Exception ex)
        {
            AppLogger.logError(ApprovalsDB.class,
                               "getCss", ex.getMessage());
            return "";
        }
        finally
        {
            // stmt and rs are still null if the connection or prepare step failed; the empty
            // catches absorb the resulting NullPointerException so the value already chosen is
            // returned.
            try
            {
                stmt.close();
            }
            catch (Exception ex) {}
            try
            {
                rs.close();
            }
            catch (Exception ex) {}
        }
        return value;
    }

    /**
     * Returns 0 both for an empty table and for any failure, including a missing table, which this
     * method does not create.
     */
    public static int getTotal()
    {
        String sqlStr = "";
        int value = 0;
        Statement stmt = null;
        ResultSet rs = null;
        Connection conn = null;

        sqlStr = "SELECT count(*) FROM APPROVAL_TYPES";

        try
        {
            conn = DBConnectionFactory.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sqlStr);
            while (rs.next())
            {
                value = rs.getInt(1);
            }

        }
        catch (Exception ex)
        {
            AppLogger.logError(ApprovalsDB.class,
                           "APPROVAL_TYPES getTotal",
                           AppsUtil.message(ex));
            return 0;
        }
        finally
        {
            try
            {
                stmt.close();
            }
            catch (Exception ex) {}
            try
            {
                rs.close();
            }
            catch (Exception ex) {}
        }
        return value;
    }

    /**
     * The creation is logged at error level even when it succeeds. An SQLException from
     * DBUtil.createTable is only logged, so getCss still returns "" after a failed create.
     */
    private static void createTable()
    {
        Map<String, String> tableCols = new HashMap<String, String>();
        try {
            AppLogger.logError(ApprovalsDB.class, "create APPROVAL_TYPES",
                           "creating APPROVAL_TYPES table");
            tableCols.put("LIST_KEY", "VARCHAR2(50)");
            tableCols.put("CSS_CLASS", "VARCHAR2(10)");

            DBUtil.createTable("APPROVAL_TYPES", tableCols, new ArrayList());

        } catch (SQLException ex) {
            AppLogger.logError(ApprovalsDB.class, "createTable",
                           AppsUtil.message(ex));
        }
    }

    /**
     * INSERT OR REPLACE replaces a row only when it collides on a unique or primary key. Without
     * such a key on LIST_KEY, each call adds a row and getCss reads the last one. Failures are
     * logged and the caller is not told.
     */
    public static void insertCss(String listKey,
                                 String css)
    {

        PreparedStatement pstmt = null;
        Connection conn = null;
        try
        {
            conn = DBConnectionFactory.getConnection();
            String sql =
                "INSERT OR REPLACE INTO APPROVAL_TYPES (LIST_KEY, CSS_CLASS) VALUES (?,?)";
            pstmt = conn.prepareStatement(sql);
            pstmt.setString(1, listKey);
            pstmt.setString(2, css);
            pstmt.executeUpdate();
            conn.commit();

        }
        catch (Exception ex)
        {
            AppLogger.logError(ApprovalsDB.class,
                           "insertCss",
                           AppsUtil.message(ex));
        }
        finally
        {
            try
            {
                pstmt.close();
            }
            catch (Exception ex) {}

        }
    }
}
