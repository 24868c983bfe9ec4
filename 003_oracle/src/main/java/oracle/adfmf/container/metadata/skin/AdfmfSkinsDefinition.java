package oracle.adfmf.container.metadata.skin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.AdfmfConfigDefinition;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * Loads the ADF Mobile skin information to be applied to the ADF Mobile application.
 */
public class AdfmfSkinsDefinition
  extends XmlAnyDefinition
{
  /**
   * Family and version are re-read from the config at the start of each public getter, so config
   * changes are picked up.
   */
  private String _configuredFamily;
  private String _configuredVersion;

  /**
   * Construct the AdfmfSkinsDefinition using the supplied XmlAnyDefinition
   *
   * @param def - XmlDefinition supplied by the caller
   */
  public AdfmfSkinsDefinition(XmlAnyDefinition def)
  {
    super(def);

    // Declared skins are registered before the implicit defaults. _addSkin keeps the first entry
    // per key, so declared skins win lookups and come earlier in the fallback scan.
    _initialize();
  }

  /**
   * Retrieves the top-level css file based on the application configuration.
   *
   * @return the file location for the top-level css
   */
  public String getBaseSkinCssFile()
  {
    // re-read the config
    _parseConfiguredSkin();

    // if this is a default skin version, no extension needed
    if (_isDefaultSkin(_configuredFamily, _configuredVersion))
    {
      // A supported family and version maps straight to its own CSS file, with no chain to walk.
      return AdfmfSupportedSkinFamilies.getInstance().getAssociatedCssFile(_configuredFamily, _configuredVersion);
    }
    // otherwise, we need to extend the skin
    else
    {
      ADFMobileSkin applicableSkin = getApplicableSkin();
      if (applicableSkin == null)
      {
        // Empty string, not null, when no skin applies.
        return "";
      }

      // The base CSS comes from the root of the extends chain. The walk stops at the first skin
      // with an empty parent.
      ADFMobileSkin baseSkin = getRootSkinDef(applicableSkin);
      return AdfmfSupportedSkinFamilies.getInstance().getAssociatedCssFile(baseSkin.getSkinFamily(),
                                                                           baseSkin.getSkinVersion());
    }
  }

  /**
   * Retrieves the list of CSS files for the stylesheets that mobile application will need to use.  Ths
   * information is based on information within the <skin> and <skin-addition> definitions.
   *
   * @return the list stylesheet CSS files
   */
  public List<String> getIncludeStylesheets()
  {
    // re-read the config
    _parseConfiguredSkin();

    // addStyleSheet inserts at index 0, so the base skin ends up first. For C extends B extends A,
    // each with an addition, the result is [A, A+, B, B+, C, C+]. Each addition therefore follows
    // the skin it extends.
    List<String> list = new ArrayList<String>();

    ADFMobileSkin mobileSkin = getApplicableSkin();
    if (mobileSkin == null)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
      {
        Trace.logWarning(Utility.FrameworkLogger,
                         AdfmfSkinsDefinition.class,
                         "getIncludeStylesheets", "oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40054",
                         new Object[]
                         { _configuredFamily, _configuredVersion });
      }

      return list;
    }

    // add in the skin addition information
    String skinId = mobileSkin.getSkinId();
    if (_skinAdditions.containsKey(skinId))
    {
      ADFMobileSkinAddition skinAddition = (ADFMobileSkinAddition) _skinAdditions.get(skinId);
      if (skinAddition.getSkinStylesheet() != null)
      {
        addStyleSheet(list, skinAddition.getSkinStylesheet());
      }
    }

    // and then add the skin information
    if (mobileSkin.getSkinStylesheet() != null)
    {
      addStyleSheet(list, mobileSkin.getSkinStylesheet());
    }

    // lastly, look to see if we have a parent and continue that trend until we
    // reach the end.  Since we are inserting them and not adding them we reach the
    // base parent first.
    String currentSkinId = mobileSkin.getSkinParent();
    // The chain ends at a null parent or at a parent id that no skin defines.
    while (currentSkinId != null)
    {
      // add in any addition definitions (these should have parent too)
      if (_skinAdditions.containsKey(currentSkinId))
      {
        ADFMobileSkinAddition skinAddition = (ADFMobileSkinAddition) _skinAdditions.get(currentSkinId);
        if (skinAddition.getSkinStylesheet() != null)
        {
          addStyleSheet(list, skinAddition.getSkinStylesheet());
        }
      }

      // and the parent itself too
      if (_allSkins.containsKey(currentSkinId))
      {
        ADFMobileSkin currentSkin = (ADFMobileSkin) _allSkins.get(currentSkinId);
        if (currentSkin.getSkinStylesheet() != null)
        {
          addStyleSheet(list, currentSkin.getSkinStylesheet());
        }

        currentSkinId = currentSkin.getSkinParent();
      }
      else
      {
        // unknown parent, the chain ends here
        currentSkinId = null;
      }
    }

    return list;
  }

  /**
   * Retrieves the skin definition at the root of this skin's parent chain.
   *
   * @param skinDef the skin to retrieve the root for
   * @return the root skin
   */
  private ADFMobileSkin getRootSkinDef(ADFMobileSkin skinDef)
  {
    String parentId = skinDef.getSkinParent();
    ADFMobileSkin parentSkin = skinDef;
    while (!Utility.isEmpty(parentId) && _allSkins.containsKey(parentId))
    {
      parentSkin = (ADFMobileSkin)_allSkins.get(parentId);
      parentId = parentSkin.getSkinParent();
    }

    return parentSkin;
  }

  /**
   * Initializes the data members within this class.
   */
  private void _initialize()
  {
    _parseConfiguredSkin();
    _parseAdfMfSkins();
    _addDefaultSkinIds();
  }

  /**
   * Parse the configuration information
   */
  private void _parseConfiguredSkin()
  {
    // Both fields are overwritten, so a config without family or version clears the earlier
    // values.
    AdfmfConfigDefinition adfmfConfigDef = ContainerMetaDataManager.getAdfmfConfigDefinition();

    _configuredFamily = adfmfConfigDef.getSkinFamily();
    _configuredVersion = adfmfConfigDef.getSkinVersion();
  }

  /**
   * Parses the ADF Mobile skin information
   */
  private void _parseAdfMfSkins()
  {
    // process the skins
    List skins = this.getChildDefinitions(SKIN);
    for (Iterator i = skins.iterator(); i.hasNext();)
    {
      SkinDefinition skinDefinition = new SkinDefinitionImpl((XmlAnyDefinition) i.next());
      ADFMobileSkin skin = new ADFMobileSkin(skinDefinition.getId(), skinDefinition.getVersion(),
                                             skinDefinition.isDefaultVersion(), skinDefinition.getFamily(),
                                             skinDefinition.getExtends(), skinDefinition.getStyleSheetName());
      _addSkin(skin);
    }

    // process the skin additions
    List skinAdditions = this.getChildDefinitions(SKIN_ADDITION);
    for (Iterator j = skinAdditions.iterator(); j.hasNext();)
    {
      SkinAdditionDefinition skinAdditionDef = new SkinAdditionDefinition((XmlAnyDefinition) j.next());
      // Keyed by skin id. A later addition for the same id replaces an earlier one.
      _skinAdditions.put(skinAdditionDef.getSkinId(),
                         new ADFMobileSkinAddition(skinAdditionDef.getSkinId(), skinAdditionDef.getStyleSheetName()));
    }
  }

  /**
   * Retrieves the skin that should be applied to the application.
   */
  private ADFMobileSkin getApplicableSkin()
  {
    ADFMobileSkin mobileSkin = null;

    // Most specific first: device model, then OS family name, then the family with no platform.
    String model = (String) AdfmfJavaUtilities.getELValue("#{environmentScope.device.model}");

    if (!Utility.isEmpty(model))
    {
      mobileSkin = _getConfiguredSkin(model);
    }

    if (mobileSkin == null)
    {
      mobileSkin = _getConfiguredSkin(Utility.getOSFamilyName());
    }

    if (mobileSkin == null)
    {
      mobileSkin = _getConfiguredSkin(null);
    }

    return mobileSkin;
  }

  /**
   * Utilitity to add a given style sheet as the first element <code>sheets</code>
   */
  private void addStyleSheet(List<String> sheets,
                             String styleSheet)
  {
    final String acceptableProtocols = ":file:http:https:ftp:ftps:";

    if (styleSheet != null && styleSheet.trim().length() > 0)
    {
      int protocolEnd = styleSheet.indexOf("://");

      String pathAsUrl = null;
      if (protocolEnd > 0)
      {
        String protocol = styleSheet.substring(0, protocolEnd).toLowerCase();

        // use the stylesheet address as is only for an accepted protocol
        if (acceptableProtocols.indexOf(protocol) > 0)
        {
          pathAsUrl = styleSheet;
        }
      }

      if (pathAsUrl == null)
      {

        String acphd = Utility.getStorageLocations().getAppControllerPublicHtmlDirectory();
        // ensure we have a slash at the end of acphd
        acphd = (acphd.trim().endsWith("/")) ? acphd.trim() : acphd.trim() + "/";
        pathAsUrl = "file://" + acphd + styleSheet;
      }

      sheets.add(0, pathAsUrl);
    }
  }

  private void _addSkin(ADFMobileSkin skin)
  {
    String family = skin.getSkinFamily();

    String version = skin.getSkinVersion();
    // if we have a null version, replace it with a special string
    if (version == null)
    {
      version = _NO_VERSION;
    }

    String platform = skin.getSkinPlatform();
    // if we have a null platform, replace it with a special string
    if (platform == null)
    {
      platform = _NO_PLATFORM;
    }

    Map familySkins = (Map) _skins.get(family);
    if (familySkins == null)
    {
      familySkins = new HashMap();
      _skins.put(family, familySkins);
    }
    // add in the skin stored by family, platform and version
    String platformVersionKey = platform + _KEY_SEPERATOR + version;
    if (!familySkins.containsKey(platformVersionKey))
    {
      familySkins.put(platformVersionKey, skin);
    }
    // add in the default skin by family
    String platformDefVersionKey = platform + _KEY_SEPERATOR + _DEFAULT_VERSION;
    // A default-version skin is also stored under "<platform>__defaultversion", which is what
    // lookups use when no version is configured.
    if (skin.getIsDefaultVersion() && !familySkins.containsKey(platformDefVersionKey))
    {
      familySkins.put(platformDefVersionKey, skin);
    }

    // add in the all skin mapping
    String skinId = skin.getSkinId();
    if (!_allSkins.containsKey(skinId))
    {
      _allSkins.put(skinId, skin);
    }
    // Every id is appended, duplicates included, to keep registration order for the fallback scan
    // in _getConfiguredSkin.
    _orderedSkinIds.add(skinId);
  }

  /**
   * Returns true or false to signify if a skin with the same <code>skinId</code>
   */
  private boolean _skinExists(String skinId,
                              String family)
  {
    Map familySkins = (Map) _skins.get(family);
    if (familySkins == null)
      return false;
    // familySkins is keyed by "<platform>__<version>", so the id is looked up among all skins
    return _allSkins.containsKey(skinId);
  }

  /**
   * Utilitity to construct a skin id based on <code>family</code>, <code>version</code>
   * and <code>platform</code>.
   * @param family for the skin
   * @param version the skin version
   * @param platform the skin platform
   */
  private String _createSkinId(String family,
                               String version,
                               String platform)
  {
    // For example, ("fam", "1.0", "iOS") becomes "fam-1.0.iOS". An empty version or platform drops
    // its part along with its separator.
    String skinId = family;
    skinId += (!Utility.isEmpty(version)) ? HYPHEN + version : "";
    skinId += (!Utility.isEmpty(platform)) ? DOT + platform : "";

    return skinId;
  }

  /**
   * Add the implicitly supported default skin names for any families that we have implementations for.
   */
  private void _addDefaultFamilySkins(AdfmfSupportedSkinFamily skinFamily)
  {
    String family = skinFamily.getName();

    // add in the base skin
    String familySkinId = _createSkinId(family, skinFamily.getVersion(), null);
    if (!_skinExists(familySkinId, family))
    {
      // The implicit chain runs model variant, then platform variant, then base skin. None of them
      // has a stylesheet of its own.
      ADFMobileSkin skin = new ADFMobileSkin(familySkinId, skinFamily.getVersion(), skinFamily.isDefault(), family, null,
                                             null);
      _addSkin(skin);
    }

    // add in the platform variants
    String platformSkinId = _createSkinId(family, skinFamily.getVersion(), Utility.getOSFamilyName());
    if (!_skinExists(platformSkinId, family))
    {
      ADFMobileSkin skin = new ADFMobileSkin(platformSkinId, skinFamily.getVersion(), skinFamily.isDefault(), family,
                                             familySkinId, null);
      _addSkin(skin);
    }

    // and add the device model variant
    String model = (String) AdfmfJavaUtilities.getELValue("#{environmentScope.device.model}");
    // With an empty model this id equals familySkinId.
    String modelSkinId = _createSkinId(family, skinFamily.getVersion(), model);

    if (!_skinExists(modelSkinId, family))
    {
      ADFMobileSkin skin = new ADFMobileSkin(modelSkinId, skinFamily.getVersion(), skinFamily.isDefault(), family,
                                             platformSkinId, null);
      _addSkin(skin);
    }
  }

  /**
   * Adds the default implicit skin definitions that we support.
   */
  private void _addDefaultSkinIds()
  {
    for (AdfmfSupportedSkinFamily supportedSkin : AdfmfSupportedSkinFamilies.getInstance().getSupportedSkins())
    {
      _addDefaultFamilySkins(supportedSkin);
    }
  }

  /**
   * Retrieves the configured skin to be used by the application.
   *
   * @param platform the platform to use to retrieve the appropriate skin
   * @return the skin configured by the application or <code>null</code> if none exists without the platform or version defined.
   */
  private ADFMobileSkin _getConfiguredSkin(String platform)
  {
    Map skins = (Map) _skins.get(_configuredFamily);
    ADFMobileSkin mobileSkin = null;

    if (Utility.isEmpty(platform))
    {
      platform = _NO_PLATFORM;
    }

    String defaultVersion = _DEFAULT_VERSION;
    // A configured version becomes part of the exact key. Without one, the default-version key is
    // tried first.
    if (Utility.isNotEmpty(_configuredVersion))
    {
      defaultVersion = _configuredVersion;
    }

    if (skins != null && !skins.isEmpty())
    {
      mobileSkin = (ADFMobileSkin) skins.get(platform + _KEY_SEPERATOR + defaultVersion);
    }

    // If we are looking for the default version and we didn't find it, then we will need to find some skin that
    // matches the family name, since we don't really know what the default family is.
    if (_DEFAULT_VERSION.equals(defaultVersion) && mobileSkin == null)
    {
      Iterator skinIdIterator = _orderedSkinIds.iterator();
      while (skinIdIterator.hasNext())
      {
        String skinId = (String) skinIdIterator.next();
        // A plain suffix test: with no platform any id qualifies, and otherwise the id must end
        // with the platform text.
        if (_NO_PLATFORM.equals(platform) || skinId.endsWith(platform))
        {
          ADFMobileSkin skin = (ADFMobileSkin) _allSkins.get(skinId);
          if (skin.getSkinFamily().equals(_configuredFamily))
          {
            return skin;
          }
        }
      }
    }

    return mobileSkin;
  }

  private boolean _isDefaultSkin(String family,
                                 String version)
  {
    AdfmfSupportedSkinFamilies supportedSkinFamilies = AdfmfSupportedSkinFamilies.getInstance();
    // With no version configured, the family's default version is used. If that is null too, any
    // supported version of the family matches.
    if (Utility.isEmpty(version))
      version = supportedSkinFamilies.getDefaultVersion(family);

    for (AdfmfSupportedSkinFamily skinFamily : supportedSkinFamilies.getSupportedSkins())
    {
      if (skinFamily.getName().equals(family))
      {
        if (version == null || version.equals(skinFamily.getVersion()))
        {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Class to represent the ADF Mobile skin required information into one place.
   */
  private final static class ADFMobileSkin
  {
    private String _skinId;
    private String _skinVersion;
    private boolean _isDefault;
    private String _skinFamily;
    private String _skinParent;
    private String _stylesheet;

    public ADFMobileSkin(String id,
                         String version,
                         boolean isDefault,
                         String family,
                         String parent,
                         String stylesheet)
    {
      _skinId = id;
      _skinVersion = version;
      _isDefault = isDefault;
      _skinFamily = family;
      _skinParent = parent;
      _stylesheet = stylesheet;
    }

    public String getSkinId()
    {
      return _skinId;
    }

    /**
     * Retrieves the platform information result from the <code>_skinId</code> or
     * null if none exists.  The platform string is appened to the end of the skin
     * identifier and is indicated by a preceeding '.'.
     * @return the platform information, if any exists
     */
    public String getSkinPlatform()
    {
      // For example, "fam-1.0.iOS" with version "1.0" leaves ".iOS", and the last token, "iOS", is
      // returned. Without a version the whole id is tokenized, so an id with no dot returns the id
      // itself.
      if (_skinId == null)
        return null;
      String id = _skinId.trim();
      if (!Utility.isEmpty(_skinVersion))
      {
        String versionDelimiter = HYPHEN + _skinVersion.trim();
        int index = id.indexOf(versionDelimiter);
        // The version has to follow at least one character of family name. Otherwise no platform
        // is reported.
        if (index <= 0)
          return null;
        id = id.substring(index + versionDelimiter.length());
      }
      StringTokenizer tokenizer = new StringTokenizer(id, ENCODED_DOT);
      String platform = null;
      while (tokenizer.hasMoreElements())
      {
        platform = tokenizer.nextToken();
      }

      return platform;
    }

    public String getSkinVersion()
    {
      return _skinVersion;
    }

    public boolean getIsDefaultVersion()
    {
      return _isDefault;
    }

    public String getSkinFamily()
    {
      return _skinFamily;
    }

    public String getSkinParent()
    {
      return _skinParent;
    }

    public String getSkinStylesheet()
    {
      return _stylesheet;
    }
  }

  private final static class ADFMobileSkinAddition
  {
    private String _skinId;
    private String _stylesheet;

    public ADFMobileSkinAddition(String skinId,
                                 String stylesheet)
    {
      _skinId = skinId;
      _stylesheet = stylesheet;
    }

    public String getSkinId()
    {
      return _skinId;
    }

    public String getSkinStylesheet()
    {
      return _stylesheet;
    }
  }

  /** maps of skins organized by family,platform,version keys, and all skins */
  private Map _skins = new HashMap();
  private Map _allSkins = new HashMap();
  private Map _skinAdditions = new HashMap();
  private List _orderedSkinIds = new ArrayList();

  /**
   * Placeholders used in the platform/version keys of _skins in place of null parts.
   */
  private static final String _NO_VERSION = "noversion";
  private static final String _NO_PLATFORM = "noplatform";
  private static final String _DEFAULT_VERSION = "defaultversion";
  private static final String _KEY_SEPERATOR = "__";

  // constant definitions
  private static final String SKIN_ADDITION = "skin-addition";
  private static final String SKIN = "skin";
  /**
   * Used as a StringTokenizer delimiter set, which splits on each character, here backslash and
   * dot.
   */
  private static final String ENCODED_DOT = "\\.";
  private static final String DOT = ".";
  private static final String HYPHEN = "-";

}
