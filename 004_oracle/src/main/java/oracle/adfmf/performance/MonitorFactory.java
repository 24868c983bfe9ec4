package oracle.adfmf.performance;

import static oracle.adfmf.util.Utility.PerformanceMonitorReported;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.util.HOTS;
import oracle.adfmf.util.Utility;

/**
 * MonitorFactory is used to obtain monitors, start/stop them,
 * and add observations.
 */
public class MonitorFactory
{
  /**
   * Always ends with a dot, so callers can append the monitor id directly.
   */
  static String getApplicationIdWithDot()
  {
    return _sApplicationId;
  }

  /**
   * Sets the application ID. A trailing dot is added during set.
   *
   * @param aid
   */
  public static void setApplicationId(String aid)
  {
    // A null argument yields "null.".
    _sApplicationId = aid + '.';
  }

  /**
   * Returns performance monitor ID prefix. Prefix consists of the current
   * feature ID followed by the channel (Embedded or Container).
   *
   * @return monitor ID prefix.
   */
  public static String getIdPrefix()
  {
    // Feature "f" on the embedded side gives "f.Embedded", the same feature and channel part that
    // MonitorId.toString places before the id.
    StringBuilder buffer = new StringBuilder();
    buffer.append(FeatureContext.getCurrentFeatureId()).append('.');

    if (Utility.isRunningOnEmbeddedSide())
    {
      buffer.append(EMBEDDED_ID);
    }
    else
    {
      buffer.append(CONTAINER_ID);
    }

    return buffer.toString();
  }

  /**
   * Returns instance of the factory.
   *
   * @return instance of the factory
   */
  public static synchronized MonitorFactory getInstance()
  {
    // Synchronized lazy creation ensures the constructor, and with it the reporting thread, runs
    // only once.
    if (_sInstance == null)
    {
      _sInstance = new MonitorFactory();
    }

    return _sInstance;
  }

  /**
   * Equivalent of calling MonitorFactory.getInstance().getMonitor(id, Level.FINER)
   *
   * @param id
   * @return MONITOR
   * @see Monitor
   */
  public Monitor getGlobalMonitor(String id)
  {
    return getMonitor(id, Level.FINER, NO_DESCRIPTION_AVAILABLE);
  }

  /**
   * See getMonitor(String[], Level, String). Only one part of the ID is
   * provided.
   *
   * @param id
   * @param level
   * @param description
   * @return MONITOR
   * @see Monitor
   */
  public Monitor getMonitor(String id, Level level, String description)
  {
    return getMonitor(new MonitorId(id, level, Story.getStoryName()), description);
  }

  /**
   * See getMonitor(String[], Level, String). Only one part of the ID is
   * provided.
   *
   * @param id
   * @param instanceData
   * @param level
   * @param description
   * @return MONITOR
   * @see Monitor
   */
  public Monitor getMonitor(String id, String instanceData, Level level, String description)
  {
    return _getMonitorImpl(new MonitorId(id, level, Story.getStoryName()), description, instanceData);
  }

  /**
   * See getMonitor(String[], Level). Only one part of the ID is
   * provided.
   *
   * @param id
   * @param level
   * @return MONITOR
   * @see Monitor
   */
  public Monitor getMonitor(String id, Level level)
  {
    return getMonitor(new MonitorId(id, level, Story.getStoryName()), NO_DESCRIPTION_AVAILABLE);
  }

  /**
   * Obtains the performance monitor specified by the ID.
   *
   * @param id
   * @param description
   * @return MONITOR
   * @see Monitor
   */
  public Monitor getMonitor(MonitorId id, String description)
  {
    return _getMonitorImpl(id, description, null);
  }

  /**
   * Obtains the performance monitor specified by the ID.
   *
   * @param id
   * @param instanceData
   * @param description
   * @return MONITOR
   * @see Monitor
   */
  public Monitor getMonitor(MonitorId id, String description, String instanceData)
  {
    return _getMonitorImpl(id, description, instanceData);
  }

