package oracle.adfmf.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;

/**
 * The platform utility of this runtime: classes and resources come from the class loader of the
 * current thread (the feature's, once a feature is attached), files from the disk.
 */
public class PlatformUtilityImpl
  extends PlatformUtility
{
  public PlatformUtilityImpl()
  {
  }

  Enumeration<URL> getResources(String name)
  {
    try
    {
      return _loader().getResources(_strip(name));
    }
    catch (IOException e)
    {
      return Collections.emptyEnumeration();
    }
  }

  InputStream getResourceAsStream(String name)
  {
    return _loader().getResourceAsStream(_strip(name));
  }

  InputStream getResourceAsStreamFromDisk(String name)
    throws FileNotFoundException
  {
    return new FileInputStream(name);
  }

  Class loadClass(String name)
    throws ClassNotFoundException
  {
    return Class.forName(name, true, _loader());
  }

  String getDataDir()
  {
    StorageLocations sl = Utility.getStorageLocations();
    return (sl == null) ? null : sl.getApplicationDirectory();
  }

  FeatureContext getCurrentFeatureContext()
  {
    FeatureContextManager fcm = FeatureContextManagerFactory.getInstance();
    String id = FeatureContext.getCurrentFeatureId();
    return (fcm == null || id.isEmpty()) ? null : fcm.getFeatureContext(id);
  }

  /** Threads of this runtime need no preparation before running a task. */
  void onBackgroundThreadRun()
  {
  }

  /** This container shows no features in sliding windows. */
  boolean isSlidingWindow(String adapterName)
  {
    return false;
  }

  Object invokeContainerJavaScriptFunction(String target, String functionName, Object[] args)
  {
    return AdfmfContainerUtilities.invokeContainerJavaScriptFunction(target, functionName, args);
  }

  String getJavaHome()
  {
    return System.getProperty("java.home");
  }

  private static ClassLoader _loader()
  {
    ClassLoader cl = Thread.currentThread().getContextClassLoader();
    return (cl != null) ? cl : PlatformUtilityImpl.class.getClassLoader();
  }

  private static String _strip(String name)
  {
    return name.startsWith("/") ? name.substring(1) : name;
  }
}
