/*
 * Runs deliveries through DeliveryMechanism with the device-only and active folders moved into a
 * fresh temporary folder. Each test saves and then restores the global storage locations and the
 * factory's delivery mechanism. The tests cover staging and activating a manifest version, and
 * show that a repeated delivery finds no changes. They also cover pushing only the raw entries of
 * a quick deploy, deleting a version, a refused delete of a locked catalog, and the source-path
 * mapping.
 */
package oracle.adfmf.config.client.handler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import oracle.adfmf.config.client.Application;
import oracle.adfmf.config.client.Artifact;
import oracle.adfmf.config.client.delivery.DeliveryMechanism;
import oracle.adfmf.config.client.handler.store.DtRtCatalogZipStore;
import oracle.adfmf.config.client.handler.store.FileSystemStore;
import oracle.adfmf.config.client.handler.store.StoreUtils;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.StorageLocations;
import oracle.adfmf.util.Utility;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Deliveries run through DeliveryMechanism on a device folder in a temporary folder: a manifest version
 * staged and activated, and a quick deploy through the adb stand-in.
 */
public class AppManifestConfigurationHandlerTest
{
  /**
   * JUnit gives each test its own empty folder, so the staging folders from one test never reach
   * another.
   */
  @TempDir
  Path tmp;
  private StorageLocations saved;
  private final ByteArrayOutputStream log = new ByteArrayOutputStream();

  /**
   * Every path that Application and the stores derive from the storage locations now falls inside
   * tmp.
   */
  @BeforeEach
  public void device()
  {
    saved = Utility.getStorageLocations();
    StorageLocations sl = new StorageLocations();
    sl.setDeviceOnlyDirectory(tmp.resolve("DeviceOnly").toString());
    sl.setActiveDirectory(tmp.resolve("app").toString());
    Utility.setStorageLocations(sl);
  }

  @AfterEach
  public void restore()
  {
    Utility.setStorageLocations(saved);
    // Clearing the delivery mechanism on the shared HandlerFactory keeps one test's delivery from
    // carrying into the next test.
    HandlerFactory.getInstance().setDeliveryMechanism(null);
  }

  @Test
  public void stagesAndActivatesAManifestVersion()
    throws Throwable
  {
    Path delivery = tmp.resolve("delivery");
    // The delivered file sits at the same relative path as its manifest key, and the raw operation
    // copies it as it is.
    write(delivery.resolve("FARs/A/public_html/a.amx"), "<amx version='2'/>");
    Properties manifest = new Properties();
    manifest.setProperty("FARs/A/public_html/a.amx", "{\"operation\":\"raw\"}");
    manifest.setProperty("app.manifest.config.requires.restart", "true");
    try (OutputStream out = Files.newOutputStream(delivery.resolve("adfmf-manifest.properties")))
    {
      manifest.store(out, null);
    }
    // The same arguments are used twice below, first to stage and activate version 2 and then to
    // check that nothing has changed.
    String[] args = { "-Location", delivery.toString(), "-Version", "2" };

    DeliveryMechanism.deliver(args, new PrintStream(log, true));
    // The staged copy goes under DeviceOnly/staging/<version>, with the delivered manifest saved
    // there as manifest.properties.
    Path version = tmp.resolve("DeviceOnly/staging/2");
    assertEquals("<amx version='2'/>", Files.readString(version.resolve("FARs/A/public_html/a.amx")));
    assertTrue(Files.exists(version.resolve("manifest.properties")));
    assertTrue(log.toString().contains("100%"), log.toString());
    assertTrue(Application.getInstance().isVersionAvailable("2"));
    assertEquals("2", Application.getInstance().getActiveVersion());

    log.reset();
    // A second delivery of the same files and version reports no configuration changes.
    DeliveryMechanism.deliver(args, new PrintStream(log, true));
    assertTrue(log.toString().contains("No configuration changes"), log.toString());
  }

