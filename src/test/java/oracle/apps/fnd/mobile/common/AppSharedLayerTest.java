/*
 * Starts the container once on the app and checks the shared layer behind it, meaning the local
 * database file and the preference store. The database and the preferences are shared by all tests
 * in the class, so anything a test saves stays visible to the tests that run after it. One test
 * writes a locked server URL into the preferences and then restarts. It checks that the new start
 * picks the preset up and disables changing it.
 */
package oracle.apps.fnd.mobile.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.apps.fnd.mobile.common.db.DAOConstants;
import oracle.apps.fnd.mobile.common.utils.AppsUtil;
import oracle.apps.fnd.mobile.common.utils.PrefUtil;
import oracle.apps.fnd.mobile.common.utils.PreferenceStore;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Pages;

/**
 * The app's shared layer as the container starts it on src/main/app, with the enterprise server
 * stand-in: the local database and its preferences.
 */
public class AppSharedLayerTest {
    /**
     * One container for the whole class, created in start and stopped in stop.
     */
    private static Pages p;

    @BeforeAll
    static void start() throws Exception {
        p = new Pages();
    }

    @AfterAll
    static void stop() {
        p.stop();
    }

    @Test
    public void startCreatesTheDatabaseWithTheAppProperties() {
        // The database file must exist under the directory root the container reports for argument
        // 1 once the app has started.
        assertTrue(new File(AdfmfJavaUtilities.getDirectoryPathRoot(1), "ebs-mobile-app.db").isFile(), p.log.toString());
        assertEquals("FND", PreferenceStore.getPreference("GLOBAL", "CC_LOGIN", "oracle.ebs.login.roleappname",
                                                          DAOConstants.ENGLISH_LANGUAGE_CODE));
        // start resets it to "NULL"; the container then hands over the token of the push registration
        assertEquals("standin-token", PreferenceStore.getPreference("GLOBAL", "CC_LOGIN", "APP_PREFERENCE_TOKEN_ID_NEW",
                                                           DAOConstants.ENGLISH_LANGUAGE_CODE));
    }

    @Test
    public void preferencesAreKeptByUserModuleAndLanguage() {
        // The lower-case psmith save and the later saves for other users and languages check which
        // parts of the key keep values apart.
        PrefUtil.savePreferenceForUser("TEST_PREF", "one", "psmith", "APPROVALS", "US");
        PrefUtil.savePreferenceForUser("TEST_PREF", "deux", "PSMITH", "APPROVALS", "F");
        PrefUtil.savePreferenceForUser("TEST_PREF", "other", "JROE", "APPROVALS", "US");
        PrefUtil.savePreferenceForUser("TEST_PREF", "two", "PSMITH", "APPROVALS", "US");
        // Saving again for the same user, module and language replaces the value, so the last
        // save, two, is read back.
        assertEquals("two", PrefUtil.getPreferenceValue("TEST_PREF", "PSMITH", "APPROVALS", "US"));
        assertEquals("deux", PrefUtil.getPreferenceValue("TEST_PREF", "PSMITH", "APPROVALS", "F"));
        assertEquals("other", PrefUtil.getPreferenceValue("TEST_PREF", "JROE", "APPROVALS", "US"));
        // The count of one confirms that the repeated save under PSMITH and US replaced the
        // earlier row rather than adding a second one.
        assertEquals(1, PrefUtil.getAllPreferenceValues("PSMITH", "TEST_PREF", "APPROVALS", "US").size());
        // A name saved only under APPROVALS reads as an empty string under another module, not as
        // null.
        assertEquals("", PrefUtil.getPreferenceValue("TEST_PREF", "PSMITH", "CC_LOGIN", "US"));
    }

    /** The login server URL preset in the device's database, changes not allowed: the next start takes it, locked. */
    @Test
    public void startWithAServerUrlPresetAndLocked() throws Exception {
        // The preset goes straight into the store before restart, the way a device database could
        // already hold it.
        PreferenceStore.setPreference("GLOBAL", "CC_LOGIN", "oracle.ebs.login.server.url",
                                      "http://ebs.example.org:8010/OA_HTML/AppsLogin", DAOConstants.ENGLISH_LANGUAGE_CODE);
        PreferenceStore.setPreference("GLOBAL", "CC_LOGIN", "oracle.ebs.login.server.url.allow_change", "n",
                                      DAOConstants.ENGLISH_LANGUAGE_CODE);
        // Restart runs the app start again, which reads the presets; the changed preferences then
        // remain in place for any test that runs after this one.
        p.restart();
        assertEquals("#{applicationScope.disableChangeURL} = Y", p.c.command("el #{applicationScope.disableChangeURL}"),
                     p.log.toString());
        // The expected server URL is the scheme, host and port of the preset login URL, with its
        // path dropped.
        assertEquals("http://ebs.example.org:8010", AppsUtil.getPrefScopeServerURL());
    }
}
