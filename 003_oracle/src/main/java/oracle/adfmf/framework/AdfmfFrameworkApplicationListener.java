package oracle.adfmf.framework;

import java.util.logging.Handler;
import java.util.logging.Level;

import oracle.adfmf.application.AdfmfFrameworkLifeCycleListener;
import oracle.adfmf.config.client.Application;
import oracle.adfmf.container.environment.Environment;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.PluginsDefinition;
import oracle.adfmf.framework.api.PerfMon;
import oracle.adfmf.framework.event.EventSourceFactory;
import oracle.adfmf.framework.event.EventSourceManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.framework.internal.AnalyticsUtilitiesInternal;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.analytics.AnalyticsUtilities;

/**
 * Lifecycle listener that sets up the environment at init, registers for push at start, quiesces
 * or shuts down event sources, and tracks an analytics session across start, activate and
 * deactivate.
 */
public class AdfmfFrameworkApplicationListener
  implements AdfmfFrameworkLifeCycleListener
{
  public AdfmfFrameworkApplicationListener()
  {
    super();
  }
  
  /**
   * The init() is invoked once during the launch processing for the application, before it becomes visible to the user.
   * 
   * The application equivalent of HTML onLoad.
   */
  public void init() 
  {
    EmbeddedFeatureContextManager fcm = null;
    Environment env = null;
    // After a stop in the same process, cleanup left no event source registered.
    EventSourceFactory.registerDefaultEventSources();
    try
    {
      fcm = (EmbeddedFeatureContextManager)FeatureContextManagerFactory.getInstance();
      env = EmbeddedToNativeRequest.getEnvironment();
      if(env != null)
      {
        fcm.setEnvironment(env);
        // Stale versions are removed only when the native side supplied an environment.
        Application.getInstance().removeStaleVersions();
      }
    }
    catch(Throwable t)
    {
      // log only as a warning when running in hosted mode
      Level logLevel = Utility.isRunningInHostedMode() ? Level.WARNING : Level.SEVERE;
      if(Utility.FrameworkLogger.isLoggable(logLevel))
      {
        Trace.log(Utility.FrameworkLogger,
                  logLevel,
                  AdfmfFrameworkApplicationListener.class,
                  "init",
                  t.getClass().getName());
        Trace.log(Utility.FrameworkLogger,
                  Level.FINE,
                  AdfmfFrameworkApplicationListener.class,
                  "init",
                  t.getLocalizedMessage());
      }
      // Any failure ends init early; the finally block still logs the manager and environment,
      // either of which may then be null.
      return;
    }
    finally
    {
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        Trace.log(Utility.FrameworkLogger,
                  Level.FINE,
                  getClass(),
                  "init",
                  "       feature context manager: " + fcm);
        Trace.log(Utility.FrameworkLogger,
                  Level.FINE,
                  getClass(),
                  "init",
                  "       environment:" + env);
      }
    }
  }

  /**
   * The start() is invoked as the disk-cached copy of the application is made visible to the user in the device's carousel/grid.
   * * 
   * The application equivalent of HTML onShow.
   */
  public void start() 
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger,
                Level.FINE,
                getClass(), 
                "start",
                "==========> Application start.");
    }
    
    // isLoggable(Level.ALL) holds only when the analytics logger's level is ALL, so analytics
    // events are otherwise skipped entirely.
    if (Utility.AnalyticsLogger.isLoggable(Level.ALL))
    {
      // The flag keeps start followed by activate from sending two sessionStart events; only
      // deactivate clears it.
      if (!_hasAnalyticsSessionStarted())
      {
        AnalyticsUtilities.fireEvent(Level.INFO,
                                     "system",
                                     "sessionStart");
        _setAnalyticsSessionStarted(true);
      }

      AnalyticsUtilitiesInternal.fireAnalytics(Level.INFO,
                                       "State",
                                       "Start",
                                       "ApplicationTransition",
                                       true);
    }
  }

  /**
   * Push registration, run by the feature context manager once every listener has started, so the
   * application's push configuration can read what its own start set up.
   */
  static void registerForPushNotifications()
  {
    try
    {
      PluginsDefinition pluginsDefinition = ContainerMetaDataManager.getPluginsDefinition();
      // Push registration happens only with the push plugin enabled. An AdfException is logged and
      // start goes on to the analytics events.
      if (pluginsDefinition != null && pluginsDefinition.isPluginEnabled("maf-cordova-plugin-push"))
      {
        // push notification registration
        AdfmfJavaUtilitiesInternal.registerForPushNotifications();
      }
    }
    catch (AdfException e)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
      {
        Trace.logSevere(Utility.FrameworkLogger,
                        AdfmfFrameworkApplicationListener.class,
                        "start",
                        "Error invoking AdfmfJavaUtilitiesInternal#registerForPushNotifications()");
        Trace.log(Utility.FrameworkLogger,
                  Level.FINE,
                  AdfmfFrameworkApplicationListener.class,
                  "start",
                  e.getLocalizedMessage());
      }
    }
  }

  /**
   * The stop() is invoked when the application is ending.
   *   Inverse of start().
   *   
   * The application equivalent of HTML onHide.
   */
  public void stop() 
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger,
                Level.FINE,
                getClass(), 
                "stop",
                "==========> Application stop.");
    }
    
    //below we are sending an analytics event
    AnalyticsUtilitiesInternal.fireAnalytics(Level.INFO,
                                     "State",
                                     "Stop",
                                     "ApplicationTransition",
                                     true);
    // Event sources are quiesced here; the full shutdown is left to cleanup.
    EventSourceManager.quiesce();
  }

  /**
   * The activate() is invoked each time the user selects the application from the carousel/grid.
   */
  public void activate() 
  {
    if (Utility.AnalyticsLogger.isLoggable(Level.ALL))
    {
      if (!_hasAnalyticsSessionStarted())
      {
        AnalyticsUtilities.fireEvent(Level.INFO,
                                     "system",
                                     "sessionStart");
        _setAnalyticsSessionStarted(true);
      }

      AnalyticsUtilitiesInternal.fireAnalytics(Level.INFO,
                                       "State",
                                       "Activate",
                                       "ApplicationTransition",
                                       true);
    }
  }

  /**
   * The deactivate() is invoked each time the user selects another application from the carousel/grid or selects the AppDock.
   *   Inverse of activate().
   */
  public void deactivate() 
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger,
                Level.FINE,
                getClass(), 
                "deactivate",
                "==========> Application deactivate.");
    }

    if (Utility.AnalyticsLogger.isLoggable(Level.ALL))
    {
      AnalyticsUtilitiesInternal.fireAnalytics(Level.INFO,
                                       "State",
                                       "Deactivate",
                                       "ApplicationTransition",
                                       true);

      // sessionEnd is sent only for an open session; clearing the flag lets the next start or
      // activate open a new one.
      if (_hasAnalyticsSessionStarted())
      {
        AnalyticsUtilities.fireEvent(Level.INFO,
                                     "system",
                                     "sessionEnd");
        _setAnalyticsSessionStarted(false);
      }

      // flush analytics handlers here to ensure event is sent
      for (Handler handler : Utility.AnalyticsLogger.getHandlers())
      {
        handler.flush();
      }
    }
  }

  /**
   * This is invoked when the application is being swiped off the AppDock.
   *   Inverse of init().
   */
  public void cleanup() 
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
    {
      Trace.log(Utility.FrameworkLogger,
                Level.FINE,
                getClass(), 
                "cleanup",
                "==========> Application cleanup.");
    }
    
    // Counterpart of the quiesce in stop; this shuts event sources down entirely.
    EventSourceManager.shutdown();
  }
  
  public static String getApplicationId()
  {
    // A new PerfMon is built on each call.
    PerfMon perfMon = new PerfMon();
    ApplicationInformation ainfo = perfMon.getApplicationInformation();
    if (ainfo != null && ainfo.getId() != null)
    {
      return (ainfo.getId());
    }
    if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
    {
      Trace.logSevere(Utility.FrameworkLogger,
                      AdfmfFrameworkApplicationListener.class,
                      "getApplicationId",
                      "ainfo == null -- using unique app id");
    }
    // The fallback includes the current time in milliseconds, so successive calls return different
    // ids.
    return "UNKNOWN_ID-" + System.currentTimeMillis();
  }

  // tracks whether an analytics session start event has been sent; the
  // session starts on the first start/activate and ends on deactivate
  private boolean _hasAnalyticsSessionStarted()
  {
    return _analyticsSessionStarted;
  }

  private void _setAnalyticsSessionStarted(boolean analyticsSession)
  {
    _analyticsSessionStarted = analyticsSession;
  }

  /**
   * Static, so the session flag is shared by every listener instance even though it is reached
   * through instance methods.
   */
  private static boolean _analyticsSessionStarted = false;
}
