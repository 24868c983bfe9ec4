package oracle.apps.fnd.mobile.common.db;

/**
 * Constants of the local database.
 */
public class DAOConstants {
    /** Language code of preferences kept in English. */
    public static final String ENGLISH_LANGUAGE_CODE = "US";
}