  /**
   * Obtains the performance monitor specified by the ID. If a monitor
   * with the specified ID already exist, then that monitor is returned and
   * the description parameter is ignored. Otherwise, a new monitor is created
   * using the provided description.
   *
   * All IDs of all monitors are concatenated by ".". For example, if
   * an ID of the monitor is "app", "web", "serv", then
   * the ID generated will be "app.web.serv".
   *
   * @param idParts     ID parts
   * @param level       performance monitoring level
   * @param description description of the performance monitor
   * @return MONITOR
   * @see Monitor
   */
  public Monitor getMonitor(String[] idParts,
                                 Level level,
                                 String description)
  {
    return getMonitor(new MonitorId(concatIds(idParts), level, Story.getStoryName()), description);
  }

  private Monitor _getMonitorImpl(MonitorId id, String description, String instanceData)
  {
    if (id == null)
    {
      throw new IllegalArgumentException();
    }

    /*
     * Todo, cache thread level information for the monitors so that we do not
     * have to go to the hash table upon every operation.
     */
    if (!_monitors.contains(id))
    {
      // putIfAbsent keeps whichever monitor was stored first. Under concurrent calls a later
      // description is dropped, and all callers share the one stored MonitorBase.
      _monitors.putIfAbsent(id, new MonitorBase(id, description));
    }

    MonitorBase monitorImpl = _monitors.get(id);

    // A fresh instance is returned on every call, so timings are kept per caller and statistics
    // per id.
    MonitorBase.MonitorInstance monitor = new MonitorBase.MonitorInstance(monitorImpl, instanceData);

    return monitor;
  }

  public static String concatIds(String... ids)
  {
    // Null or empty input gives an empty id. Otherwise the parts are joined with dots: {"app",
    // "web", "serv"} gives "app.web.serv".
    if (ids == null || ids.length == 0)
    {
      return "";
    }

    StringBuilder sb = new StringBuilder(ids[0]);
    for (int i = 1; i < ids.length; ++i)
    {
      sb.append(".").append(ids[i]);
    }

    return sb.toString();
  }

  public Collection<MonitorBase> getMonitors()
  {
    // This is a live view of the map, so later registrations and clearMonitors show through it.
    return _monitors.values();
  }

  /**
   * Stops reporting statistics in a background thread.
   *
   * @see MonitorFactory#MONITOR_REPORT_INTERVAL_PROPERTY
   */
  public static void stopReportingStatistics()
  {
    MonitorFactory mf = MonitorFactory.getInstance();
    // Zero is the reporting thread's loop exit condition. The dump below reports the current
    // totals right away instead of waiting for the next interval.
    _sDumpInterval = 0;
    if (mf != null)
    {
      mf.dumpStatistics();
    }
  }

  private MonitorFactory()
  {
    configureMonitorThread();
  }

  private void configureMonitorThread()
  {
    try
    {
      if (!Utility.isRunningOnEmbeddedSide())
      {
        // if we are in client side, disable this background process
        PerformanceMonitorReported.info("client side");
        return;
      }
      String interval = System.getProperty(MONITOR_REPORT_INTERVAL_PROPERTY, DEFAULT_MONITOR_REPORT_INTERVAL);
      // The property is in seconds, so the default 3600 becomes 3,600,000 ms, one hour. A value of
      // 0 or below disables reporting, and a non-numeric value is caught and logged below, with no
      // thread started.
      _sDumpInterval = 1000 * Integer.parseInt(interval);
      if (_sDumpInterval > 0)
      {
        PerformanceMonitorReported.info(STATS_PREFIX + "Monitor statistics will be dumped every " + interval +
                                            " seconds.");
        Thread backgroundThread = new Thread()
        {
          public void run()
          {
            // getInstance is synchronized and the constructor runs only inside it, so this call
            // waits until the creating call has stored the instance.
            MonitorFactory mf = getInstance();
            while (_sDumpInterval > 0)
            {
              try
              {
                // An interrupt only cuts the sleep short; the loop still dumps and carries on.
                Thread.sleep(_sDumpInterval);
              }
              catch (InterruptedException interruptedException)
              {
              }

              if (mf != null)
              {
                mf.dumpStatistics();
              }
            }
          }
        };

        // Daemon, so the reporter never keeps the process alive.
        backgroundThread.setDaemon(true);
        backgroundThread.setName("MAF Monitor Thread");
        backgroundThread.start();
      }
      else
      {
        PerformanceMonitorReported.info(STATS_PREFIX + "Monitor statistics interval is not configured");
      }
    }
    catch (Throwable t)
    {
      PerformanceMonitorReported.info(STATS_PREFIX +
                                          "Monitor statistics interval could not be configured  - " +
                                          t.getLocalizedMessage());
    }
  }

