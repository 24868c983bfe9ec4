/*
 * Reads and writes preference rows in two local tables through JDBC. APP_USER_PREFERENCES rows are
 * keyed by preference name, upper-cased user name (or the literal "GLOBAL"), module and language.
 * APP_SERVER_PREFERENCES rows are keyed by type, sub type and name. Every method gets a connection
 * from DBConnectionFactory, runs one statement or a short sequence, and commits after writes;
 * failures are logged through AppLogger and become an empty string, an empty collection or a
 * silent no-op. Server preferences keep a pending NEW_PREF_VALUE beside the live value:
 * insertServerPreference or setServerPreferenceValue(isNew=true) stages it, getPropertiesToRefresh
 * lists it, and it is cleared when promoted (isNew=false) or, for all rows at once, by
 * resetNewPreferences.
 */
package oracle.apps.fnd.mobile.common.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.common.db.DAOConstants;
import oracle.apps.fnd.mobile.common.db.DBConnectionFactory;

/**
 * This class manages all the storing/retrieving of user and global preferences.
 */
public class PrefUtil {
	/**
	 * Logging class passed to AppLogger by several methods; the rest pass PrefUtil.class, which is
	 * the same Class object.
	 */
	private static final  Class className = PrefUtil.class;
	/**
	 * 
	 * getPreferenceValue for specific user
	 */
	public static String getPreferenceValue(String preferenceName, String userName, String module, String language) {		
		String value = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		
		// A null or empty name falls back to the current user. The name is upper-cased at bind
		// time so it matches rows written by the insert methods, which upper-case as well.
		userName = (userName != null && !userName.isEmpty()) ? userName : AppsUtil.getCurrentUserName();
		// A null language means the app's current language code, the same default the writers
		// apply, so a read and a write that both pass null meet on the same row.
		language = null == language ? AppsUtil.getLanguageCode() : language;
		try {
			conn = DBConnectionFactory.getConnection();
			
			String sql = "select PREFERENCE_VALUE from APP_USER_PREFERENCES"
					+ " where PREFERENCE_NAME = ? and USER_NAME = ?"
					+ " and MODULE = ? and PREFERENCE_LANG = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, preferenceName);
			// Locale.US makes upper-casing independent of the device locale; a Turkish locale, for
			// example, would turn "i" into a dotted capital and miss the stored row.
			stmt.setString(2, userName.toUpperCase(Locale.US));
			stmt.setString(3, module);
			stmt.setString(4, language);
			
			rs = stmt.executeQuery();
			
			// If several rows match, the last one read wins. If none match, value stays "", which
			// callers cannot tell apart from an empty stored value.
			while (rs.next()) {
				value = rs.getString(1);
			}
		}
		catch (Exception e) {
			AppLogger.logException(PrefUtil.class, "getPrefernceValue", e);
			// A failure also yields "", the same result as a missing row.
			return "";
		}
		finally {
			// Each close sits in its own try, so a failure closing the statement still lets the
			// result set be closed. When getConnection failed, both are null and the resulting
			// NullPointerException is swallowed.
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return value;
	}

	/**
	 * Saves a preference for the signed-in user, or as a global preference
	 * when no user name is available.
	 */
	public static void savePreferenceForCurrentUser(String preferenceName, String preferenceValue, String module, String language) {
		// The name comes from the security context first, then from application scope. When
		// neither yields a name, the preference is stored under "GLOBAL", which is the fallback
		// row read by getPreferenceValue(name, module).
		String userName = AppsUtil.getELString("#{securityContext.userName}");
		if (userName == null || userName.isEmpty()) userName = AppsUtil.getELString("#{applicationScope.userName}");
		userName = (userName != null && !userName.isEmpty()) ? userName : "GLOBAL";
		userName = userName.toUpperCase(Locale.US);
		language = null == language ? AppsUtil.getLanguageCode() : language;
		// The user name is already upper-cased here; insertUserPreference upper-cases it again,
		// which changes nothing.
		savePreferenceForUser(preferenceName, preferenceValue, userName, module, language);
	}

	/**
	 * Passes everything through unchanged, so a null language is resolved inside
	 * insertUserPreference.
	 */
	public static void savePreferenceForUser(String preferenceName, String preferenceValue, String userName, String module, String language) {
		insertUserPreference(preferenceName, preferenceValue, userName, module, language);	
	}

	/**
	 * Upserts one row. INSERT OR REPLACE overwrites any existing row that conflicts with a unique
	 * constraint on the table. Exceptions are printed and logged but not rethrown, so the caller
	 * cannot tell whether the write happened.
	 */
	public static void insertUserPreference(String preferenceName, String preferenceValue, String userName, String module, String language) {
		PreparedStatement pstmt = null;
		Connection conn = null;
		
		language = null == language ? AppsUtil.getLanguageCode() : language;
		
		try {
			conn = DBConnectionFactory.getConnection();
			String sql = "INSERT OR REPLACE INTO APP_USER_PREFERENCES (PREFERENCE_NAME , PREFERENCE_VALUE , USER_NAME , MODULE , PREFERENCE_LANG) VALUES (?,?,?,?,?)";

			pstmt = conn.prepareStatement(sql);

			pstmt.setString(1, preferenceName);
			pstmt.setString(2, preferenceValue);
			// userName must be non-null. A null name throws inside the try and is only logged, so
			// nothing is written.
			pstmt.setString(3, userName.toUpperCase(Locale.US));
			pstmt.setString(4, module);
			pstmt.setString(5, language);
			pstmt.executeUpdate();
			conn.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
			AppLogger.logException(PrefUtil.class, "insertUserPreference", e);
		}
		finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
	
		}
	}
	
