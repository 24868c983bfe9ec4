package oracle.adfmf.framework;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import oracle.adfmf.Constants;
import oracle.adfmf.application.LifeCycleStateModel;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.message.adf.AdfMessage;
import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.util.StateModelCreationListener;
import oracle.adfmf.util.StorageLocations;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * The class manages FeatureContext objects. It provides methods to register
 * a new FeatureContext object with its unique id. The FeatureContextManager is side specific.
 * There are two implementations for different sides. The native side has only one FeatureContextManager
 * instance. 
 * <p>Public methods:
 * <pre><code>
 * + addLifecycleListener(listener:Object) : void
 * + addLifecycleListener(classname:String) : void
 * + getActiveFeatureNames() : String[]
 * + getAdfChannel() : AdfChannel
 * + getAdfControlChannel() : AdfControlChannel
 * + getApplicationInformation() : ApplicationInformation
 * + getName() : String
 * + activate() : String
 * + deactivate()
 * + init() : void
 * + isAvailable() : boolean
 * + start() : void
 * + registerFeatureContext(channelId:int) : void
 * + removeLifecycleListener(classname:String) : void
 * + resetFeatureContext(fc:FeatureContext) : void
 * + setApplicationInformation(ainfo:ApplicationInformation) : void
 * + stop() : void
 * </code></pre>
 * @see oracle.adfmf.framework.FeatureContext
 */