  /**
   * Dumps statistics to the log (individual record per monitor). The log level
   * of the message is PerformanceMonitorReported.getLevel().
   *
   * @see Utility#PerformanceMonitorReported
   */
  public void dumpStatistics()
  {
    HOTS.checkpoint();

    // Records go out at the reporter's own level. Each monitor is included only when its own level
    // is loggable on this logger.
    Level logLevel = null;
    // A logger without a level of its own uses its parent's.
    for (Logger l = PerformanceMonitorReported; logLevel == null && l != null; l = l.getParent())
      logLevel = l.getLevel();
    for (MonitorBase m : _monitors.values())
    {
      if (PerformanceMonitorReported.isLoggable(m.getLevel()))
      {
        PerformanceMonitorReported.logp(logLevel, getClass().getName(), "dumpStatistics", STATS_PREFIX + m);
      }
    }
  }


  /**
   * Instances obtained earlier still hold their MonitorBase and keep recording into it, but it is
   * no longer dumped. The next getMonitor for that id starts fresh statistics.
   */
  public void clearMonitors(){
    _monitors.clear();
  }


  /** used to report the monitor's statistics. **/
  static private final String STATS_PREFIX = "PERFMON-JAVA STATS: ";

  public final static String PERFMON_CATEGORY_COUNT_ID = "count";

  // -- Standard IDs used for monitoring performance
  //1.
  public final static String PERFMON_CATEGORY_USER_SPACE = "UserSpace";
  //1.2.
  public final static String PERFMON_CATEGORY_BINDINGS = "Bindings";
  //1.2.X
  public final static String PERFMON_CATEGORY_BIND_PROVIDERS =
    PERFMON_CATEGORY_BINDINGS + ".Providers";
  //1.2.1
  public final static String PERFMON_CATEGORY_BIND_PROV_REFRESH =
    PERFMON_CATEGORY_BIND_PROVIDERS + ".Refresh";
  //1.2.2
  public final static String PERFMON_CATEGORY_BIND_PROV_FILTER_EVENTS =
    PERFMON_CATEGORY_BIND_PROVIDERS + ".FilterEvents";
  //1.3
  public final static String PERFMON_CATEGORY_WEB_SERVICES =  "WebServices";
  //1.4
  public final static String PERFMON_CATEGORY_NAVIGATION =  "Navigation";
  // 1.3.1
  public final static String PERFMON_CATEGORY_WS_REST =
    PERFMON_CATEGORY_WEB_SERVICES + ".REST";
  // 1.3.2
  public final static String PERFMON_CATEGORY_WS_POST =
    PERFMON_CATEGORY_WEB_SERVICES + ".Post";
  //2.
  public final static String PERFMON_CATEGORY_MODEL = "Model";
  //2.1
  public final static String PERFMON_CATEGORY_MODEL_VALUE_ACCESSORS =
    PERFMON_CATEGORY_MODEL + ".ValueAccessors";
  //2.2
  public final static String PERFMON_CATEGORY_MODEL_LOAD_BUNDLE =
    PERFMON_CATEGORY_MODEL + ".LoadBundle";
  //3.
  public final static String PERFMON_CATEGORY_SERIALIZATION =
    "Serialization";
  //3.1
  public final static String PERFMON_CATEGORY_SER_GENERIC_TYPE =
    PERFMON_CATEGORY_SERIALIZATION + ".GenericType";
  //3.2
  public final static String PERFMON_CATEGORY_SER_JSON =
    PERFMON_CATEGORY_SERIALIZATION + ".JSON";

