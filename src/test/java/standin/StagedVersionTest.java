package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.HashMap;

import oracle.apps.fnd.mobile.common.utils.AppsUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A configuration version staged with the container's config command is what the app runs with after a
 * restart on the same device folder.
 */
class StagedVersionTest {

    @Test
    void aStagedPageIsShownAfterARestart(@TempDir Path tmp) throws Exception {
        Path page = tmp.resolve("delivery/FARs/ApprovalsFAR/public_html/settings.amx");
        Files.createDirectories(page.getParent());
        Files.writeString(page, "<amx:view xmlns:amx=\"http://xmlns.oracle.com/adf/mf/amx\">"
                                + "<amx:outputText id=\"t\" value=\"Staged settings\"/></amx:view>");
        Files.writeString(tmp.resolve("delivery/adfmf-manifest.properties"),
                          "FARs/ApprovalsFAR/public_html/settings.amx={\"operation\":\"raw\"}\n");
        File device = tmp.resolve("device").toFile();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Container c = Container.start(new File("src/main/app"), device, null, new HashMap<String, String>(),
                                      new PrintStream(log, true));
        c.command("config -Location " + tmp.resolve("delivery") + " -Version 2");
        assertTrue(log.toString().contains("Version 2 activates at the next start"), log.toString());
        assertFalse(c.command("page /settings.amx").contains("Staged settings"));
        c.command("quit");

        c = Container.start(new File("src/main/app"), device, null, new HashMap<String, String>(),
                            new PrintStream(log, true));
        String shown = c.command("page /settings.amx");
        assertTrue(shown.contains("Staged settings"), shown + log);
        c.command("quit");
    }

    /** The login server URL preset in the device's database, changes not allowed: the app starts with it, locked. */
    @Test
    void theAppStartsWithAPresetServerUrl(@TempDir Path tmp) throws Exception {
        File device = tmp.toFile();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Container.start(new File("src/main/app"), device, null, new HashMap<String, String>(),
                        new PrintStream(log, true)).command("quit");
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + new File(device, "Documents/ebs-mobile-app.db"));
             PreparedStatement s = db.prepareStatement("insert into APP_USER_PREFERENCES values (?, ?, 'GLOBAL', 'CC_LOGIN', 'US')")) {
            s.setString(1, "oracle.ebs.login.server.url");
            s.setString(2, "http://ebs.example.org:8010/OA_HTML/AppsLogin");
            s.executeUpdate();
            s.setString(1, "oracle.ebs.login.server.url.allow_change");
            s.setString(2, "n");
            s.executeUpdate();
        }
        Container c = Container.start(new File("src/main/app"), device, null, new HashMap<String, String>(),
                                      new PrintStream(log, true));
        assertEquals("#{applicationScope.disableChangeURL} = Y", c.command("el #{applicationScope.disableChangeURL}"), log.toString());
        assertEquals("http://ebs.example.org:8010", AppsUtil.getPrefScopeServerURL());
        c.command("quit");
    }
}
