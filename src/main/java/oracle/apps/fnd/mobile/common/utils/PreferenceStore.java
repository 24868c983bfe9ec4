package oracle.apps.fnd.mobile.common.utils;

import oracle.apps.fnd.mobile.common.db.DAOConstants;

/**
 * Per-user preferences by module and name, kept in the local database through PrefUtil. A null
 * user means the current user.
 */
public class PreferenceStore {
    /** Name of the CC_LOGIN preference holding the user's default feature. */
    public static final String DEFAULT_FEATURE = "DEFAULT_FEATURE";

    /**
     * The value in any language, or "" when there is none.
     */
    public static String getPreference(String userName, String module, String name) {
        return PrefUtil.getPreference(userName, module, name);
    }

    /**
     * The value stored for the given language, or "" when there is none.
     */
    public static String getPreference(String userName, String module, String name, String language) {
        return PrefUtil.getPreferenceValue(name, userName, module, language);
    }

    public static void setPreference(String userName, String module, String name, String value,
                                     String language) {
        userName = (userName != null && !userName.isEmpty()) ? userName : AppsUtil.getCurrentUserName();
        PrefUtil.savePreferenceForUser(name, value, userName, module, language);
    }

    /**
     * Stores the feature the user opens after sign-in; PropertiesUtil.getDefaultAppFeature reads it.
     */
    public static void setDefaultFeature(String userName, String featureId) {
        setPreference(userName, "CC_LOGIN", DEFAULT_FEATURE, featureId, DAOConstants.ENGLISH_LANGUAGE_CODE);
    }
}
