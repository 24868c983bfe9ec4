package standin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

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
}
