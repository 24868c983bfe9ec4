package oracle.adfmf.config.client.delivery;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.adfmf.config.client.Artifact;
import oracle.adfmf.config.client.handler.AppManifestConfiguration;
import oracle.adfmf.config.client.handler.AppManifestConfigurationHandler;
import oracle.adfmf.config.client.handler.HandlerFactory;
import oracle.adfmf.config.client.handler.store.quick.ManifestFileContentReader;
import oracle.adfmf.config.client.handler.store.quick.PatchConfigDataKey;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;

/**
 * The settings a configuration delivery runs with, given as pairs "-Key value". To stage a version:
 * -Location (the folder or URL that holds the manifest, or catalog.zip, and the files it names), -Version
 * and -Type (amd, the default, or dtrt for a catalog). For a quick deploy: the keys of PatchConfigDataKey.
 */
public class DeliveryMechanism
{
  public static final String LOCATION = "-Location";
  public static final String VERSION = "-Version";
  public static final String TYPE = "-Type";

  public DeliveryMechanism(Map<String, Object> settings)
  {
    _settings = settings;
  }

  public Object get(String key)
  {
    return _settings.get(key);
  }

  public static void main(String[] args)
    throws Throwable
  {
    deliver(args, System.out);
  }

  /**
   * Runs a delivery with the given settings. With a platform it is a quick deploy: each raw entry of the
   * manifest is written into the deployed application. Otherwise the version at the location is staged,
   * when it has changes, with progress printed, and activated for the next start.
   */
  public static void deliver(String[] args, PrintStream out)
    throws Throwable
  {
    Map<String, Object> settings = new HashMap<String, Object>();
    for (int i = 0; i + 1 < args.length; i += 2)
    {
      PatchConfigDataKey key = PatchConfigDataKey.fromString(args[i]);
      settings.put(key == null ? args[i] : key.getKeyName(), args[i + 1]);
    }
    HandlerFactory factory = HandlerFactory.getInstance();
    factory.setDeliveryMechanism(new DeliveryMechanism(settings));

    if (settings.containsKey(PatchConfigDataKey.PLATFORM.getKeyName()))
    {
      Properties manifest = new ManifestFileContentReader().readPropertiesFromManifestFile();
      for (String name : manifest.stringPropertyNames())
      {
        if (name.startsWith("app.manifest.config."))
          continue;
        AppManifestConfiguration amc =
          (AppManifestConfiguration)JSONBeanSerializationHelper.fromJSON(AppManifestConfiguration.class, manifest.getProperty(name));
        if ("raw".equalsIgnoreCase(amc.getOperation()))
        {
          Artifact artifact = new Artifact(name, "quick", null);
          artifact.getHandler().stage(artifact);
          out.println("Deployed " + name);
        }
      }
      return;
    }

    String type = settings.containsKey(TYPE) ? settings.get(TYPE).toString() : "amd";
    AppManifestConfigurationHandler handler = (AppManifestConfigurationHandler)factory.getHandlerByType(type);
    Artifact manifest = new Artifact(handler.getManifestName(), type, (String)settings.get(VERSION));
    if (!handler.hasConfigurationChanges(manifest))
    {
      out.println("No configuration changes for version " + manifest.getVersion());
      return;
    }
    handler.addProgressListener((name, msg, percent) -> out.println((int)percent + "% " + name + ": " + msg));
    String version = handler.stageLatest(manifest);
    out.println(handler.activate(version, true) ? "Version " + version + " activates at the next start"
                                                : "Version " + version + " staged");
  }

  private final Map<String, Object> _settings;
}
