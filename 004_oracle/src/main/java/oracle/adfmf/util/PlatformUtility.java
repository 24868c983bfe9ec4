/*
 * Gives the framework one lazily created, package-private object for platform-specific work:
 * resources, class loading, the data directory, the current feature context and container
 * JavaScript calls. getInstance() reads a volatile field without locking and only enters the
 * synchronized loader when it is still null. The loader takes the implementation from
 * ServiceLoader, or falls back to a default class name when none is registered. Two or more
 * registered providers, or a failed fallback, log a severe message and throw AdfException.
 */
package oracle.adfmf.util;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.logging.Level;

import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.logging.Trace;

/**
 * Wrapper for various utility methods that differ by platform/runtime.
 */
abstract class PlatformUtility
{
  /**
   * Returns the singleton instance of PlatformUtility for this JVM.
   * @return the singleton instance of PlatformUtility for this JVM
   */
  static final PlatformUtility getInstance()
  {
    // Unlocked fast path; the volatile field lets other threads see the instance once it is
    // assigned.
    if (_sInstance == null)
    {
      _loadInstance();
    }
    return _sInstance;
  }

  abstract Enumeration<URL> getResources(final String name);
  abstract InputStream getResourceAsStream(final String name);
  abstract InputStream getResourceAsStreamFromDisk(final String name) throws FileNotFoundException;
  abstract Class loadClass(final String name) throws ClassNotFoundException;
  abstract String getDataDir();
  abstract FeatureContext getCurrentFeatureContext();
  abstract void onBackgroundThreadRun();
  abstract boolean isSlidingWindow(String adapterName);
  abstract Object invokeContainerJavaScriptFunction(String target, String functionName, Object[] args);
  abstract String getJavaHome();

  protected PlatformUtility()
  {
  }

  private static synchronized void _loadInstance()
  {
    // Checked again under the lock, because another thread may have finished loading while this
    // one waited.
    if (_sInstance == null)
    {
      final ServiceLoader<PlatformUtility> loader = ServiceLoader.load(PlatformUtility.class);
      final Iterator<PlatformUtility> iter = loader.iterator();
      if (iter.hasNext())
      {
        // The first provider is stored before the duplicate check, so after the exception below
        // later getInstance() calls return it without error.
        _sInstance = iter.next();
        // more than one implementation registered is an error
        if (iter.hasNext())
        {
          final String msg = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                  "ADF-MF-11102", PlatformUtility.class.getName());
          // The exception is thrown whether or not SEVERE logging is enabled; only the log entry
          // depends on the level.
          if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
          {
            Trace.logSevere(Utility.FrameworkLogger, PlatformUtility.class, "_loadInstance", msg);
          }
          throw new AdfException(msg, "ERROR");
        }
      }
      else
      {
        try
        {
          // The default class is resolved through the current thread's context class loader.
          final Class defClass = Thread.currentThread().getContextClassLoader().loadClass(DEFAULT_IMPL_NAME);
          _sInstance = (PlatformUtility) defClass.newInstance();
        }
        catch (Exception e)
        {
          final String msg = Utility.getResourceString("oracle.adfmf.resource.SharedErrorBundle",
                  "ADF-MF-11101", PlatformUtility.class.getName());
          if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
          {
            Trace.logSevere(Utility.FrameworkLogger, PlatformUtility.class, "_loadInstance", msg);
          }
          throw new AdfException(msg, "ERROR");
        }
      }
    }
  }

  private static final String DEFAULT_IMPL_NAME = "oracle.adfmf.util.PlatformUtilityImpl";
  private static volatile PlatformUtility _sInstance;
}
