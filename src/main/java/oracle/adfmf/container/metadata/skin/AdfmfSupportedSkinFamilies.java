package oracle.adfmf.container.metadata.skin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * The skin families the framework ships, and the skin profile (base style sheet followed by the
 * application's style sheets) that the configured skin resolves to.
 */
public class AdfmfSupportedSkinFamilies
{
  private AdfmfSupportedSkinFamilies()
  {
  }

  public static AdfmfSupportedSkinFamilies getInstance()
  {
    return _sInstance;
  }

  public Iterable<AdfmfSupportedSkinFamily> getSupportedSkins()
  {
    return _SUPPORTED;
  }

  /**
   * @return the style sheet of the family and version (the family's default version when none
   * is given), or null if the framework ships none.
   */
  public String getAssociatedCssFile(String family, String version)
  {
    if (Utility.isEmpty(version))
    {
      version = getDefaultVersion(family);
    }
    for (AdfmfSupportedSkinFamily f : _SUPPORTED)
    {
      if (f.getName().equals(family) && f.getVersion().equals(version))
      {
        return f.getCssFile();
      }
    }
    return null;
  }

  /**
   * @return the default version of the family, or null for an unknown family.
   */
  public String getDefaultVersion(String family)
  {
    for (AdfmfSupportedSkinFamily f : _SUPPORTED)
    {
      if (f.getName().equals(family) && f.isDefault())
      {
        return f.getVersion();
      }
    }
    return null;
  }

  /**
   * Resolves the configured skin again from adfmf-config.xml and adfmf-skins.xml.
   */
  public synchronized void updateProfiles()
  {
    AdfmfSkinsDefinition skins = ContainerMetaDataManager.getAdfmfSkinsDefinition();
    List<String> profile = new ArrayList<String>();
    String base = skins.getBaseSkinCssFile();
    if (Utility.isNotEmpty(base))
    {
      profile.add(base);
    }
    profile.addAll(skins.getIncludeStylesheets());
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger, Level.FINE, AdfmfSupportedSkinFamilies.class, "updateProfiles",
                "Skin style sheets: {0}", new Object[] { profile });
    }
  }

  private static final List<AdfmfSupportedSkinFamily> _SUPPORTED =
    Arrays.asList(new AdfmfSupportedSkinFamily("mobileAlta", "v1.5", true, "css/mobileAlta-v1.5.css"));

  private static final AdfmfSupportedSkinFamilies _sInstance = new AdfmfSupportedSkinFamilies();
}
