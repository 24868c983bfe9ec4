package oracle.apps.fnd.mobile.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.HashMap;

import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.apps.fnd.mobile.common.db.DAOConstants;
import oracle.apps.fnd.mobile.common.utils.PrefUtil;
import oracle.apps.fnd.mobile.common.utils.PreferenceStore;
import oracle.apps.fnd.mobile.common.utils.RespUtils;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Container;
import standin.EnterpriseServer;

/**
 * The app's shared layer as the container starts it on src/main/app, with the enterprise server
 * stand-in: the local database and its preferences, the responsibility context and push.
 */
public class AppSharedLayerTest {
    private static EnterpriseServer server;
    private static Container container;
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeAll
    static void start() throws Exception {
        server = EnterpriseServer.start(0);
        container = Container.start(new File("src/main/app"), "http://localhost:" + server.getPort(),
                                    new HashMap<String, String>(), new PrintStream(log, true));
    }

    @AfterAll
    static void stop() {
        container.command("quit");
        server.stop();
    }

    @Test
    public void startCreatesTheDatabaseWithTheAppProperties() {
        assertTrue(new File(AdfmfJavaUtilities.getDirectoryPathRoot(1), "ebs-mobile-app.db").isFile(), log.toString());
        assertEquals("FND", PreferenceStore.getPreference("GLOBAL", "CC_LOGIN", "oracle.ebs.login.roleappname",
                                                          DAOConstants.ENGLISH_LANGUAGE_CODE));
        // start resets it to "NULL"; the container then hands over the token of the push registration
        assertEquals("standin-token", PreferenceStore.getPreference("GLOBAL", "CC_LOGIN", "APP_PREFERENCE_TOKEN_ID_NEW",
                                                           DAOConstants.ENGLISH_LANGUAGE_CODE));
    }

    @Test
    public void preferencesAreKeptByUserModuleAndLanguage() {
        PrefUtil.savePreferenceForUser("TEST_PREF", "one", "psmith", "APPROVALS", "US");
        PrefUtil.savePreferenceForUser("TEST_PREF", "deux", "PSMITH", "APPROVALS", "F");
        PrefUtil.savePreferenceForUser("TEST_PREF", "other", "JROE", "APPROVALS", "US");
        PrefUtil.savePreferenceForUser("TEST_PREF", "two", "PSMITH", "APPROVALS", "US");
        assertEquals("two", PrefUtil.getPreferenceValue("TEST_PREF", "PSMITH", "APPROVALS", "US"));
        assertEquals("deux", PrefUtil.getPreferenceValue("TEST_PREF", "PSMITH", "APPROVALS", "F"));
        assertEquals("other", PrefUtil.getPreferenceValue("TEST_PREF", "JROE", "APPROVALS", "US"));
        assertEquals(1, PrefUtil.getAllPreferenceValues("PSMITH", "TEST_PREF", "APPROVALS", "US").size());
        assertEquals("", PrefUtil.getPreferenceValue("TEST_PREF", "PSMITH", "CC_LOGIN", "US"));
    }

    @Test
    public void appliedResponsibilityIsStoredAndSetOnTheServer() throws Exception {
        assertTrue(container.command("login JROE welcome2").startsWith("signed in as JROE"));
        RespUtils.initializeContext("jroe", "20872", "201", null, "STANDARD", "Purchasing, Vision Operations");
        assertEquals("20872", PreferenceStore.getPreference("JROE", "CC_LOGIN", "RESP_ID"));
        // read with a language as SettingsListener does
        assertEquals("Purchasing, Vision Operations",
                     PrefUtil.getPreferenceValue("RESP_DISPLAY_NAME", "JROE", "CC_LOGIN",
                                                 DAOConstants.ENGLISH_LANGUAGE_CODE));
    }

    @Test
    public void pushMessageReachesTheApprovalsListener() {
        container.command("push {\"alert\":\"Expense Report 10233\",\"WF_NOTIFICATION_ID\":\"6276890\"}");
        assertTrue(container.command("el #{applicationScope.notificationID}").contains("6276890"), log.toString());
        assertTrue(container.command("el #{applicationScope.PUSH_FEATURE}").contains("OPEN_NOTIFICATIONS_KEY"));
    }
}