  @Test
  public void quickDeployPushesARawFileThroughAdb()
    throws Throwable
  {
    // app.js has a raw entry and other.js has a clone entry, so the assertions below can tell
    // which operation pushes a file.
    Path root = tmp.resolve("src-app");
    write(root.resolve("www/js/app.js"), "changed");
    write(root.resolve("www/js/other.js"), "unchanged");
    Properties manifest = new Properties();
    manifest.setProperty("www/js/app.js", "{\"operation\":\"raw\",\"targetFileLocation\":\"assets/www/js/app.js\"}");
    manifest.setProperty("www/js/other.js", "{\"operation\":\"clone\",\"targetFileLocation\":\"assets/www/js/other.js\"}");
    Path manifestFile = root.resolve("adfmf-manifest.properties");
    try (OutputStream out = Files.newOutputStream(manifestFile))
    {
      manifest.store(out, null);
    }
    // The target folder name includes the name of the temporary folder, so runs do not share a
    // device folder.
    String target = "/data/standin-" + tmp.getFileName();
    // The device root comes from the environment variable, or from its default, and the target
    // path is resolved under it.
    Path device = Paths.get(System.getenv().getOrDefault("STANDIN_DEVICE_DIR", "/tmp/standin-device"), target);

    DeliveryMechanism.deliver(new String[] { "-Platform", "Android",
                                             "-AndroidDebugBridgePath", new File("stubs/adb").getAbsolutePath(),
                                             "-SourceAppRootPath", root.toString(),
                                             "-TargetApplicationFolderPath", target,
                                             "-ManifestFilePath", manifestFile.toString() },
                              new PrintStream(log, true));
    try
    {
      assertEquals("changed", Files.readString(device.resolve("assets/www/js/app.js")));
      // Only the raw entry reaches the device, and the clone entry is not pushed.
      assertFalse(Files.exists(device.resolve("assets/www/js/other.js")));
    }
    finally
    {
      // The device folder lies outside tmp, so it is deleted here even when an assertion fails.
      StoreUtils.deleteFolder(device.toFile());
    }
  }

  @Test
  public void deletingAVersionRemovesItsWholeFolder()
    throws IOException
  {
    Path version = Paths.get(Application.getInstance().getCustomizationVersionStagingDirectory("3"));
    write(version.resolve("FARs/A/public_html/a.amx"), "a");
    // deleteVersion returns true, and the version's whole folder is gone, including nested
    // subfolders.
    assertTrue(new FileSystemStore().deleteVersion("3"));
    assertFalse(Files.exists(version));
  }

  @Test
  public void aRefusedDeleteOfALockedVersionKeepsTheCatalog()
    throws IOException
  {
    DtRtCatalogZipStore store = new DtRtCatalogZipStore();
    Path catalog = Paths.get(store.getCatalogStageFolder("2"), "catalog.json");
    write(catalog, "{}");
    Properties lock = new Properties();
    lock.setProperty("lock", "true");
    // Saving a manifest with lock set to true marks version 2 as locked.
    store.saveManifest(lock, "2");
    // Deleting the catalog zip of a locked version throws AdfException and leaves the staged
    // catalog in place.
    assertThrows(AdfException.class, () -> store.delete(new Artifact("catalog.zip", "zip", "2")));
    assertTrue(Files.exists(catalog));
  }

  @Test
  public void mappingDropsOnlyWholeSourceFolders()
  {
    // Only a whole src folder segment is dropped. /Projects/App/src/ becomes /FARs/App/, while
    // srcfoo.js keeps its name.
    assertEquals("/FARs/App/x/srcfoo.js", StoreUtils.applyMapping("/Projects/App/src/x/srcfoo.js"));
    // Here /adf/adfmsrc/ is mapped to /.adf/, and the rest of the path is kept.
    assertEquals("/.adf/META-INF/adf-config.xml", StoreUtils.applyMapping("/adf/adfmsrc/META-INF/adf-config.xml"));
  }

  /**
   * The parent folders are created first, so any nested path can be written.
   */
  private static void write(Path p, String text)
    throws IOException
  {
    Files.createDirectories(p.getParent());
    Files.writeString(p, text);
  }

  @Test
  public void theActiveVersionOfAVersionHelperManifestHasNoChanges()
    throws Throwable
  {
    // as VersionHelper writes an entry: the checksum, and the time of the compared file, older than the delivered copy
    Path delivery = tmp.resolve("delivery");
    write(delivery.resolve("FARs/A/public_html/a.amx"), "<amx version='2'/>");
    // The manifest is written as raw text, so the entry carries its checksum and lastModified
    // fields exactly as given.
    write(delivery.resolve("adfmf-manifest.properties"), "FARs/A/public_html/a.amx={\"operation\":\"raw\","
          + "\"checksum\":\"defc03760ed5928386947d1926ca8bfe\",\"lastModified\":\"1000\"}\n");
    String[] args = { "-Location", delivery.toString(), "-Version", "2" };

    DeliveryMechanism.deliver(args, new PrintStream(log, true));
    log.reset();
    // Once the first delivery has staged the version, the second one compares against it and finds
    // no changes.
    DeliveryMechanism.deliver(args, new PrintStream(log, true));
    assertTrue(log.toString().contains("No configuration changes"), log.toString());
  }
}
