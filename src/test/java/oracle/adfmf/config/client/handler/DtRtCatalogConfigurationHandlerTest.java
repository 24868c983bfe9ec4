/*
 * Starts the application, finds its current feature and attaches that feature's context to the
 * test thread. A catalog zip is then built in a temporary delivery folder and delivered with type
 * dtrt. The test checks that the listed file is staged under the customization version named in
 * the catalog, and that the files of the installed application are cloned alongside it. It also
 * checks that the zip is not left in the delivery version's staging folder, that the version label
 * is recorded and the version made active, and that a repeat delivery finds no changes.
 */
package oracle.adfmf.config.client.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import oracle.adfmf.config.client.Application;
import oracle.adfmf.config.client.delivery.DeliveryMechanism;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Pages;

/**
 * A customization catalog staged on the device of the container stand-in: the catalog zip is fetched
 * and unzipped, the installed application cloned into the customization version and the listing staged
 * over it.
 */
public class DtRtCatalogConfigurationHandlerTest
{
  private static Pages p;

  @BeforeAll
  public static void start()
    throws Exception
  {
    p = new Pages();
    // The features command output is searched for "current: " followed by the feature id, which is
    // captured as group 1.
    Matcher m = Pattern.compile("current: (\\S+)").matcher(p.c.command("features"));
    // If no current feature is found, the test fails here with the application log as the message.
    assertTrue(m.find(), p.log.toString());
    ((EmbeddedFeatureContext)EmbeddedFeatureContextManager.getInstance().getFeatureContext(m.group(1))).threadAttach();
  }

  @AfterAll
  public static void stop()
  {
    // The factory's delivery mechanism is cleared and the server stopped once all the tests are
    // done.
    HandlerFactory.getInstance().setDeliveryMechanism(null);
    p.server.stop();
  }

  @Test
  public void stagesTheListingOfACatalogZip(@TempDir Path delivery)
    throws Throwable
  {
    String amx = "<amx:view xmlns:amx=\"http://xmlns.oracle.com/adf/mf/amx\"/>";
    // The source path under Projects/ApprovalsFAR/src is the one the catalog listing names, and it
    // is expected to be staged under FARs/ApprovalsFAR.
    Path file = delivery.resolve("Projects/ApprovalsFAR/src/public_html/settings.amx");
    Files.createDirectories(file.getParent());
    Files.writeString(file, amx);
    // The catalog gives a version label, a customization version and a listing with a single path.
    String catalog = "{\"contentRepositoryCatalog\":{\"versionLabel\":\"Sprint 5\",\"customizationVersion\":\"20261217120000\","
                     + "\"listing\":[{\"path\":\"/Projects/ApprovalsFAR/src/public_html/settings.amx\"}]}}";
    try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(delivery.resolve("catalog.zip"))))
    {
      zip.putNextEntry(new ZipEntry("catalog.json"));
      zip.write(catalog.getBytes(StandardCharsets.UTF_8));
      zip.closeEntry();
    }
    // The command line names version 1, but the files are staged under the customization version
    // taken from the catalog.
    String[] args = { "-Location", delivery.toString(), "-Type", "dtrt", "-Version", "1" };
    ByteArrayOutputStream out = new ByteArrayOutputStream();

    DeliveryMechanism.deliver(args, new PrintStream(out, true));
    Application app = Application.getInstance();
    Path version = Paths.get(app.getCustomizationVersionStagingDirectory("20261217120000"));
    // The delivery output is the failure message, so it shows what went wrong if the listed file
    // is missing or differs.
    assertEquals(amx, Files.readString(version.resolve("FARs/ApprovalsFAR/public_html/settings.amx")), out.toString());
    // details.amx is not in the listing, so its presence shows that the installed application was
    // cloned into the version.
    assertTrue(Files.exists(version.resolve("FARs/ApprovalsFAR/public_html/details.amx")));
    assertFalse(Files.exists(Paths.get(app.getBaseStagingDirectory(), "1", "catalog.zip")));
    // The available versions map each customization version to its label.
    assertEquals("Sprint 5", app.getAvailableVersions().getProperty("20261217120000"));
    assertEquals("20261217120000", app.getActiveVersion());

    out.reset();
    DeliveryMechanism.deliver(args, new PrintStream(out, true));
    // Delivering the same catalog again reports no configuration changes.
    assertTrue(out.toString().contains("No configuration changes"), out.toString());
  }
}
