package oracle.adfmf.util;

import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.logging.Level;

import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;

/**
 * Utility class for dealing with performance monitoring issues.  Basically,
 * these methods wrap a map or function call with a monitor (before executing
 * the call(s), the Monitor is started and when the call finishes, the Monitor
 * is ended.
 */
public final class MonitorUtil
{
  /**
   * No instances; every member is static.
   */
  private MonitorUtil()
  {
      super();
  }

  /**
   * Runs Function f, monitoring it with a Monitor instance having the
   * parameters passed to the method call.
   * @param reportCategory
   * @param monitorId
   * @param level
   * @param caption
   * @param f
   * @return The return value of the function
   */
  public static final <T> T monitorFunction(String reportCategory,
                                            String monitorId,
                                            Level level,
                                            String caption,
                                            Supplier<T> f) {

    T retVal = null;
    
    // The level is checked first. When it is not logged, f runs directly and no monitor is
    // created.
    if ( Utility.PerformanceMonitorCaptured.isLoggable(level)) {
        
      Monitor monitor = _sFactory.getMonitor(reportCategory, monitorId, level,
                                             caption);
      monitor.start();
      // finally records the observation even when f throws, and the exception still reaches the
      // caller.
      try {
        retVal = f.get();
      }
      finally {
        monitor.addObservation();
      }
    }
    else {
      retVal = f.get();
    }
    
    return retVal;
  }

  /**
   * Runs Function f, monitoring it with a Monitor instance having the
   * parameters passed to the method call and null used for the monitor ID.
   * @param reportCategory
   * @param level
   * @param caption
   * @param f
   * @return The return value of the function
   */
  public static final <T> T monitorFunction(String reportCategory,
                                            Level level,
                                            String caption,
                                            Supplier<T> f) {
      // Delegates with a null monitor ID.
      return monitorFunction(reportCategory, null, level, caption, f);
  }
  
  /**
   * Runs Consumer function f, monitoring it with a Monitor instance having the
   * parameters passed to the method call.
   * @param reportCategory
   * @param monitorId
   * @param level
   * @param caption
   * @param arg - The input argument to f
   * @param f
   */
  public static final void monitorFunction(String reportCategory,
                                           String monitorId,
                                           Level level,
                                           String caption,
                                           String arg,
                                           Consumer<String> f) {

    // Same rule as above: no monitor unless the level is logged.
    if (Utility.PerformanceMonitorCaptured.isLoggable(level)) {
        
      Monitor monitor = _sFactory.getMonitor(reportCategory, monitorId, level,
                                             caption);
      monitor.start();
      try {
        // arg is passed to f unchanged, and an exception from f still ends the observation.
        f.accept(arg);
      }
      finally {
        monitor.addObservation();
      }
    }
    else {
        f.accept(arg);
    }
  }

  /**
   * Runs Runnable f, monitoring it with a Monitor instance having the
   * parameters passed to the method call.
   * @param reportCategory
   * @param monitorId
   * @param level
   * @param caption
   * @param f
   */
  public static final void monitorFunction(String reportCategory,
                                           String monitorId,
                                           java.util.logging.Level level,
                                           String caption,
                                           Runnable f) {

    // Same rule as above: no monitor unless the level is logged.
    if ( Utility.PerformanceMonitorCaptured.isLoggable(level)) {
      Monitor monitor = _sFactory.getMonitor(reportCategory, monitorId, level,
                                             caption);
      monitor.start();
      try {
          // An exception from run still ends the observation in finally.
          f.run();
      }
      finally {
        monitor.addObservation();
      }
    }
    else {
        f.run();
    }
  }

  /**
   * Runs Runnable f, monitoring it with a Monitor instance having the
   * parameters passed to the method call and null used for the monitor ID.
   * @param reportCategory
   * @param level
   * @param caption
   * @param f
   */
  public static final void monitorFunction(String reportCategory,
                                           Level level,
                                           String caption,
                                           Runnable f)
  {
      // Delegates with a null monitor ID.
      monitorFunction(reportCategory, null, level, caption, f);
  }

  /**
   * A single factory serves every call and is obtained when the class loads.
   */
  private static final MonitorFactory _sFactory = MonitorFactory.getInstance();
}
