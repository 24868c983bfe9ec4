/*
 * Mutable holder implementing FeatureInformation, where each getter returns a field set through
 * the matching setter. Until set, fields keep defaults that are mostly null, false or -1. There is
 * no validation and no synchronization. A few members do not follow the one-field-per-accessor
 * pattern: getKey returns the id, isNativeAccess and isDeviceAccess read one shared flag, and
 * properties are stored as an unmodifiable view that is never null.
 */
package oracle.adfmf.framework;

import java.util.Collections;
import java.util.Map;

import oracle.adfmf.container.FeatureContent;

public class FeatureInformationImpl
  implements FeatureInformation
{
    /**
     * @return the default credential type
     */
    public static String getDefaultCredentialType()
    {
      // Returns the same default that credentialType holds in a new instance.
      return DEFAULT_CREDENTIAL_TYPE;
    }

    public String getCredentialType()
    {
      return credentialType;
    }

    /**
     * @return the credential store key
     */

    public String getCredentialStoreKey()
    {
      return credentialStoreKey;
    }

    public String getFarDirectory()
    {
        return farDirectory;
    }

    public String getFarRootDirectory()
    {
        return farRootDirectory;
    }

    public FeatureContent getFeatureContent()
    {
        return featureContent;
    }

    public String getIcon()
    {
        return icon;
    }

    public String getId()
    {
        return id;
    }

    public String getImage()
    {
        return image;
    }

    public int getIndex()
    {
        return index;
    }

    public String getListenerClass()
    {
        return listenerClass;
    }

    public String getName()
    {
        return name;
    }

    public String getKey()
    {
        // Alias for the id, so a lookup through getKey uses the same value as getId.
        return getId();
    }

    public String getPublicHtmlDir()
    {
        return publicHtmlDir;
    }

    public String getVendor()
    {
        return vendor;
    }

    public String getVersion()
    {
        return version;
    }

    public boolean isAvailable()
    {
        return available;
    }

    public boolean isNativeAccess()
    {
        return nativeAccess;
    }
    
    public boolean isDeviceAccess()
    {
      // Reads the nativeAccess field, so it always agrees with isNativeAccess, and setNativeAccess
      // controls both.
      return nativeAccess;
    }

    public boolean isFrameworkFeature()
    {
        return frameworkFeature;
    }

    public int getLoginFeatureType()
    {
      return loginFeatureType;
    }

    public boolean isShowOnNavigationBar()
    {
        return showOnNavigationBar;
    }

    public boolean isShowOnSpringBoard()
    {
        return showOnSpringBoard;
    }

    public void setAvailable(boolean available)
    {
        this.available = available;
    }

    public void setCredentialType(String credentialType)
    {
      this.credentialType = credentialType;
    }

    public void setCredentialStoreKey(String credentialStoreKey)
    {
      this.credentialStoreKey = credentialStoreKey;
    }

    public void setNativeAccess(boolean nativeAccess)
    {
        this.nativeAccess = nativeAccess;
    }

    public void setFarDirectory(String farDirectory)
    {
        this.farDirectory = farDirectory;
    }

    public void setFarRootDirectory(String farRootDirectory)
    {
        this.farRootDirectory = farRootDirectory;
    }

    public void setFeatureContent(FeatureContent featureContent)
    {
        this.featureContent = featureContent;
    }

    public void setFrameworkFeature(boolean frameworkFeature)
    {
        this.frameworkFeature = frameworkFeature;
    }

    public void setIcon(String icon)
    {
        this.icon = icon;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public void setListenerClass(String listenerClass)
    {
        this.listenerClass = listenerClass;
    }

    public void setLoginFeatureType(int loginFeatureType)
    {
      this.loginFeatureType = loginFeatureType;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setPublicHtmlDir(String publicHtmlDir)
    {
        this.publicHtmlDir = publicHtmlDir;
    }

    public void setShowOnNavigationBar(boolean showOnNavigationBar)
    {
        this.showOnNavigationBar = showOnNavigationBar;
    }

    public void setShowOnSpringBoard(boolean showOnSpringBoard)
    {
        this.showOnSpringBoard = showOnSpringBoard;
    }

    public void setVendor(String vendor)
    {
        this.vendor = vendor;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setProperties(Map<String,String> properties)
    {
        // A null argument is stored as an immutable empty map, so getProperties never returns
        // null.
        if (properties == null)
          _properties = Collections.emptyMap();
        else
          _properties = Collections.<String,String>unmodifiableMap(properties);
    }

    public Map<String,String> getProperties()
    {
      return _properties;
    }

    /**
     * The static constant is initialized before any instance exists, so it can be used here even
     * though it is declared below.
     */
    protected String credentialType       = DEFAULT_CREDENTIAL_TYPE;
    protected String credentialStoreKey   = null;
    protected String farDirectory         = null;
    protected String farRootDirectory     = null;
    protected boolean frameworkFeature    = false;
    // assume unavailable until otherwise told
    protected boolean available           = false;
    protected String icon                 = null;
    protected String id                   = null;
    protected String image                = null;
    /**
     * Stays -1 until setIndex is called, so an unset index can be told apart from 0.
     */
    protected int index                   = -1;
    protected String listenerClass        = null;
    protected int loginFeatureType        = 0;
    protected String name                 = null;
    protected String publicHtmlDir        = null;
    protected boolean showOnNavigationBar = false;
    protected boolean showOnSpringBoard   = false;
    protected boolean nativeAccess        = false;
    protected String vendor               = null;
    protected String version              = null;
    protected FeatureContent featureContent = null;

    private static final String DEFAULT_CREDENTIAL_TYPE = "none";
    /**
     * Starts as an empty immutable map, so getProperties returns non-null even if setProperties is
     * never called.
     */
    private Map<String,String>   _properties = Collections.emptyMap();
}