	/**
	 * Leaves PREFERENCE_LANG out of the column list, so the row gets whatever the table defines
	 * for that column. getPreference finds it because it does not filter on language; the
	 * language-filtered reads find it only if that column equals the language they bind.
	 */
	public static void insertUserPreferenceInAnyLanguage(String preferenceName, String preferenceValue, String userName, String module) {
		PreparedStatement pstmt = null;
		Connection conn = null;
		
		try {
			conn = DBConnectionFactory.getConnection();
			String sql = "INSERT OR REPLACE INTO APP_USER_PREFERENCES (PREFERENCE_NAME , PREFERENCE_VALUE , USER_NAME , MODULE) VALUES (?,?,?,?)";

			pstmt = conn.prepareStatement(sql);

			pstmt.setString(1, preferenceName);
			pstmt.setString(2, preferenceValue);
			pstmt.setString(3, userName.toUpperCase(Locale.US));
			pstmt.setString(4, module);
			pstmt.executeUpdate();
			conn.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
			AppLogger.logException(PrefUtil.class, "insertUserPreferenceInAnyLanguage", e);
		}
		finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
	
		}
	}


	/**
	 * Writes one row per list entry, each with its own getConnection call and commit. A failure
	 * stops the loop but leaves earlier values committed. Whether the values coexist depends on
	 * the table's unique constraints: if they cover name, user, module and language only, each
	 * value replaces the previous one.
	 */
	public static void setMultipleValuesForOnePreference(String userName, String preferenceName, List<String> preferenceValues, String module, String language) {
		PreparedStatement pStmt = null;
		Connection conn = null;
		
		// No fallback to the current user here: a null userName throws NullPointerException
		// outside the try, so it reaches the caller.
		userName = userName.toUpperCase(Locale.US);
		language = null == language ? AppsUtil.getLanguageCode() : language;

		String sql = "INSERT OR REPLACE INTO APP_USER_PREFERENCES (PREFERENCE_NAME , PREFERENCE_VALUE , USER_NAME , MODULE , PREFERENCE_LANG) VALUES (?,?,?,?,?)";
		
		try {
			for (String preferenceValue : preferenceValues) {
				conn = DBConnectionFactory.getConnection();
				pStmt = conn.prepareStatement(sql);
				pStmt.setString(1, preferenceName);
				pStmt.setString(2, preferenceValue);
				pStmt.setString(3, userName);
				pStmt.setString(4, module);
				pStmt.setString(5, language);
				pStmt.executeUpdate();
				conn.commit();
				// Closing each statement inside the loop keeps one open statement per value. The
				// finally block closes the last one a second time, which JDBC treats as a no-op.
				pStmt.close();
			}
		}
		catch (Exception e) {
			AppLogger.logException(className, "setMultipleValuesForOnePreference", e);
		}
		finally {
			try {
				pStmt.close();
			} catch (Exception e) {
			}
		}
		// Logged whether or not the loop finished.
		AppLogger.logInfo(className, "setManyValuesForOnePreference", "completed");
	}

	/**
	 * getAllPreferenceValues for specific user
	 */
	public static List<String> getAllPreferenceValues(String userName, String preferenceName, String module, String language) {		
		String value = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		
		language = null == language ? AppsUtil.getLanguageCode() : language;
		// The result is never null. With no match it is empty, and on a failure it holds whatever
		// rows were read before the error.
		List<String> preferences = new ArrayList<String>();

		try {
			conn = DBConnectionFactory.getConnection();
			
			String sql = "select PREFERENCE_VALUE from APP_USER_PREFERENCES"
					+ " where PREFERENCE_NAME = ? and USER_NAME = ?"
					+ " and MODULE = ? and PREFERENCE_LANG = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, preferenceName);
			// Unlike getPreferenceValue, there is no fallback for a null userName; it throws
			// inside the try and an empty list is returned.
			stmt.setString(2, userName.toUpperCase(Locale.US));
			stmt.setString(3, module);
			stmt.setString(4, language);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				value = rs.getString(1);
				preferences.add(value);
			}
		}
		catch (Exception e) {
			AppLogger.logException(PrefUtil.class, "getPrefernceValue", e);
		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return preferences;
	}


	/**
	 * 
	 * gets the preference for the user, if present or global. 
	 */
	public static String getPreferenceValue(String preferenceName, String module) {
		// Resolution order: with no signed-in user only the GLOBAL row is read. With a user, say
		// "jdoe", the JDOE row is read first and the GLOBAL row only if that gives an empty value.
		// All lookups use the current language code.
		String userName = AppsUtil.getCurrentUserName();
		String value = "";
		if (Utility.isEmpty(userName)) { //global
			value = getPreferenceValue(preferenceName, "GLOBAL", module, AppsUtil.getLanguageCode());
		}
		// The isEmpty(userName) tests make this branch and the one above mutually exclusive. An
		// empty stored user value is treated like a missing one and falls through to GLOBAL.
		if (Utility.isEmpty(value) && !Utility.isEmpty(userName)){
			value = getPreferenceValue(preferenceName, userName.toUpperCase(Locale.US), module, AppsUtil.getLanguageCode());
			if (Utility.isEmpty(value)){
				value = getPreferenceValue(preferenceName, "GLOBAL", module, AppsUtil.getLanguageCode());
			}
		}
		return value;		
	}

	/**
	 * Gets the preference value for the user and module, regardless of language.
	 */
	public static String getPreference(String userName, String moduleName, String preferenceName) {
		
		String value = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		int count = 0;
		// Same fallback as getPreferenceValue. Only the upper-cased name is bound, so mixed-case
		// input still matches.
		userName = (userName != null && !userName.isEmpty()) ? userName : AppsUtil.getCurrentUserName();
		
		try {
			conn = DBConnectionFactory.getConnection();
			
			// With no language filter, rows in every language match. The last row the cursor
			// returns is kept, and without an ORDER BY that order is not defined.
			String sql = "select PREFERENCE_VALUE from APP_USER_PREFERENCES"
					+ " where PREFERENCE_NAME = ? and USER_NAME = ?"
					+ " and MODULE = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, preferenceName);
			stmt.setString(2, userName.toUpperCase(Locale.US));
			stmt.setString(3, moduleName);
			
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				count++;
				value = rs.getString(1);
			}
		}
		catch (Exception e) {
			AppLogger.logException(PrefUtil.class, "getPreference", e);
			return "";
		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return value;
	}
	
	/**
	 * getServerPreferenceSubType
	 * @return String of preference sub type
	 */
	public static String getServerPreferenceSubType(String preferenceType) {		
		
		String value = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		String sqlStr = null;
		// DISTINCT removes repeated sub types. If a type has more than one, the loop keeps
		// whichever the cursor returns last.
		sqlStr = "SELECT DISTINCT(PREFERENCE_SUB_TYPE) FROM APP_SERVER_PREFERENCES"
				 + " WHERE PREFERENCE_TYPE = ? ";
		try {
			conn = DBConnectionFactory.getConnection();
			
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, preferenceType);
		
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				value = rs.getString(1);
			}
		}
		catch (Exception e) {
			AppLogger.logException(PrefUtil.class, "getServerPreferenceSubType => " + preferenceType, e);
			return "";
		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return value;
	}

	/**
	 * getServerPreferenceValue
	 * @return String of preference value
	 */
	public static String getServerPreferenceValue(String preferenceType, String preferenceName, boolean isNew) {		
		
		String value = "";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		String sqlStr = null;
		// isNew chooses between the pending and the live column. A NULL pending value makes
		// getString return null, so this method can return null rather than "".
		if(isNew) { 
			//get the NEW value
			sqlStr = "SELECT NEW_PREF_VALUE FROM APP_SERVER_PREFERENCES"
					 + " WHERE PREFERENCE_TYPE = ? "
						+ " AND PREFERENCE_NAME = ?";
		}	else { 
			//get the normal value
			sqlStr = "SELECT PREFERENCE_VALUE FROM APP_SERVER_PREFERENCES"
					 + " WHERE PREFERENCE_TYPE = ? "
						+ " AND PREFERENCE_NAME = ?";
		}
		try {
			conn = DBConnectionFactory.getConnection();
			
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, preferenceType);
			stmt.setString(2, preferenceName);
		
			rs = stmt.executeQuery();
			
			while (rs.next()) {
				value = rs.getString(1);
			}
		}
		catch (Exception e) {
			AppLogger.logException(PrefUtil.class, "getServerPreferenceValue => " + preferenceName, e);
			return "";
		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return value;
	}

	/**
	 * insertServerPreference
	 * Inserts or replaces a server preference; a null or "NULL" new value is stored as SQL NULL.
	 */
	public static void insertServerPreference(String preferenceType, String preferenceSubType, String preferenceName, String preferenceValue, String restartRequired, String newPrefValue) {
		PreparedStatement pstmt = null;
		Connection conn = null;
		
		try {
			conn = DBConnectionFactory.getConnection();
	
			String sql = "INSERT OR REPLACE INTO APP_SERVER_PREFERENCES (" 
									+ "PREFERENCE_TYPE, PREFERENCE_SUB_TYPE, PREFERENCE_NAME, "
									+ "PREFERENCE_VALUE, RESTART_REQUIRED, NEW_PREF_VALUE"
									+ ")  VALUES (?,?,?,?,?,?)";

			pstmt = conn.prepareStatement(sql);

			pstmt.setString(1, preferenceType);
			pstmt.setString(2, preferenceSubType);
			pstmt.setString(3, preferenceName);
			pstmt.setString(4, preferenceValue);
			pstmt.setString(5, restartRequired);
			
			// The string "NULL" in any case, like "null" or "Null", counts as no value. It is
			// stored as SQL NULL, which keeps the row out of getPropertiesToRefresh and out of
			// resetNewPreferences' count.
			if(newPrefValue != null && !newPrefValue.equalsIgnoreCase("NULL")) { //new pref value
				pstmt.setString(6, newPrefValue);
			}	else { //no new value
				pstmt.setNull(6, java.sql.Types.VARCHAR);
			}
			
			pstmt.executeUpdate();
			conn.commit();
		}
		catch (Exception e) {
			e.printStackTrace();
			AppLogger.logException(PrefUtil.class, "insertServerPreference", e);
		}
		finally {
			try {
				pstmt.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * getRestartFlagFromServerPreferences
	 * @return String flag stating whether or not restart is required for a preference
	 */
	public static String getRestartFlagFromServerPreferences(String preferenceType, String preferenceName) {
		
		// Stays "" when no row matches. On failure the catch does not return, so the method
		// returns "" or whatever was read before the error.
		String restartRequired = "";
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		String sql = "SELECT RESTART_REQUIRED FROM APP_SERVER_PREFERENCES"
				+ " WHERE PREFERENCE_TYPE = ?"
				+ " AND PREFERENCE_NAME = ?";
		try {
			conn = DBConnectionFactory.getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, preferenceType);
			stmt.setString(2, preferenceName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				restartRequired = rs.getString(1);
			}
		}
		
		catch (Exception e) {
			AppLogger.logException(PrefUtil.class, "getRestartRequiredFlagFromServerPreferences", e);
		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}		
		}
		return restartRequired;
	}
	/**
	 * this method sets a NEW preference value in the temp column OR the actual value column
	 * (clearing the temp column in the latter case)
	 * @param preferenceType
	 * @param preferenceSubType
	 * @param preferenceName
	 * @param preferenceValue - value that needs to be stored
	 * @param isNew - field name for regular value or new value
	 */
	public static void setServerPreferenceValue(String preferenceType, String preferenceSubType, String preferenceName, String preferenceValue, boolean isNew) {	
	
		PreparedStatement stmt = null;
		Connection conn = null;
		String sqlStr = null;
		
		// Staging (isNew) touches only NEW_PREF_VALUE. Promoting writes the live value and clears
		// the pending one in the same UPDATE. Example: stage "B", then call with "B" and
		// isNew=false, and the row ends with PREFERENCE_VALUE "B" and NEW_PREF_VALUE NULL. Both
		// forms only UPDATE, so the row must already exist, for example through
		// insertServerPreference, and the sub type must match.
		if (isNew) {//update the new pref value
			sqlStr = "UPDATE APP_SERVER_PREFERENCES"
					+ " SET NEW_PREF_VALUE= ?"
					+ " WHERE PREFERENCE_TYPE= ?"
					+ " AND PREFERENCE_SUB_TYPE= ?"
					+ " AND PREFERENCE_NAME= ?";
		}
		else { //update the normal pref value
			sqlStr = "UPDATE APP_SERVER_PREFERENCES"
					+ " SET PREFERENCE_VALUE = ?, "
							+ "NEW_PREF_VALUE = NULL" //RESET THE NEW VALUE COLUMN
					+ " WHERE PREFERENCE_TYPE = ?"
					+ " AND PREFERENCE_SUB_TYPE = ?"
					+ " AND PREFERENCE_NAME = ?";
		}
		try {
			conn = DBConnectionFactory.getConnection();
			stmt = conn.prepareStatement(sqlStr);
			// Both SQL variants bind their parameters in the same order: value, then type, sub
			// type and name. That lets one binding sequence serve either branch.
			stmt.setString(1, preferenceValue);
			stmt.setString(2, preferenceType);
			stmt.setString(3, preferenceSubType);
			stmt.setString(4, preferenceName);
			stmt.executeUpdate();
			conn.commit();
		}
		catch (Exception e) {
			AppLogger.logException(PrefUtil.class, "savePrefernce", e);
		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
		
			}
		}
		
	}

	/**
	 * This method gets a list of properties' NEW values from the APP_SERVER_PREFERENCES tables that need to get updated so they can take affect
	 * Page definition for these preference values need to be re-initialized. 
	 */
	public static Map<String, String> getPropertiesToRefresh() {
		Statement stmt = null;
		Connection conn = null;
		String sqlStr = null;
		ResultSet rs = null;
		Map<String, String> props = new HashMap<String, String>();

		// A row qualifies only if it has a pending value, its restart flag is Y or O, and the
		// pending value differs from the live one. In SQL a NULL PREFERENCE_VALUE makes the
		// inequality unknown, so such rows are excluded.
		sqlStr = "SELECT PREFERENCE_NAME , NEW_PREF_VALUE "
				+ "FROM APP_SERVER_PREFERENCES "
				+ "WHERE NEW_PREF_VALUE IS NOT NULL "
				+ "AND RESTART_REQUIRED IN ('Y', 'O') "
				+ "AND NEW_PREF_VALUE != PREFERENCE_VALUE";
		try {
			conn = DBConnectionFactory.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlStr);
			while (rs.next()) {	
				// The map is keyed by name alone, so if two types share a preference name, the row
				// read later overwrites the earlier one.
				props.put(rs.getString(1), rs.getString(2));
				AppLogger.logInfo(PrefUtil.class, "getPropertiesToRefresh", "Key: " + rs.getString(1));
				AppLogger.logInfo(PrefUtil.class, "getPropertiesToRefresh", "Value: " + rs.getString(2));
			}
		}
		catch (Exception e) {
			AppLogger.logException(PrefUtil.class, "getPropertiesToRefresh", e);
		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
		
			}
			try {
				rs.close();
			} catch (Exception e) {
		
			}
		}
		return props;
	}

	/**
	 * This method clears all pending NEW values in the APP_SERVER_PREFERENCES table.
	 */
	public static void resetNewPreferences() {
		Statement stmt = null;
		Connection conn = null;
		String sql = " UPDATE APP_SERVER_PREFERENCES" 
				+ " SET NEW_PREF_VALUE =  NULL "
				+ " WHERE NEW_PREF_VALUE IS NOT NULL ";
		try {
			conn = DBConnectionFactory.getConnection();
			stmt = conn.createStatement();
			// Clears pending values for every type and sub type, not just those returned by
			// getPropertiesToRefresh.
			int numOfRowsUpdated = stmt.executeUpdate(sql);
			// The statement is closed before the commit. The second close in finally has no
			// effect.
			stmt.close();
			conn.commit();
			AppLogger.logInfo(className, "resetNewPreferences", "Updated "+ 
					numOfRowsUpdated+"rows with null new preference values");
		}
		catch(Exception e) {
			AppLogger.logException(className, "resetNewPreferences", e);
		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * This method gets all connection settings from the APP_SERVER_PREFERENCES table
	 * as a map of preference name to preference value.
	 */
	@SuppressWarnings("CQT.SuspiciousEmptyCatch")
	public static Map<String, String> getAllAuthenticationParams() {
		Statement stmt = null;
		Connection conn = null;
		String sqlStr = null;
		ResultSet rs = null;
		Map<String, String> props = new HashMap<String, String>();

		// Reads only rows whose type is the literal CONNECTION-SETTINGS. As in
		// getPropertiesToRefresh, a repeated name keeps the value read last.
		sqlStr = "SELECT PREFERENCE_NAME , PREFERENCE_VALUE "
				+ "FROM APP_SERVER_PREFERENCES "
				+ "WHERE PREFERENCE_TYPE = 'CONNECTION-SETTINGS'";
		try {
			conn = DBConnectionFactory.getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sqlStr);
			while (rs.next()) {	
				props.put(rs.getString(1), rs.getString(2));
				AppLogger.logInfo(PrefUtil.class, "getPropertiesToRefresh", "Key: " + rs.getString(1));
				AppLogger.logInfo(PrefUtil.class, "getPropertiesToRefresh", "Value: " + rs.getString(2));
			}
		}
		catch (Exception e) {
			AppLogger.logException(PrefUtil.class, "getPropertiesToRefresh", e);
		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return props;
	}
	

	/**
	 * this method deletes the preference by subtype
	 * @param prefSubType
	 */
	public static void deleteServerPrefSubType(String prefSubType) {
		PreparedStatement stmt = null;
		Connection conn = null;
		String sqlStr = null;
		
		try {
			// Removes every row with this sub type, whatever its type.
			sqlStr = "DELETE FROM APP_SERVER_PREFERENCES WHERE PREFERENCE_SUB_TYPE = ?";
			conn = DBConnectionFactory.getConnection();
			stmt = conn.prepareStatement(sqlStr);
			stmt.setString(1, prefSubType);
			int numOfRowsDeleted = stmt.executeUpdate();
			conn.commit();
			AppLogger.logInfo(PrefUtil.class, "deleteServerPrefSubType", "Deleted "+ numOfRowsDeleted+" from APP_SERVER_PREFERENCES_TABLE");
		}
		catch (Exception e) {
			AppLogger.logException(PrefUtil.class, "deleteServerPrefSubType", e);

		}
		finally {
			try {
				stmt.close();
			} catch (Exception e) {
		
			}
		}
	}


	/**
	 * Replaces the user's responsibility rows: first deletes the known responsibility names, then
	 * inserts each map entry under module CC_LOGIN. The delete and each insert commit separately.
	 * An empty map therefore leaves the user with no responsibility rows, and a null map fails
	 * after the delete has already committed.
	 */
	public static void updateDefaultResp(String userName, Map<String, String> responsibility) {
		PreparedStatement pStmt = null;
		Connection conn = null;
		String methodName = "updateDefaultResp()";
		userName = (userName != null && !userName.isEmpty()) ? userName : AppsUtil.getCurrentUserName();
		userName = userName.toUpperCase(Locale.US);
		try {
			deleteExistingResponsibility(userName);
			for (String responsibilityPreference : responsibility.keySet()) {
				// Written in English, so lookups with or without a language filter find them.
				insertUserPreference(responsibilityPreference, responsibility.get(responsibilityPreference), userName, "CC_LOGIN", DAOConstants.ENGLISH_LANGUAGE_CODE);
			}
		} catch (Exception e) {
			AppLogger.logException(className, "updateDefaultResp()",e);
		}
		AppLogger.logInfo(className, methodName, "completed");	
	}

	public static void deleteExistingResponsibility(String userName) {
		PreparedStatement stmt = null;
		Connection conn = null;
		// Each name carries its own single quotes because it is concatenated into the IN list as
		// an SQL literal. Only the user name is a bound parameter.
		String respId = "'RESP_ID'";
		String appId  = "'RESP_APP_ID'";
		String orgId  = "'RESP_ORG_ID'";
		String secGroupId  = "'RESP_SEC_GROUP_ID'";
		String respKey  = "'RESP_KEY'";
		String respDisplayName  = "'RESP_DISPLAY_NAME'";
		String appKey = "'RESP_APP_KEY'";
		String secGroupKey = "'RESP_SEC_GROUP_KEY'";
		String orgKey = "'RESP_ORG_KEY'";
		String commaSeparator = ",";
		userName =  (userName != null && !userName.isEmpty()) ? userName : AppsUtil.getCurrentUserName();
		userName = userName.toUpperCase(Locale.US);
		// Matches nine responsibility names with no module or language filter, so these names are
		// removed for every module and language of the user.
		String sql = "DELETE FROM APP_USER_PREFERENCES WHERE USER_NAME = ?"
				+ " AND PREFERENCE_NAME IN ( " 
				+ respId + commaSeparator
				+ appId + commaSeparator 
				+ orgId+commaSeparator
				+ secGroupId + commaSeparator
				+ respKey + commaSeparator
				+ respDisplayName + commaSeparator
	    		+ appKey+ commaSeparator
	    		+ secGroupKey + commaSeparator 
	    		+ orgKey+ " )";
		
		try {
			conn = DBConnectionFactory.getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, userName);
			int numOfRowsDeleted = stmt.executeUpdate();
			AppLogger.logInfo(className, "deleteExistingResponsibility()", "sql "+sql+" deletes : "+numOfRowsDeleted);
			// This method has no finally block, so the statement is closed only when the delete
			// succeeds.
			stmt.close();
			conn.commit();
		}
		catch (Exception e) {
			AppLogger.logException(className, "deleteExistingResponsibility()",e);
		}
	}
	
	public static void deleteUserPreference(String userName, String preferenceName, String module, String language) {
		PreparedStatement stmt = null;
		Connection conn = null;
		// A null or empty user maps to GLOBAL here, the same fallback savePreferenceForCurrentUser
		// uses, whereas the reads fall back to the current user.
		userName =  (userName != null && !userName.isEmpty()) ? userName.toUpperCase(Locale.US) : "GLOBAL";
		// The language defaults the same way as on insert, so deleting with null removes the row
		// that a save with null created.
		language = null == language ? AppsUtil.getLanguageCode() : language;
		String sql = "DELETE FROM APP_USER_PREFERENCES WHERE USER_NAME = ?"
				+ " AND PREFERENCE_NAME=?"
				+ " AND MODULE=?"
				+ " AND PREFERENCE_LANG=?";
		
		try {
			conn = DBConnectionFactory.getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, userName);
			stmt.setString(2, preferenceName);
			stmt.setString(3, module);
			stmt.setString(4, language);
			boolean result = stmt.execute();
			stmt.close();
			conn.commit();
			AppLogger.logInfo(className, "deleteUserPreference", " The preference "+preferenceName+" was deleted " +((result)?"successfully":"unsuccesfully"));
		}
		catch (Exception e) {
			AppLogger.logException(className, "deleteUserPreference",e);
		}
	}
	
	/**
	 * With no language filter, this removes the preference in every language, including rows
	 * written by insertUserPreferenceInAnyLanguage.
	 */
	public static void deleteUserPreference(String userName, String preferenceName, String module) {
		PreparedStatement stmt = null;
		Connection conn = null;
		userName =  (userName != null && !userName.isEmpty()) ? userName.toUpperCase(Locale.US) : "GLOBAL";
		String sql = "DELETE FROM APP_USER_PREFERENCES WHERE USER_NAME = ?"
				+ " AND PREFERENCE_NAME=?"
				+ " AND MODULE=?";
		
		try {
			conn = DBConnectionFactory.getConnection();
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, userName);
			stmt.setString(2, preferenceName);
			stmt.setString(3, module);
			boolean result = stmt.execute();
			stmt.close();
			conn.commit();
			AppLogger.logInfo(className, "deleteUserPreference", " The preference "+preferenceName+" was deleted " +((result)?"successfully":"unsuccesfully"));
		}
		catch (Exception e) {
			AppLogger.logException(className, "deleteUserPreference",e);
		}
	}
}
