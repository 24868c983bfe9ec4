/*
 * Answers the app's login and developer settings from the key/value map that PropertiesReader
 * loads. A missing key reads as "", and a flag counts as on only for "Y" or "true" in any case.
 * The default feature is the one setting that looks elsewhere first: a per-user CC_LOGIN
 * preference, stored under the English language code, wins over the value in the file.
 */
package oracle.apps.fnd.mobile.common.utils;

import oracle.adfmf.util.Utility;
import oracle.apps.fnd.mobile.common.db.DAOConstants;

/**
 * The login and feature settings of the app, as given in the properties file.
 */
public class PropertiesUtil {

    /**
     * A key absent from the map yields "" rather than null, so callers can test for emptiness or
     * compare without a null check.
     */
    private static String get(String key) {
        String value = PropertiesReader.getPropsMap().get(key);
        return value == null ? "" : value;
    }

    /**
     * Only "Y" or "true", ignoring case, count as set; "yes", "1", "" or an absent key all give
     * false.
     */
    private static boolean isSet(String key) {
        String value = get(key);
        return "Y".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }

    public static boolean isInitFeatureUsed() {
        return isSet("oracle.ebs.login.initfeature.used");
    }

    public static String getDefaultInitFeature() {
        return get("oracle.ebs.login.initfeature");
    }

    /**
     * The default feature the current user chose (PreferenceStore.setDefaultFeature), else the one
     * in the properties file.
     */
    public static String getDefaultAppFeature() {
        String userName = null;
        // Looking up the user can throw; the exception is only logged and userName stays null, so
        // the code falls through to the file value.
        try {
            userName = AppsUtil.getCurrentUserName();
        } catch (Exception e) {
            AppLogger.logException(PropertiesUtil.class, "getDefaultAppFeature", e);
        }
        // With no user, or with no stored preference (an empty result), the key
        // oracle.ebs.login.defaultfeature of the properties file decides.
        if (!Utility.isEmpty(userName)) {
            String feature = PrefUtil.getPreferenceValue(PreferenceStore.DEFAULT_FEATURE, userName, "CC_LOGIN",
                                                         DAOConstants.ENGLISH_LANGUAGE_CODE);
            if (!Utility.isEmpty(feature)) {
                return feature;
            }
        }
        return get("oracle.ebs.login.defaultfeature");
    }

    public static String getSettingsFeatureId() {
        return get("oracle.ebs.login.settingsfeature");
    }

    public static boolean isInitializeResp() {
        return isSet("oracle.ebs.login.initializeresp");
    }

    public static boolean isUseRespPicker() {
        return isSet("oracle.ebs.login.userespicker");
    }

    public static boolean isDevLoggingFinest() {
        return isSet("oracle.ebs.dev.logging.finest");
    }

    public static boolean isDevMode() {
        return isSet("oracle.ebs.dev.mode");
    }
}
