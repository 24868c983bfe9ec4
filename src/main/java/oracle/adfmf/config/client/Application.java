package oracle.adfmf.config.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * The versions of the application configuration on the device. Each staged version has a folder under
 * the base staging directory; the available versions and the version to activate are kept in
 * versions.properties there.
 */
public class Application
{
  public static synchronized Application getInstance()
  {
    if (s_instance == null)
      s_instance = new Application();
    return s_instance;
  }

  public boolean isVersionAvailable(String version)
  {
    return _load().containsKey(version);
  }

  /**
   * Makes the version available and the one to activate at the next start.
   */
  public boolean addAvailableVersion(String version)
  {
    Properties p = _load();
    if (!p.containsKey(version))
      p.setProperty(version, "");
    p.setProperty(ACTIVE_KEY, version);
    return _save(p);
  }

  public void addAvailableVersion(String version, String versionInfo)
  {
    Properties p = _load();
    p.setProperty(version, versionInfo == null ? "" : versionInfo);
    _save(p);
  }

  public String getActiveVersion()
  {
    return _load().getProperty(ACTIVE_KEY);
  }

  public Properties getAvailableVersions()
  {
    Properties p = _load();
    p.remove(ACTIVE_KEY);
    return p;
  }

  public String getCustomizationVersionStagingDirectory(String version)
  {
    return getBaseStagingDirectory() + ConfigConstant.FILE_PATH_SEPARATOR + version;
  }

  public String getBaseStagingDirectory()
  {
    return Utility.getStorageLocations().getDeviceOnlyDirectory() + ConfigConstant.FILE_PATH_SEPARATOR + "staging";
  }

  /**
   * The root of the application that a version is cloned from: the active one.
   */
  public String getActivateRoot()
  {
    return getActiveApplicationRootDirectory();
  }

  public String getActiveApplicationRootDirectory()
  {
    return Utility.getStorageLocations().getActiveDirectory();
  }

  /**
   * Deletes the staging folders of the versions that are not available.
   */
  public void removeStaleVersions()
  {
    File[] dirs = new File(getBaseStagingDirectory()).listFiles(File::isDirectory);
    if (dirs == null)
      return;
    Properties p = _load();
    for (File d : dirs)
    {
      if (!p.containsKey(d.getName()) && !"catalog".equals(d.getName()))
      {
        Utility.delete(d);
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
          Trace.log(Utility.FrameworkLogger, Level.FINE, Application.class, "removeStaleVersions", "removed " + d);
      }
    }
  }

  private Properties _load()
  {
    Properties p = new Properties();
    File f = new File(getBaseStagingDirectory(), VERSIONS_FILE);
    if (f.isFile())
    {
      try (InputStream in = new FileInputStream(f))
      {
        p.load(in);
      }
      catch (IOException e)
      {
        Trace.log(Utility.FrameworkLogger, Level.WARNING, Application.class, "_load", e.toString());
      }
    }
    return p;
  }

  private boolean _save(Properties p)
  {
    File f = new File(getBaseStagingDirectory(), VERSIONS_FILE);
    f.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(f))
    {
      p.store(out, null);
      return true;
    }
    catch (IOException e)
    {
      Trace.log(Utility.FrameworkLogger, Level.WARNING, Application.class, "_save", e.toString());
      return false;
    }
  }

  private static final String VERSIONS_FILE = "versions.properties";
  private static final String ACTIVE_KEY = "__active__";
  private static Application s_instance = null;
}