public abstract class FeatureContextManager
  implements FeatureContextAccessor, StateModelCreationListener {
  
  protected FeatureContextManager() {
  }
  
  /**
   * Pre-registers one context per name, using the array position as the channel id. For example,
   * {"_Control_Channel_", "f1"} gives channel 0 and channel 1. A null or empty array registers
   * nothing.
   */
  protected FeatureContextManager(final String[] responseFeatureNames) {
    if (responseFeatureNames == null ||
        responseFeatureNames.length == 0) {
      if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
        Trace.log(Utility.FrameworkLogger, 
                  Level.FINE, 
                  FeatureContextManager.class, 
                  "FeatureContextManager", // NOI18N
                  "No feature name was passed in. No Feature Context is created."); // NOI18N
      }
    } else {
      String controlChannel = "_Control_Channel_"; // NOI18N
      // The control channel is expected at position 0, compared ignoring case. Any other first
      // name only logs a warning; construction still goes ahead.
      if (!responseFeatureNames[0].equalsIgnoreCase(controlChannel) &&
          Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
        Trace.logWarning(Utility.FrameworkLogger, 
                         FeatureContextManager.class, 
                         "constructor", // NOI18N
                         "oracle.adfmf.resource.SharedInfoBundle", // NOI18N
                         "ADF-MF-40003", // NOI18N
                         new Object[] { controlChannel });
      }

      if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
        Trace.log(Utility.FrameworkLogger, 
                  Level.FINE, 
                  getClass(), 
                  "FeatureContextManager", 
                  "Creating the application common class loader (if needed)"); // NOI18N
      }

      int n = responseFeatureNames.length;
      for (int i = 0; i < n; i++) {
        String name = responseFeatureNames[i];
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
          Trace.log(Utility.FrameworkLogger, 
                    Level.FINE, 
                    getClass(), 
                    "FeatureContextManager", 
                    "FCM initialize - pre-register the feature {0} : {1}", 
                    new Object[] { i, name });
        }
        // The name serves as both feature id and feature name. A name already in the map keeps its
        // existing context.
        getOrCreateFeatureContext(i, name, name);
      }
    }
  }

  /**
   * An empty argument falls back to the storage location's logging file. A file that exists on
   * disk is preferred over a resource with the same path. Returns null when no path is available.
   */
  private static InputStream getLoggingInputStreamRaw(String loggingPropertiesFile) throws IOException {
    if (Utility.isEmpty(loggingPropertiesFile)) {
      StorageLocations sl = Utility.getStorageLocations();
      loggingPropertiesFile = (sl == null) ? null : sl.getLoggingPropertiesFileLocation();
    }
    if (Utility.isNotEmpty(loggingPropertiesFile)) {
      File f = new File(loggingPropertiesFile);
      if (f.exists()) {
        return new FileInputStream(f);
      }
      return Utility.getResourceAsStream(loggingPropertiesFile);
    }
    return null;
  }
  
  /**
   * Prepends default levels to the configured properties. Properties keep the last value for a
   * key, so any ".level" or traffic level in the file overrides these defaults. Returns null when
   * there is no source. The source and reader are always closed here; the caller must close the
   * returned stream.
   */
  private static InputStream getLoggingInputStream(String loggingPropertiesFile) throws IOException {
    InputStream ins = null;
    InputStream loggingIns = null;
    Reader r = null;
    
    try {
      if ((loggingIns = getLoggingInputStreamRaw(loggingPropertiesFile)) != null) {
        StringBuilder sb = 
          new StringBuilder(".level=SEVERE\ninternal.oracle.adfmf.traffic.level=OFF\n");
        char[] buf = new char[1024];
      
        if ((r = new InputStreamReader(loggingIns, "UTF-8")) != null) {
          int len;
        
          // read returns -1 at end of stream, which ends the loop.
          while ((len = r.read(buf)) > 0) {
            sb.append(buf,0,len);
          }
          ins = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
        } 
      }
    } finally {
      Utility.closeSilently(loggingIns);
      Utility.closeSilently(r);
    }
    return ins;
  }
  
  public static synchronized void reloadLoggerConfig() {
    reloadLoggerConfig(null);
  }
  
  /**
   * Nothing is reloaded once FrameworkLogger is already the "oracle.adfmf.framework" logger. Any
   * Throwable while reading the configuration is swallowed, and the logger fields are left as they
   * were.
   */
  public static synchronized void reloadLoggerConfig(String loggingPropertiesFile) {
    if (Utility.FrameworkLogger != null && 
        Utility.FrameworkLogger.getName().equals("oracle.adfmf.framework")) {
      return;
    }
    InputStream ins = null;
    boolean configLoaded = false;
    
    try {
      if ((ins = getLoggingInputStream(loggingPropertiesFile)) != null) {
        LogManager.getLogManager().readConfiguration(ins);
        configLoaded = true;
      }
    } catch (Throwable e) {
      // ignore
      return;
    } finally {
      Utility.closeSilently(ins);
      // Loggers are re-fetched only after readConfiguration succeeded, so that the references
      // follow the new configuration.
      if (configLoaded) {
        boolean isRunningOnContainerSide = Utility.isRunningOnContainerSide();

        try {
          int n = Utility.WellKnownLogger.length;
        
          for (int i = 0; i < n; i++) {
            // On the container side the analytics logger is not reloaded here.
            if (!isRunningOnContainerSide || 
                !Utility.WellKnownLoggerName[i].equals("oracle.maf.api.analytics")) {
              // The array is refreshed in place by name. Entries skipped on the container side
              // keep their previous logger.
              Utility.WellKnownLogger[i] = 
                Logger.getLogger(Utility.WellKnownLoggerName[i]);
            }
          }
        } catch (Throwable e) {
          // Ignore
        }
        // Runs even if the loop above threw partway. Entries fetched before the failure are still
        // published.
        updateWellKnownLoggers();        
      }
    }
  }
  
  /**
   * Updates well known loggers
   * Should be called after reloadLoggerConfig
   */
  public static synchronized void updateWellKnownLoggers() {
    // The fields map to fixed array positions 0 to 7. WellKnownLogger must hold at least eight
    // entries in exactly this order.
    Utility.FrameworkLogger = 
        Utility.WellKnownLogger[0];
      Utility.ApplicationLogger = 
        Utility.WellKnownLogger[1];
      Utility.TrafficLogger = 
        Utility.WellKnownLogger[2];
      Utility.AMXLogger = 
        Utility.WellKnownLogger[3];
      Utility.PerformanceMonitorCaptured = 
        Utility.WellKnownLogger[4];
      Utility.PerformanceMonitorReported = 
        Utility.WellKnownLogger[5];
      Utility.PerformanceMonitorObservationsReported = 
        Utility.WellKnownLogger[6];
      Utility.AnalyticsLogger = 
        Utility.WellKnownLogger[7];
  }
  
  
  public void addLifecycleListener(final String classname) {
    appStateModel.registerListener(classname);
  }
  
  public void addLifecycleListener(final Object listener) {
    appStateModel.registerListener(listener);
  }
  
  /**
   * Returns a list of names which have a <code>FeatureContext</code>. 
   * @return A list of names which have a <code>FeatureContext</code>
   */
  public String[] getActiveFeatureNames() {
    // Built from applicationInformation rather than from the registered contexts, and includes
    // unavailable features. Returns an empty array until application information is set.
    List<String> featureNames = new ArrayList<String>();
    if (applicationInformation != null) {
      List<? extends FeatureInformation> featureInfos =
        applicationInformation.getFeatures();
      for (FeatureInformation fi : featureInfos) {
        featureNames.add(fi.getName());
      }
    }
    return featureNames.toArray(new String[featureNames.size()]);
  }
    
  @Override
  public AdfChannel getAdfChannel() {
    // Requires a context registered under "_Control_Channel_". Without one, fc is null and this
    // call throws NullPointerException.
    FeatureContext fc = 
      getFeatureContext("_Control_Channel_"); // NOI18N
    return fc.getAdfChannel();    
  }
  
  public AdfControlChannel getAdfControlChannel() {
    return channel;
  }
  
  /**
   * 
   * Returns the ApplicationInformation instance. This instance is side-specific and it contains
   * general information of the application such as a list of features and resource descriptors.
   * 
   * @see oracle.adfmf.framework.FeatureInformation
   * 
   * @return The ApplicationInformation instance
   */
  public ApplicationInformation getApplicationInformation() {
    return applicationInformation;
  }
  
  public AdfChannel getBackChannel() {
    // Same precondition as getAdfChannel, but for "_EMBEDDED_TO_NATIVE_FEATURE_".
    FeatureContext fc = 
      getFeatureContext("_EMBEDDED_TO_NATIVE_FEATURE_"); // NOI18N
    return fc.getAdfChannel();
  }
  
  public FeatureContext getFeatureContext(String id) {
    FeatureContext result = null;
    
    // A null id is not looked up, because ConcurrentHashMap rejects null keys; the result is null.
    if (id != null) {
      result = _featureContexts.get(id);
    }    
    if (result == null && Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
      Trace.log(Utility.FrameworkLogger, Level.FINEST, getClass(), 
                "getFeatureContext", "oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40055", new Object[]{id});
    }
    return result;
  }
  
  /**
   * Returns the name of the framework feature context manager. The current 
   * implementation always returns the control channel name.
   * @return Returns the name of the framework feature context manager.
   */
  @Override
  public String getName() {
    return "_Control_Channel_"; // NOI18N
  }
  
  public String activate() {
    appStateModel.transition(2); // active state
        
    // Returns whichever feature id is current, after the transition.
    return getCurrentFeatureContextId();
  }
  
  public String deactivate () {
    // The id is captured before the transition so the caller gets the feature that was
    // deactivated.
    String fid = getCurrentFeatureContextId();

    FeatureContext fc = getFeatureContext(getCurrentFeatureContextId());
    if (fc != null) {
      fc.deactivate();
    }
    
    appStateModel.transition(3); // inactive state
    
    return fid;
  }
  
  /**
   * Only startup framework features that already have a context are initialized. Contexts that are
   * already initialized are skipped, so repeated calls do not re-initialize them.
   */
  public void init() {
    for (String fn : Constants.STANDARD_STARTUP_FRAMEWORK_FEATURES) {
      FeatureContext fc = _featureContexts.get(fn);
      if (fc != null && !fc.isInitialized()) { 
        fc.initialize();
      }
    }
    appStateModel.transition(0); // initialized state
  }
  
  @Override
  public boolean isAvailable() {
    return getFeatureContext("_Control_Channel_").isAvailable(); // NOI18N
  }
  
  /**
   * Moves the lifecycle model only; contexts are not touched here.
   */
  public void start() {
    appStateModel.transition(1); // started state
  }
  
  /**
   * Outcome is only logged. A channel id unknown to this side logs ADF-MF-40025 and registers
   * nothing.
   */
  public void registerFeatureContext(int channelId) {
    if (getOrCreateFeatureContext(channelId) != null) {
      if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
        Trace.log(Utility.FrameworkLogger, 
                  Level.FINE, 
                  getClass(), 
                  "registerFeatureContext", 
                  "oracle.adfmf.resource.SharedInfoBundle", 
                  "ADF-MF-40024", 
                  new Object[] { channelId });
      }
    } else {
      if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
        Trace.log(Utility.FrameworkLogger, 
                  Level.FINE, 
                  getClass(), 
                  "registerFeatureContext", 
                  "oracle.adfmf.resource.SharedInfoBundle", 
                  "ADF-MF-40025", 
                  new Object[] { channelId });
      }
    }
  }
  
  /**
   * Returns or creates a <code>FeatureContext</code> instance for this feature.
   * @param fi FeatureInformation of the target <code>FeatureContext</code> object
   * @return <code>FeatureContext</code>. May return null.
   */
  protected FeatureContext getOrCreateFeatureContext(FeatureInformation fi) {
    // Looks up by id first. When missing, the context is created with fi.getIndex() as its channel
    // id.
    FeatureContext fc = getFeatureContext(fi.getId());
    
    if (fc == null) {
      fc = getOrCreateFeatureContext(fi.getIndex(), fi.getId(), fi.getName());
    }
    return fc;
  }
  
  /**
   * Returns or creates a <code>FeatureContext</code> instance for this channelId. The feature is looked up
   * by its index in the ApplicationInformation instance of this side.
   * @param channelId channel id of the feature
   * @return <code>FeatureContext</code> object associated with channelId. May return null.
   * @see oracle.adfmf.framework.FeatureInformation
   */
  protected synchronized FeatureContext getOrCreateFeatureContext(int channelId) {
    // Returns null for a channel id unknown to this side. A newly created context without a
    // channel raises AdfException. An existing context is returned without that check.
    String fid = getFeatureId(channelId);
    String fname = getFeatureName(channelId);
    
    if (fid == null) {
      if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
        String side = (Utility.getChannelSide() == 0) ? "Embedded" : "Container"; // NOI18N
        Trace.logInfo(Utility.FrameworkLogger, 
                      FeatureContextManager.class, 
                      "getOrCreateFeatureContext", // NOI18N
                      "oracle.adfmf.resource.SharedInfoBundle", // NOI18N
                      "ADF-MF-40026", // NOI18N
                      new Object[] { side, channelId });
      }
      return null;
    }
    
    FeatureContext fc = getFeatureContext(fid);
    
    if (fc == null) {
      fc = getOrCreateFeatureContext(channelId, fid, fname);
      if (fc == null || fc.getAdfChannel() == null) {
        throw new AdfException(new IllegalStateException("channel"));
      }
    } else if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
      String side = (Utility.getChannelSide() == 0) ? "Embedded" : "Container"; // NOI18N
      Trace.log(Utility.FrameworkLogger, 
                Level.FINE, 
                getClass(), 
                "createFeatureContext", 
                "oracle.adfmf.resource.SharedInfoBundle", 
                "ADF-MF-40027", 
                new Object[] { side, channelId });
    }
    
    return fc;
  }
  
  public void removeLifecycleListener(final String classname) {
    appStateModel.unregisterListener(classname);
  }
  
  public void resetFeatureContext(FeatureContext fc) {
    // The index is read before deletion so the replacement context is created on the same channel.
    int channelId = fc.getIndex();
            
    deleteFeatureContext(fc); // release is called within
    // Creates a new context object under the same id; fc is no longer in the map.
    getOrCreateFeatureContext(channelId); // recreate the context for the same channel
    fc.release();
  }
  
  public void stop() {
    // Lifecycle transitions run before any context is released.
    appStateModel.transition(4); // uninitialized state
    appStateModel.transition(5); // stopped state
    // Values of a ConcurrentHashMap iterate without ConcurrentModificationException. Framework
    // features, unavailable contexts and uninitialized contexts are kept.
    for (FeatureContext fc : _featureContexts.values()) {
      try {
        if (fc != null && fc.isAvailable() && fc.isInitialized() && 
            !(fc.isFrameworkFeature())) {
          if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
            Trace.logInfo(Utility.FrameworkLogger, 
                          FeatureContextManager.class, 
                          "stop", 
                          "oracle.adfmf.resource.SharedInfoBundle", 
                          "ADF-MF-40032", 
                          new Object[] { fc.getId() });
          }
          // A Throwable from one context is swallowed so the remaining contexts are still
          // released.
          fc.release();
        }
      } catch (final Throwable t) {
        // protected against a misbehaved feature context
      }
    }
  }
      
  public boolean setApplicationInformation(ApplicationInformation ainfo) {
    return setApplicationInformation(ainfo, false);
  }
  
  /**
   * 
   * Sets ApplicationInformation
   * 
   * @see oracle.adfmf.framework.FeatureInformation
   * 
   * @param ainfo null is not accepted
   * @return true when the application had to be switched to the default feature (never here)
   */
  public boolean setApplicationInformation(ApplicationInformation ainfo, boolean clearCache) {
    // ainfo must not be null; it is dereferenced just below. A null feature list raises
    // IllegalStateException before any state changes.
    List features = (ainfo != null) ? ainfo.getFeatures() : null;
    Monitor m = null;
    FeatureContext fc = null; 
    String dfid = 
      Utility.isEmpty(ainfo.getDefaultFeature()) ? 
      "" : ainfo.getDefaultFeature(); // NOI18N

    String pdfid = null; // default feature, or else the first available feature
      
    if (Utility.PerformanceMonitorCaptured.isLoggable(Level.FINER)) {
      m = MonitorFactory.getInstance().getMonitor("Set application information", // NOI18N
                                                  Level.FINER, 
                                                  "FeatureContextManager.setApplicationInformation"); // NOI18N
      m.addObservation(1.0);
    }
    
    if (features == null) {
      throw new IllegalStateException("features"); // NOI18N
    }
                
    // Assigned before the loop, so channel-id lookups during context creation already use the new
    // features.
    applicationInformation = ainfo;            
            
    for (Iterator it = features.iterator(); it.hasNext();) {
      FeatureInformation fi = (FeatureInformation)it.next();
      // Framework features are always marked available.
      boolean avail = fi.isAvailable() || fi.isFrameworkFeature();
      
      if ((fc = getOrCreateFeatureContext(fi)) != null) {
        if (fc.isFrameworkFeature()) {
          fc.getAdfChannel(); // must create the communication channel at this point if not already created.
        }
        
        fc.addLifecycleListener(fi.getListenerClass());
        fc.setAvailable(avail);
        
        // Default selection is limited to available, non-framework, non-login features. The
        // configured default wins when it is among them; otherwise the first such feature is used.
        // For example, features A (unavailable), B and C with default "C" give C; with default "Z"
        // they give B. If none qualify, the result is null.
        if (fi.isAvailable() && 
            !fi.isFrameworkFeature() &&
            !Utility.isLoginFeature(fi)) {
          if (dfid.compareTo(fi.getId()) == 0) {
            pdfid = fi.getId();
          } else if (pdfid == null) {
            pdfid = fi.getId();
          }
        }
      }
    }
    defaultFeatureContextId = pdfid;
    validateDefaultFeatureContextId(defaultFeatureContextId);
    return false;
  }
  
  // ------------------------------------------------------------------------
  //
  // - Protected methods
  //

  protected void validateDefaultFeatureContextId(String defaultFeatureContextId) {
    // intentional no-op
  }
    
  protected abstract FeatureContext createFeatureContext(FeatureContextManager fcm,
                                                         int channelId, 
                                                         String featureId, 
                                                         String featureName);
  
  protected void deleteFeatureContext(FeatureContext fc) {
    // Removed from the map before release, so a later lookup by this id creates a new context.
    String id = fc.getId();
    
    _featureContexts.remove(id);
    fc.release();
  }
  
  /**
   * Returns the id of the feature which is associated with the channel index. 
   * @param index channel index of the feature
   * @return feature id, or null if there is none
   */
  protected String getFeatureId(int index) {
    // After application information is set, the channel index is matched against
    // FeatureInformation.getIndex(), not list position. Before that, index i maps to
    // STANDARD_STARTUP_FRAMEWORK_FEATURES[i], and indexes out of range give null.
    if (applicationInformation != null) {
      FeatureInformation fi = _getFeatureInformation(applicationInformation, index);
      if (fi != null) {
        return fi.getId();        
      }
    } else {
      // channel id - feature id equivalence for startup framework features 
      String[] ids = Constants.STANDARD_STARTUP_FRAMEWORK_FEATURES;
      if (index > -1 && index < ids.length) {
        return ids[index];
      }
    }
    return null;
  }
  
  /**
   * Returns the name of the feature which is associated with the channel index. 
   * @param index channel index of the feature
   * @return feature name, or null if there is none
   */
  protected String getFeatureName(int index) {
    // Uses the same index rules as getFeatureId.
    if (applicationInformation != null) {
      FeatureInformation fi = _getFeatureInformation(applicationInformation, index);
      if (fi != null) {
        return fi.getName();
      }
    } else {
      // channel id - feature id equivalence for startup framework features 
      String[] names = Constants.STANDARD_STARTUP_FRAMEWORK_FEATURES;
      if (index > -1 && index < names.length) {
        return names[index];
      }
    }
    return null;
  }
  
  protected Map<String, FeatureContext> getFeatures() {
    // Returns the live map itself. Changes by callers alter the registered contexts.
    return _featureContexts;
  }
  
  /**
   * Set the current or active feature id. This is the currently-running feature.  The value is set on side-specific and 
   * thread-specific basis. This method should be called on the side-method basis.
   * <p>
   * For the EmbeddedFeatureContextManager, it switches to the new feature id.
   * For the NativeFeatureContextManager, it sets the embedded design time feature id.
   * @param id new active feature id
   */
  public void setCurrentFeatureContextId(String id) {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
      Trace.log(Utility.FrameworkLogger, 
                Level.FINE, 
                FeatureContextManager.class, 
                "setCurrentFeatureContextId", 
                "Setting current featureContextId to: " + id);
    }
    // No check is made that a context exists for this id.
    currentFeatureContextId = id;
  }
  
  /**
   * Returns the current active feature id. The value is side-specific and thread-specific. This method should be called
   * on the side-method basis.
   * <p>
   * For the EmbeddedFeatureContextManager, it returns the current running feature id.
   * For the NativeFeatureContextManager, it returns the design time feature id.
   * @return the current active feature id
   */
  public String getCurrentFeatureContextId() {
    return currentFeatureContextId;
  }
  
  public String getDefaultFeatureContextId() {
    return defaultFeatureContextId;
  }
  
  // ------------------------------------------------------------------------
  //
  // - Private methods
  //
  
  private FeatureContext getOrCreateFeatureContext(int channelId, 
                                                   String fid, 
                                                   String fname) {
    // Created through FeatureContextFactory. The new context replaces nothing, because the lookup
    // above just missed.
    FeatureContext fc = getFeatureContext(fid);
    
    if (fc == null) {
      fc = FeatureContextFactory.createFeatureContext(this, channelId, 
                                                      fid, fname);
      _featureContexts.put(fid, fc);
      if (fc.isFrameworkFeature()) {
        // Framework feature channels are created eagerly, at registration time.
        fc.getAdfChannel(); // must create the communication channel at this point if not already created.
      }
      if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
        String side = (Utility.getChannelSide() == 0) ? "Embedded" : "Container"; // NOI18N
        Trace.logInfo(Utility.FrameworkLogger, 
                      FeatureContextManager.class, 
                      "getOrCreateFeatureContext", // NOI18N
                      "oracle.adfmf.resource.SharedInfoBundle", // NOI18N
                      "ADF-MF-40028", // NOI18N
                      new Object[] { side, fid });
      }
    } 
    return fc;
  }
  
  public String getCurrentState() {
    return appStateModel.getCurrentState();
  }
  
    
  public void transitionLifeCycleState(int toState, String[] params, boolean updateState) {
    if (appStateModel != null) {
      appStateModel.transition(toState, params, updateState);
    } 
  }
  
  
  // Passes the message on to the feature context message handler
  public void processMessage(AdfMessage msg) {
    _messageHandler.processMessage(msg);
  }
  
  // ------------------------------------------------------------------------
  //
  // - Private methods
  //
  
  private static FeatureInformation _getFeatureInformation(ApplicationInformation ai,
                                                          int index) {
    // Linear scan in list order; the first feature with a matching index wins. A negative index
    // always gives null.
    List<FeatureInformation> features = ai.getFeatures();
    if (index > -1) {
      for (Iterator<FeatureInformation> it = features.iterator(); it.hasNext();) {
        FeatureInformation fi = it.next();
        if (fi.getIndex() == index) {
          return fi;
        }
      }
    }
    return null;
  }
    
  // ------------------------------------------------------------------------
  //
  // - Private variables
  //
    
  // <code>FeatureContext</code> objects by feature id
  private Map<String, FeatureContext> _featureContexts = new ConcurrentHashMap<String, FeatureContext>();
  
  protected AdfControlChannel channel = null;
    
  protected ApplicationInformation applicationInformation = null;
    
  // NOTE - this can switch between different features and/or else a feature at design time
  // and a feature at RunTime.  It is a flavor of "last known feature id".  Whomever
  // calls it, should be sure that this is what it wants to get.
  protected String currentFeatureContextId = null;
  
  protected String defaultFeatureContextId = null;
  
  /**
   * Construction time of this manager in epoch milliseconds.
   */
  protected long created = System.currentTimeMillis();
    
  // Lifecycle state model of the application; transitionLifeCycleState allows it to be null.
  protected LifeCycleStateModel appStateModel = new LifeCycleStateModel(this);
  
  private final FeatureContextMessageHandler _messageHandler = new FeatureContextMessageHandler(this);
  
  /**
   * Class names are loaded reflectively by FeatureContextManagerFactory. Each class must declare a
   * constructor taking String[].
   */
  static final String EMBEDDED_FCM_TYPE = 
    "oracle.adfmf.framework.EmbeddedFeatureContextManager";
  static final String NATIVE_FCM_TYPE = 
    "oracle.adfmf.framework.NativeFeatureContextManager";
}
