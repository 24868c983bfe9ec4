/*
 * Holds the folder paths the container reports, each set through its setter, and builds file paths
 * from them by joining with the platform separator. Configuration files and the FARs folder are
 * built from the active directory through _active, and the default icon and image from the app
 * controller's public_html folder. No setter checks its value, so a derived getter gives a usable
 * path only after its base folder has been set.
 */
package oracle.adfmf.util;

import java.io.File;

/**
 * The folders of the installed application and of the device that the container reports, and the
 * locations of the application's files derived from them: the configuration files lie in the
 * active directory, the features in its FARs folder.
 */
public class StorageLocations
{
  public String getActiveDirectory()
  {
    return _activeDirectory;
  }

  public void setActiveDirectory(String activeDirectory)
  {
    _activeDirectory = activeDirectory;
  }

  public String getAppControllerDirectory()
  {
    return _appControllerDirectory;
  }

  public void setAppControllerDirectory(String appControllerDirectory)
  {
    _appControllerDirectory = appControllerDirectory;
  }

  /** The application's documents folder. */
  public String getApplicationDirectory()
  {
    return _applicationDirectory;
  }

  public void setApplicationDirectory(String applicationDirectory)
  {
    _applicationDirectory = applicationDirectory;
  }

  /**
   * Reads the same field as getApplicationDirectory; there is no setter of its own, so
   * setApplicationDirectory changes both.
   */
  public String getDocumentDirectory()
  {
    return _applicationDirectory;
  }

  public String getTemporaryDirectory()
  {
    return _temporaryDirectory;
  }

  public void setTemporaryDirectory(String temporaryDirectory)
  {
    _temporaryDirectory = temporaryDirectory;
  }

  public String getDownloadDirectory()
  {
    return _downloadDirectory;
  }

  public void setDownloadDirectory(String downloadDirectory)
  {
    _downloadDirectory = downloadDirectory;
  }

  public String getDeviceOnlyDirectory()
  {
    return _deviceOnlyDirectory;
  }

  public void setDeviceOnlyDirectory(String deviceOnlyDirectory)
  {
    _deviceOnlyDirectory = deviceOnlyDirectory;
  }

  public String getAdfmfApplicationXmlFileLocation()
  {
    return _active("adfmf-application.xml");
  }

  public String getAdfmfConfigXmlFileLocation()
  {
    return _active("adfmf-config.xml");
  }

  public String getAdfConfigXmlFileLocation()
  {
    return _active("adf-config.xml");
  }

  public String getAdfmfSkinsXmlFileLocation()
  {
    return _active("adfmf-skins.xml");
  }

  public String getConnectionsXmlFileLocation()
  {
    return _active("connections.xml");
  }

  public String getWsmAssemblyXmlFileLocation()
  {
    return _active("wsm-assembly.xml");
  }

  public String getLoggingPropertiesFileLocation()
  {
    return _active("logging.properties");
  }

  /** The plugins file, or null when the application has none. */
  public String getMafPluginsXmlFileLocation()
  {
    String location = _active("maf-plugins.xml");
    // Only this file is checked on disk: if it is absent, or a folder has that name, the result is
    // null. The other configuration getters return their path whether or not the file exists.
    return new File(location).isFile() ? location : null;
  }

  public String getFarDirectory()
  {
    return _active("FARs");
  }

  /** The task-flow file of a feature, relative to its FAR folder. */
  public String getMobileConfigFileLocation()
  {
    // Unlike the other getters, this one has no directory part.
    return "adfc-mobile-config.xml";
  }

  public String getAppControllerPublicHtmlDirectory()
  {
    // With "/app" as app controller directory on Unix, this gives "/app/public_html", and the
    // default icon is "/app/public_html/default_icon.png".
    return _appControllerDirectory + File.separator + "public_html";
  }

  public String getDefaultIconFileLocation()
  {
    return getAppControllerPublicHtmlDirectory() + File.separator + "default_icon.png";
  }

  public String getDefaultImageFileLocation()
  {
    return getAppControllerPublicHtmlDirectory() + File.separator + "default_image.png";
  }

  /**
   * With active directory "/data/app" on Unix, "connections.xml" gives
   * "/data/app/connections.xml". If the active directory was never set, the path starts with
   * "null", because string concatenation writes a null that way.
   */
  private String _active(String name)
  {
    return _activeDirectory + File.separator + name;
  }

  private String _activeDirectory;
  private String _appControllerDirectory;
  private String _applicationDirectory;
  private String _temporaryDirectory;
  private String _downloadDirectory;
  private String _deviceOnlyDirectory;
}