  //4*.
  //e.g. "request ..." represent incoming requests.
  public final static String PERFMON_CATEGORY_REQUEST =  "request";

  public final static String PERFMON_CATEGORY_REQUEST_IN =
    PERFMON_CATEGORY_REQUEST + ".in";

  public final static String PERFMON_CATEGORY_REQUEST_OUT =
    PERFMON_CATEGORY_REQUEST + ".out";

  public final static String PERFMON_CATEGORY_REQUEST_INVOKE =
    PERFMON_CATEGORY_REQUEST + ".invoke";

  public final static String PERFMON_CATEGORY_REQUEST_PROCESS =
    PERFMON_CATEGORY_REQUEST + ".process";

  //5*.
  public final static String PERFMON_CATEGORY_FRAMEWORK = "framework";
  public final static String PERFMON_CATEGORY_FRAMEWORK_UPDATE_APPINFO =
    PERFMON_CATEGORY_FRAMEWORK + ".updateApplicationInfo";
  public final static String PERFMON_CATEGORY_FRAMEWORK_GET_ENV =
    PERFMON_CATEGORY_FRAMEWORK + ".getEnvironment";
  public final static String PERFMON_CATEGORY_FRAMEWORK_INIT =
    PERFMON_CATEGORY_FRAMEWORK + ".initialization";
  public final static String PERFMON_CATEGORY_FRAMEWORK_AUTH =
    PERFMON_CATEGORY_FRAMEWORK + ".authentication";



  //6*.
  public final static String PERFMON_CATEGORY_CUSTOMIZATION = "Customization";

  //7*.
  public final static String PERFMON_CATEGORY_GLOBAL_LOCK = "GlobalLock";

  public static final String MONITOR_GLOBALLOCKS_ENABLED_CVM_PROPERTY =
    "monitor.globallocks.enabled";

  /**
   * In seconds, parsed as an int and multiplied by 1000.
   */
  private static final String DEFAULT_MONITOR_REPORT_INTERVAL = "3600";
  private static final String MONITOR_REPORT_INTERVAL_PROPERTY =
    "monitor.statistic.report.interval";
  // ---------------------------------------------

  public static final String NO_DESCRIPTION_AVAILABLE = "N/A";
  public static final String DOT = ".";
  private static MonitorFactory _sInstance = null;
  private static volatile long _sDumpInterval = 0;
  private static String _sApplicationId = "application" + DOT;
  /**
   * Must match the channel names in MonitorId, so that ID prefixes and monitor ids agree.
   */
  private static final String EMBEDDED_ID = "Embedded";
  private static final String CONTAINER_ID = "Container";

  public static final String POP_VARIABLE_ID = "adf.mf.api.popVariable";
  private static final String POP_VARIABLE_DESCRIPTION= "Pop top-level variable";

  public static final String PUSH_VARIABLE_ID = "adf.mf.api.pushVariable";
  private static final String PUSH_VARIABLE_DESCRIPTION = "Create top-level variable";

  public static final String AMX_NODE_INIT_ID = "adf.mf.api.amx.AmxNode.prototype.init";
  private static final String AMX_NODE_INIT_DESCRIPTION = "Initialize AMX";

  /**
   * A concurrent map, so descriptions can be read and added from any thread after this static
   * setup.
   */
  public static final Map<String, String> MONITOR_DESCRIPTIONS = new ConcurrentHashMap<String, String>();
  static
  {
    MONITOR_DESCRIPTIONS.put(POP_VARIABLE_ID, POP_VARIABLE_DESCRIPTION);
    MONITOR_DESCRIPTIONS.put(PUSH_VARIABLE_ID, PUSH_VARIABLE_DESCRIPTION);
    MONITOR_DESCRIPTIONS.put(AMX_NODE_INIT_ID, AMX_NODE_INIT_DESCRIPTION);
  }

  private ConcurrentHashMap<MonitorId, MonitorBase> _monitors =
    new ConcurrentHashMap<MonitorId, MonitorBase>();
}
