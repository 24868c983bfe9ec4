/*
 * Static entry points that the native container calls into the embedded Java runtime, each turning
 * one container event into framework calls. Lifecycle and memory requests reach the feature
 * context manager. Screen and network data are written into the deviceScope EL values and raised
 * as property change events, and sliding features are initialized, activated or deactivated in
 * place. Login, permission, background-task and shortcut callbacks are handed to thread pools.
 * Pending callbacks are looked up by identifier in static maps on EmbeddedToNativeRequest and
 * removed under that map's lock, so each registration is answered once. For the "active" state,
 * switchApplicationState pushes the environment before it activates the application.
 */
package oracle.adfmf.request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;

import oracle.adf.model.datacontrols.device.DeviceManager;
import oracle.adf.model.datacontrols.device.DeviceManagerFactory;
import oracle.adf.model.datacontrols.device.PreferenceScope;
import oracle.adf.model.datacontrols.device.RuntimeDeviceManager;
import oracle.adfmf.container.environment.Environment;
import oracle.adfmf.container.environment.Hardware;
import oracle.adfmf.container.environment.Screen;
import oracle.adfmf.container.environment.User;
import oracle.adfmf.framework.DeviceProperties;
import oracle.adfmf.framework.EMMAppConfigScope;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.FeatureContextManager;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.MafExecutorService;
import oracle.adfmf.framework.contract.adf.application.DisableBackgroundFlush;
import oracle.adfmf.framework.event.EventSource;
import oracle.adfmf.framework.event.EventSourceFactory;
import oracle.adfmf.framework.event.localnotification.NativeLocalNotificationEventInterceptor;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.util.FeatureRunnable;
import oracle.adfmf.util.ThreadUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.authentication.AuthenticationPlatform;
import oracle.maf.api.platform.android.PermissionGroup;
import oracle.maf.api.platform.android.Permissions;
import oracle.maf.api.platform.android.PermissionsCallback;
import oracle.maf.api.platform.ios.ApplicationShortcutItem;
import oracle.maf.api.platform.ios.SiriIntegration;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;
import oracle.maf.impl.authentication.idm.IdmConnection;

/**
 * NativeToEmbeddedRequestHandler handles requests coming from the native container.
 */
public class NativeToEmbeddedRequestHandler {
  /**
   * Inform the embedded that the application needs to decrease its memory footprint.
   * @param breadCrumbs The feature ids reported by the container (duplicates are ignored).
   * @return The fids of the features that were released.
   */
  public static String[] lowMemoryWarning(String[] breadCrumbs) {
      // The manager is fetched up front but used only by the release loop below.
      FeatureContextManager fcm = FeatureContextManagerFactory.getInstance();

    List<String> oldFeatures = new ArrayList<>();

    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
        Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "lowMemoryWarning", "Inform the embedded that the application needs to decrease its memory footprint.");
    }

    //Populate the list of features from native-land, without duplicates
    for (String crumb : breadCrumbs) {
      // Dedup keeps each fid's first position, and that order matters because the drop loop
      // removes from the front. For example, crumbs [a, b, a, c] become [a, b, c]; 3 > 2 gives
      // drop = 1, so a is dropped and b and c are released.
      if (!oldFeatures.contains(crumb)) {
        oldFeatures.add(crumb);
      }
    }

    // The first half is dropped (one entry when there are at most two). With 5 distinct fids, 2
    // are dropped and 3 released; with 10, 5 and 5. With a single fid, that fid is dropped and
    // nothing is released. The isEmpty check keeps an empty list from reaching remove(0).
    final int drop = oldFeatures.size() > 2 ? oldFeatures.size() / 2 : 1;
    for (int i = 0; i < drop && !oldFeatures.isEmpty(); i++) {
      //Drop the first entries; the remaining ones are released and returned to the container
      oldFeatures.remove(0);
    }

    //Free the memory from each remaining feature
    for (String fid : oldFeatures) {
      // A fid with no feature context is skipped here but still appears in the returned array,
      // because the list is not filtered.
      FeatureContext fc = fcm.getFeatureContext(fid);
      if (fc != null)
        fc.release();
    }
    
    System.gc();      
    // The returned array holds exactly the entries left after the drop, in crumb order.
    return oldFeatures.toArray(new String[oldFeatures.size()]);
  }

  /**
   * Applies a lifecycle change from the container: "active", "deactive" or "stop". For "active"
   * with a non-null env, preferences, the environment and the deviceScope screen and network
   * values are pushed first, so the activate() further down already sees them. For any other
   * state, env is ignored.
   */
  @DisableBackgroundFlush
  public static void switchApplicationState(final String state, final Environment env) {
    EmbeddedFeatureContextManager fcm = (EmbeddedFeatureContextManager) FeatureContextManagerFactory.getInstance();

    // fid is only assigned on the "active" branch, from the value activate() returns.
    String fid = null;
    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
      Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "switchApplicationState", "switching application state to " + state + "with env " + (env != null ? env.toString() : "<null>"));
    }

    // equals() is used here, so a null state simply skips this block. The compareTo chain below is
    // what requires a non-null state.
    if (env != null && "active".equals(state)) {
        PreferenceScope ps = PreferenceScope.getInstance();
        // Preferences are synchronized before setEnvironment, so the stored environment and the
        // preference scope agree once activation runs.
        ps.synchronizePreferencesMap(env.getPreferences());
	    //Handling the environment information
	    fcm.setEnvironment(env);

      // These EL paths also serve as event property names; the screen sizes add suffixes such as
      // ".width".
      final String ds = "deviceScope.hardware.screen";  
      final String dns = "deviceScope.hardware.networkStatus";
      // The deviceScope bean is used as the source of every application property change event
      // raised below.
      final DeviceProperties dps = (DeviceProperties) AdfmfJavaUtilities.getELValue("#{deviceScope}");
      
      DeviceManager dm = DeviceManagerFactory.getDeviceManager();
      RuntimeDeviceManager rdm = null;
      
      // rdm stays null when the device manager is some other type; then only the application-level
      // events are raised and the direct propertyChange calls are skipped.
      if (dm instanceof RuntimeDeviceManager){
        rdm = (RuntimeDeviceManager) dm;
      }

      final Hardware hardware = env.getHardware();
      if (hardware != null) {
        final Screen screen = hardware.getScreen();
        if (screen != null) {
          // Unlike updateEnvironment, this path does not compare against the previous screen. The
          // EL value is overwritten and every event carries null as its old value.
          AdfmfJavaUtilities.setELValue("#{" + ds + "}", screen);
          fcm.addApplicationPropertyChangeEvent(new PropertyChangeEvent(dps, ds, null, screen));
          
          // Each size is boxed once and reused for both the deviceScope event and the device
          // manager event.
          Integer newWidth = new Integer(screen.getWidth());
          Integer newHeight = new Integer(screen.getHeight());
          Integer newAvailableWidth = new Integer(screen.getAvailableWidth());
          Integer newAvailableHeight = new Integer(screen.getAvailableHeight());
          
          fcm.addApplicationPropertyChangeEvent(new PropertyChangeEvent(dps, ds + ".width", null, newWidth));
          fcm.addApplicationPropertyChangeEvent(new PropertyChangeEvent(dps, ds + ".height", null, newHeight));
          fcm.addApplicationPropertyChangeEvent(new PropertyChangeEvent(dps, ds + ".availableWidth", null, newAvailableWidth));
          fcm.addApplicationPropertyChangeEvent(new PropertyChangeEvent(dps, ds + ".availableHeight", null, newAvailableHeight));
          
          if (rdm != null){
            // The device manager events use bare property names ("width") rather than the
            // deviceScope path.
            rdm.propertyChange(new PropertyChangeEvent(dm, "width", null, newWidth));
            rdm.propertyChange(new PropertyChangeEvent(dm, "height", null, newHeight));
            rdm.propertyChange(new PropertyChangeEvent(dm, "availableWidth", null, newAvailableWidth));
            rdm.propertyChange(new PropertyChangeEvent(dm, "availableHeight", null, newAvailableHeight));
            
          }
        }
        
        // Network status is handled whether or not the screen was present; only the hardware
        // object must be non-null.
        String networkStatus = hardware.getNetworkStatus();
        if(networkStatus != null) {
          AdfmfJavaUtilities.setELValue("#{" + dns + "}", networkStatus);
          PropertyChangeEvent pce = new PropertyChangeEvent(dps, dns, null, networkStatus);
          fcm.addApplicationPropertyChangeEvent(pce);
        }
        
      }

    }

    // String.compareTo throws NullPointerException on a null argument, so state must be non-null
    // here. Any other unmatched string falls to the warning branch.
    if ("active".compareTo(state) == 0) {
      //Activating application
      fid = fcm.activate();
      // The fid from activate() is mapped through getFidFromContentFid. A null or empty result
      // means no navigation is requested.
      fid = AuthenticationPlatformUtility.getFidFromContentFid(fid);
      if(Utility.isNotEmpty(fid)){
        // Navigation runs on an executor, so this returns before the feature is shown.
        requestGotoFeature(fid);
      }
    }
    else if ("deactive".compareTo(state) == 0) {
      //Deactivating application
      fcm.deactivate();
    }
    else if ("stop".compareTo(state) == 0) {
      fcm.stop();
    }
    else {
      // An unknown state does not throw. The exception is built only so the warning log carries
      // the bad value and a stack trace.
      IllegalStateException ise = new IllegalStateException("state=" + state);
      if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
        Trace.logWarning(Utility.FrameworkLogger, NativeToEmbeddedRequestHandler.class, "switchApplicationState", ise);
      }
    }
  }

  /**
   *  Uses a thread executor to goto the feature.
   *
   *  @param fid
   */
  public static void requestGotoFeature(final String fid) {
    // Goto feature on a separate thread
    ThreadUtil.getInstance().getSingleThreadExecutor("gotoAndResetFeatureThread").execute(new Runnable() {
      // Both requestGotoFeature and requestResetFeature ask ThreadUtil for the executor named
      // gotoAndResetFeatureThread. The caller returns as soon as the task is queued.
      public void run() {
        AdfmfContainerUtilities.gotoFeature(fid);
      }
    });
  } 
  
  
  /**
   *  Uses a thread executor to reset the feature.
   *
   *  @param fid
   *  @param gotoTheFeature
   */
  public static void requestResetFeature(final String fid, final boolean gotoTheFeature) {
    // Reset feature on a separate thread
    ThreadUtil.getInstance().getSingleThreadExecutor("gotoAndResetFeatureThread").execute(new Runnable() {
      // gotoTheFeature is passed through unchanged, so the reset call decides whether to navigate
      // afterwards.
      public void run() {
        AdfmfContainerUtilities.resetFeature(fid, gotoTheFeature);
      }
    });
  } 
  

  /**
   * Shows a sliding feature.
   * @param fid
   * @return 1 if the feature is activated, 2 if activation waits for authentication,
   *         0 if the feature is not available
   */
  public static int showSlidingFeature(String fid) {
    // Authentication is read before any initialization work and alone decides between return
    // values 1 and 2.
    boolean authenticated = AuthenticationPlatformUtility.isFeatureAuthenticated(fid);

    EmbeddedFeatureContextManager efcm = (EmbeddedFeatureContextManager) FeatureContextManagerFactory.getInstance();
    
    Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "showSlidingFeature", "Container is asking to show feature" + fid + ".");
    
    // The cast assumes the manager hands back an EmbeddedFeatureContext; any other context type
    // would throw ClassCastException.
    EmbeddedFeatureContext dfc = (EmbeddedFeatureContext) efcm.getFeatureContext(fid);
    
    // A missing or unavailable feature returns 0 after a warning, with no initialization
    // attempted.
    if (dfc != null && dfc.isAvailable()) {
      if (!dfc.isInitialized()) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
          Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "showSlidingFeature", "Feature " + dfc.getId() + " is now being initialized.");
        }
        // If initialization leaves the feature uninitialized, the block below is skipped. The
        // method still returns 1 or 2 based only on the authentication flag.
        dfc.initialize();
      }
      
      // Set the active feature only if the feature was successfully initialized
      if (dfc.isInitialized()) {
        // Before activation, the feature is barred from becoming the manager's current feature and
        // told it is being pre-activated. This order keeps a sliding feature from replacing the
        // main one.
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
          Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "showSlidingFeature", "Performing the login challenge for feature " + dfc.getId());
        }
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
          Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "showSlidingFeature", "Feature " + dfc.getId() + " authentication passed.");
          Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "showSlidingFeature", "Feature " + dfc.getId() + " is now being shown.");
        }

        //Ensure that the feature doesn't become the active feature in FeatureContextManager
        dfc.setCanBecomeCurrent(false);
        
        //Inform the feature that it is being instantiated, but not activated yet
        dfc.preActivateFeature();

        // Activate only after the feature checks are finished
        if(authenticated){
          // An unauthenticated feature stays pre-activated but inactive, and the container
          // receives 2.
          dfc.activate();
        }
      }

      if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
        Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "showSlidingFeature", "Feature " + dfc.getId() + " is now being returned.");
      }
 
      // For example, an available, initialized and authenticated feature yields 1; the same
      // feature without authentication yields 2.
      return authenticated?1:2;
    }
    else {
      if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
        Trace.logWarning(Utility.FrameworkLogger, NativeToEmbeddedRequestHandler.class, "showSlidingFeature", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40150", new Object[] {fid});
        }
      return 0;
    }
  }

  /**
   * Deactivates the feature indicated by fid and returns the fid of the hidden feature. If the feature does not exist, null is returned.
   * @param fid feature ID
   * @return the fid, or null if no such feature exists
   */
  public static String hideSlidingFeature(String fid) {
    // Reverses showSlidingFeature: it deactivates an initialized feature and lets it become
    // current again.
    FeatureContextManager fcm = FeatureContextManagerFactory.getInstance();
    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
      Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "hideSlidingFeature", "Container is asking to hide feature" + fid + ".");
    }

    EmbeddedFeatureContext dfc = (EmbeddedFeatureContext) fcm.getFeatureContext(fid);

    // The same availability test as showSlidingFeature, so both methods accept and reject the same
    // fids.
    if (dfc != null && dfc.isAvailable()) {
      if (!dfc.isInitialized()) {
        // If the feature is not initialized then we don't need to do anything.
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "hideSlidingFeature", "Feature " + dfc.getId() + " is not initialized, returning.");
        }
        // An uninitialized feature was never activated by showSlidingFeature, so nothing needs
        // undoing and the fid is returned as hidden.
        return fid;
      }
      if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
        Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "hideSlidingFeature", "Feature " + dfc.getId() + " will be deactivated.");
      }

      // Deactivate comes before restoring canBecomeCurrent, so the feature cannot be picked as
      // current while still active as a sliding feature.
      dfc.deactivate();
      dfc.setCanBecomeCurrent(true);

      if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
        Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "hideSlidingFeature", "Feature " + dfc.getId() + " is now being returned.");
      }
      return fid;
    }
    else {
      if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
        Trace.logWarning(Utility.FrameworkLogger, NativeToEmbeddedRequestHandler.class, "hideSlidingFeature", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40150", new Object[] {fid});
        }

      // An existing but unavailable feature still returns its fid; only a fid with no context at
      // all returns null.
      return dfc == null?null:fid;
    }
  }

  /**
   * Incremental counterpart of the environment block in switchApplicationState. The new screen is
   * compared with the one in deviceScope, and only properties whose values changed are raised,
   * except on the first call, when all are.
   */
  public static void updateEnvironment(final Screen screen, final String networkStatus) {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
      Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "updateEnvironment", "Called with screen: {0} networkStatus: {1} ", new Object[]{screen, networkStatus});
    }

    // The EL paths, event source and device manager are looked up the same way as in
    // switchApplicationState, so both paths raise events under identical names.
    final EmbeddedFeatureContextManager efcm = (EmbeddedFeatureContextManager) FeatureContextManagerFactory.getInstance();
      
    final String ds = "deviceScope.hardware.screen";  
    final String dns = "deviceScope.hardware.networkStatus";
    final DeviceProperties dps = (DeviceProperties) AdfmfJavaUtilities.getELValue("#{deviceScope}");
    
    DeviceManager dm = DeviceManagerFactory.getDeviceManager();
    RuntimeDeviceManager rdm = null;
    
    if (dm instanceof RuntimeDeviceManager){
      rdm = (RuntimeDeviceManager) dm;
    }
    
    //Ensure screen is not null, but store it and check if it's a new or different object
    if (screen != null) {
              
      // The current deviceScope value is read back. A missing or non-Screen value counts as no
      // previous screen, so every size event fires.
      Object obj = AdfmfJavaUtilities.getELValue("#{" + ds + "}");
      Screen oldScreen = (obj instanceof Screen)?(Screen) obj:null;
      // Screen.equals decides whether anything is written. An equal screen leaves the EL value
      // untouched and raises no events.
      if (oldScreen == null || !screen.equals(oldScreen)) {
        AdfmfJavaUtilities.setELValue("#{" + ds + "}", screen);
        efcm.addApplicationPropertyChangeEvent(new PropertyChangeEvent(dps, ds, null, screen));
        
        
        // For example, old 320x480 and new 480x320 raise width and height events. Available width
        // and height only raise events if those values also differ.
        if(oldScreen == null || oldScreen.getWidth() != screen.getWidth()){
          Integer newWidth = new Integer(screen.getWidth());
          efcm.addApplicationPropertyChangeEvent(new PropertyChangeEvent(dps, ds + ".width", null, newWidth));
          
          if (rdm != null){
            rdm.propertyChange(new PropertyChangeEvent(dm, "width", null, newWidth));
          }
        }
          
        if(oldScreen == null || oldScreen.getHeight() != screen.getHeight()){
          Integer newHeight = new Integer(screen.getHeight());
          efcm.addApplicationPropertyChangeEvent(new PropertyChangeEvent(dps, ds + ".height", null, newHeight));
          
          if (rdm != null){
            rdm.propertyChange(new PropertyChangeEvent(dm, "height", null, newHeight));
          }
        }          
        
         if(oldScreen == null || oldScreen.getAvailableWidth() != screen.getAvailableWidth()){
           Integer newAvailableWidth = new Integer(screen.getAvailableWidth());
           efcm.addApplicationPropertyChangeEvent(new PropertyChangeEvent(dps, ds + ".availableWidth", null, newAvailableWidth));
           
           if (rdm != null){
             rdm.propertyChange(new PropertyChangeEvent(dm, "availableWidth", null, newAvailableWidth));
           }
         }
          
         if(oldScreen == null || oldScreen.getAvailableHeight() != screen.getAvailableHeight()){
           Integer newAvailableHeight = new Integer(screen.getAvailableHeight());          
           efcm.addApplicationPropertyChangeEvent(new PropertyChangeEvent(dps, ds + ".availableHeight", null, newAvailableHeight));
           
           if (rdm != null){
             rdm.propertyChange(new PropertyChangeEvent(dm, "availableHeight", null, newAvailableHeight));
           }
         }          
          
          // Reached only when a new or different screen was stored.
          if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
              Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "updateEnvironment", "Worker thread completed");
          }
        } //if-new-screen
      } //if-screen-notnull

    // A null networkStatus leaves the stored value alone; a screen-only update passes null here.
    if (networkStatus != null) {
      Object obj = AdfmfJavaUtilities.getELValue("#{" + dns + "}");
      String oldNetworkStatus = (obj instanceof String)?(String) obj:null;
      // The EL value is written even when unchanged, but the event below fires only on a real
      // change.
      AdfmfJavaUtilities.setELValue("#{" + dns + "}", networkStatus);
      // Unlike the screen events, this event carries the previous status as its old value, or null
      // if none was stored.
      if(oldNetworkStatus == null || !oldNetworkStatus.equals(networkStatus)) {
        efcm.addApplicationPropertyChangeEvent(new PropertyChangeEvent(dps, dns, oldNetworkStatus, networkStatus));
      }

      if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
        Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "updateEnvironment", "Returning");
      }
    }
  }

  /**
   *
   * Extracts a comma separated list of privileges and roles from the user bean.
   *
   * @param usr User bean containing priviledges and roles for the authentication event
   * @return A colon separated string representing the privileges and the roles
   */
  public static String extractRolesAndPrivs(final User usr) {
    // usr must be non-null. Null privilege or role arrays contribute nothing, but the colon is
    // always written.
    StringBuilder buf = new StringBuilder();
    String[] privs = usr.getPrivileges();
    String[] roles = usr.getRoles();

    if (privs != null) {
      for (int i = 0; i < privs.length; i++) {
        if (i > 0) {
          buf.append(",");
        }
        buf.append(privs[i]);
      }
    }
    // The colon always separates the halves. For example, privileges [p1, p2] and roles [r1] give
    // "p1,p2:r1", and both arrays null give ":".
    buf.append(":");
    if (roles != null) {
      for (int i = 0; i < roles.length; i++) {
        if (i > 0) {
          buf.append(",");
        }
        buf.append(roles[i]);
      }
    }

    return buf.toString();
  }

  /**
   * Called when the application is launched from an open url request.
   * @param url
   */
  public static void onOpenURL(final String url, final int appState) {
    // The event source is looked up by name each call. The method name and signature are spelled
    // out so invokeIfPossible can target onOpenURL(String, int).
    final EventSource eventSource = EventSourceFactory.getEventSource("OpenURL");
    
    // appState is boxed so it fits the Object[] argument array while still matching the int.class
    // parameter.
    Utility.invokeIfPossible(eventSource,
        "onOpenURL",     //String simple method name
        new Class[] {    //Simple method signature
          String.class, 
          int.class
        },
        new Object[] {   //Method arguments, as an Object array
          url, 
          new Integer(appState)
        }
      );
  }
  
  /**
   * Called when the application is launched from an application shortcut request.
   * @param applicationShortcut
   */
  public static void onApplicationShortcut(final ApplicationShortcutItem applicationShortcut, final int appState) {
    // Same reflective pattern as onOpenURL, with the source name and the (ApplicationShortcutItem,
    // int) signature.
    final EventSource eventSource = EventSourceFactory.getEventSource("ApplicationShortcutEventSourceName");
    
    Utility.invokeIfPossible(eventSource,
        "onApplicationShortcut",                         //String simple method name
        new Class[]{ApplicationShortcutItem.class, int.class}, //Simple method signature
        new Object[]{applicationShortcut, new Integer(appState)} //Method arguments, as an Object array
      );
  }

  /**
   * Called when the application receives a local notification.
   * @param notification
   */
  public static void onLocalNotification(final HashMap<String, Object> notification, final int appState) {
      // Forwards the map and app state unchanged; all handling happens in the interceptor.
      NativeLocalNotificationEventInterceptor.onLocalNotification(notification, appState);
  }

  /**
   * Logs that the feature is being deactivated.
   * @param fid feature ID corresponding to the feature being deactivated
   * @return the given fid
   */
  protected static String deactivateFeature(String fid) {
    // Only logs; no feature state is changed, and the given fid is returned as is.
    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
      Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "deactivateFeature", "Instructing the container to deactivate a feature.");
    }

    return fid;
  }

    /**
     * Upload a certificate to MafKeystore
     *
     * @param certFilePath certificate file absolute path
     * @param jksFilePath MafKeystore absolute path
     * @param password MafKeystore password
     *
     * @return certificate string
     */
    public static String addCertificateToMafKeyStore(String certFilePath, String jksFilePath, String password) {
        // Reads one X.509 certificate from certFilePath and adds it as a trusted entry to the JKS
        // file at jksFilePath. The file is created if absent. The certificate's toString() text is
        // returned.
        if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
            Trace.log(Utility.FrameworkLogger, Level.FINEST, NativeToEmbeddedRequestHandler.class,
                      "addCertificateToMafKeyStore", "Adding certFile {0} to keyStore {1}",
                      new Object[] { certFilePath, jksFilePath });
        }

        // Neither path is checked here; a missing certificate file surfaces as an exception that
        // the outer catch wraps.
        File certFile = new File(certFilePath);
        File keyStoreFile = new File(jksFilePath);
        String certString = null;

        try {
            // create a CertificateFactory to generate X509-type certificate
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            // read the certificate from the file
            Certificate certs = null;
            FileInputStream certFis = null;
            try {
                // The certificate stream is closed in finally before any keystore work, even if
                // parsing fails.
                certFis = new FileInputStream(certFile);
                certs = cf.generateCertificate(certFis);
            } finally {
                Utility.closeSilently(certFis);
            }

            KeyStore jks = null;

            // MafKeyStore is a distinct keystore managed by the framework
            jks = KeyStore.getInstance("JKS");

            // if mafKeyStore file exist, load it.  Otherwise, create an empty ks
            if (keyStoreFile.exists()) {
                if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                    Trace.log(Utility.FrameworkLogger, Level.FINEST, NativeToEmbeddedRequestHandler.class,
                              "addCertificateToMafKeyStore", "MafKeystore file {0} exists. Loading...",
                              new Object[] { keyStoreFile });
                }

                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(keyStoreFile);
                    // The whole existing keystore is loaded so its entries are written back with
                    // the new one. A wrong or null password makes this throw, and the outer catch
                    // wraps the error.
                    jks.load(fis, password.toCharArray());
                } finally {
                    Utility.closeSilently(fis);
                }
            } else {
                if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                    Trace.log(Utility.FrameworkLogger, Level.FINEST, NativeToEmbeddedRequestHandler.class,
                              "addCertificateToMafKeyStore",
                              "MafKeystore file {0} does not exists. Will create one.", new Object[] { keyStoreFile });
                }
                // load(null, null) is the standard KeyStore way to start an empty store in memory.
                jks.load(null, null);
            }

            // store X509Certificate, use filename and current time as alias name
            String alias = certFile.getName() + "_" + new Date().getTime();
            // The alias is the file name plus the current epoch milliseconds, for example
            // "server.cer_" followed by the millisecond count. The same file name in the same
            // millisecond yields the same alias, and setCertificateEntry then replaces that
            // trusted entry.
            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                Trace.log(Utility.FrameworkLogger, Level.FINEST, NativeToEmbeddedRequestHandler.class,
                          "addCertificateToMafKeyStore", "Adding certificate with alias {0}", new Object[] { alias });
            }

            // The text is captured before the entry is set and is returned only if the store below
            // succeeds.
            certString = certs.toString();
            jks.setCertificateEntry(alias, certs);

            // store the keystore
            FileOutputStream fos = null;
            try {
                // Opening the output stream truncates the file. Earlier entries survive only
                // because the full keystore was loaded into memory above.
                fos = new FileOutputStream(keyStoreFile);
                jks.store(fos, password.toCharArray());
                if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                    Trace.log(Utility.FrameworkLogger, Level.FINEST, NativeToEmbeddedRequestHandler.class,
                              "addCertificateToMafKeyStore",
                              "Certificate with alias {0} is SUCCESSFULLY added to MafKeyStore {1}",
                              new Object[] { alias, keyStoreFile });
                }
            } finally {
                Utility.closeSilently(fos);
            }
        } catch (Throwable th) {
            // Every failure, including Error types, is rethrown as AdfException, so a normal
            // return always means the file was written.
            throw new AdfException(th);
        }

        return certString;
    }

    /**
     * Hands a native permission result to the registered PermissionsCallback. Work first runs on
     * the cached pool under FeatureRunnable for fid, then the callback itself is queued on
     * MafExecutorService. No handler, or a group name that PermissionGroup.get does not recognize,
     * drops the result silently.
     */
    public static void onPermissionsCallback(String fid, String permissionGroup, final boolean hasPermissions){
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class,
                      "onPermissionsCallback", "fid={0}; permissionGroup={1}; hasPermissions={2}", new Object[] { fid, permissionGroup, hasPermissions });
        }
        
        ThreadUtil.getInstance().getCachedThreadPool().submit(new FeatureRunnable(fid,
        new Runnable() {
            @Override
            public void run() {
                // The handler is read when the task runs, not when the native call arrives, so a
                // handler registered in between is still used.
                PermissionsCallback callback = Permissions.getInstance().getPermissionsCallbackHandler();
                
                if(callback != null){
                
                    final PermissionGroup permissionGroupEnum = PermissionGroup.get(permissionGroup);
                    if(permissionGroupEnum != null){
                        // The response is dispatched once more instead of being called on the pool
                        // thread directly.
                        MafExecutorService.execute(new Runnable() {
                            public void run() {
                                callback.onPermissionsResponse(permissionGroupEnum, hasPermissions);
                           }
                        });
                    }
                }
            }
        })                                           
        );  
        
    }
    
    /**
     * 
     * @param key Combination of feature and AuthenticationPlatform
     * @param username The name of the user.
     * @param actualConnectivityMode Mode showing LOCAL or REMOTE
     * @param hasServerSession whether or not a server session exists.
     */
    public static void idm_loginComplete(final String key, final String username, final String actualConnectivityMode, final boolean hasServerSession) {      
      // The monitor exists only when performance capture is at FINE. It is started on the calling
      // thread and observed on the pool thread, so the measured time includes queue wait.
      Monitor durationMonitor = null;
      if(Utility.PerformanceMonitorCaptured.isLoggable(Level.FINE)){
          durationMonitor = MonitorFactory.getInstance().getMonitor("idm_loginComplete", Level.FINE, "framework.authentication.idm_loginComplete");
          durationMonitor.start();
      }
      // A final copy is needed because durationMonitor is reassigned, and the anonymous Runnable
      // below may only capture effectively final locals.
      final Monitor innerMonitor = durationMonitor;

      if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
          Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "idm_loginComplete", "Called with key: {0}", new Object[] { key });
      }
      
      // The platform and fid are looked up on the calling thread; a key no platform matches is
      // reported here and dropped.
      final AuthenticationPlatform ap = AuthenticationPlatformUtility.lookupByCredentialStoreKey(key);
      if (ap == null) {
        noPlatform("idm_loginComplete", key);
        return;
      }
      // The fid tied to the key gives FeatureRunnable the feature to run the login callback under.
      String fid = AuthenticationPlatformUtility.getLoginFeature(key);
      
      ThreadUtil.getInstance().getCachedThreadPool().submit(new FeatureRunnable(fid,
          new Runnable() {
            public void run() {
              try {
                // login mode flags
                long mode = 1L;
                // Mode bits: 1 always, 2 with a server session, and 4 only when that session is
                // LOCAL. For example, session plus "LOCAL" gives 7, session plus any other mode
                // gives 3, and no session gives 1 whatever the mode string.
                if(hasServerSession) {
                  mode = mode | 2L;
                  if("LOCAL".equals(actualConnectivityMode)){
                    mode = mode | 4L;
                  }
                }
                ap.loginComplete(username, mode);                              
              }
              finally{
                // The observation is recorded in finally, so a throwing loginComplete still closes
                // the timing.
                if (innerMonitor != null)
                  innerMonitor.addObservation();
              }
            }
          })                                           
      );     
    }
    
    /**
     * Allows for reporting of login errors
     * @param key Combination of feature and AuthenticationPlatform
     * @param errorId The server-side error Id
     * @param errorMsg The corresponding server-side error message
     */
    public static void idm_loginFailed(final String key, final int errorId, final String errorMsg) {
        // Same monitor handling as idm_loginComplete: started here, observed on the pool thread.
        Monitor durationMonitor = null;
        if(Utility.PerformanceMonitorCaptured.isLoggable(Level.FINE)){
            durationMonitor = MonitorFactory.getInstance().getMonitor("idm_loginFailed", Level.FINE, "framework.authentication.idm_loginFailed");
            durationMonitor.start();
        }
        final Monitor innerMonitor = durationMonitor;
        
      if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
        Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "idm_loginFailed", "Called with key: {0}", new Object[] {key});
      }
      
      // An unknown key is logged and dropped before any work is queued, so the monitor is started
      // but never observed on this path.
      final AuthenticationPlatform ap = AuthenticationPlatformUtility.lookupByCredentialStoreKey(key);
      if (ap == null) {
        noPlatform("idm_loginFailed", key);
        return;
      }
      String fid = AuthenticationPlatformUtility.getLoginFeature(key);
      
      ThreadUtil.getInstance().getCachedThreadPool().submit(new FeatureRunnable(fid,
        new Runnable() {
          public void run() {
          try{
            // errorId and errorMsg pass through unchanged to the platform.
            ap.loginFailed(errorId, errorMsg);
          }
          finally{
            if (innerMonitor != null)
              innerMonitor.addObservation();
          }
        }
      })                                           
     );
      
    }
    
    /**
     * Allows for notifying that a server logout is complete
     * @param key Combination of feature and AuthenticationPlatform
     * @param isAppLogout
     */
    public static void idm_logoutComplete(final String key, final boolean isAppLogout) {
        // Same monitor and lookup pattern as the login callbacks.
        Monitor durationMonitor = null;
        if(Utility.PerformanceMonitorCaptured.isLoggable(Level.FINE)){
            durationMonitor = MonitorFactory.getInstance().getMonitor("idm_logoutComplete", Level.FINE, "framework.authentication.idm_logoutComplete");
            durationMonitor.start();
        }
        final Monitor innerMonitor = durationMonitor;
        
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "idm_logoutComplete", "Called with key: {0}", new Object[] {key});
        }
        
        final AuthenticationPlatform ap = AuthenticationPlatformUtility.lookupByCredentialStoreKey(key);
        if (ap == null) {
          noPlatform("idm_logoutComplete", key);
          return;
        }
        String fid = AuthenticationPlatformUtility.getLoginFeature(key);
        
        ThreadUtil.getInstance().getCachedThreadPool().submit(new FeatureRunnable(fid,
                                                                                  new Runnable() {
                public void run() {
                    try{
                        // isAppLogout is only part of the signature; the platform call takes no
                        // arguments.
                        ap.logoutComplete();
                    }
                            finally{
                        if (innerMonitor != null)
                            innerMonitor.addObservation();
                    }
                }
            })                                           
    );
    }

    /** Logs a login callback for a credential store key that no authentication platform holds. */
    private static void noPlatform(String method, String key) {
        // Logs at WARNING without an isLoggable guard. All three callers return right after, so
        // nothing is queued for the key.
        Trace.log(Utility.FrameworkLogger, Level.WARNING, NativeToEmbeddedRequestHandler.class, method,
                  "No authentication platform for key: {0}", new Object[] { key });
    }

    /**
     * Handles the response from the native side when deciding whether to update the
     * Security Configuration.
     * @param cacheKey The key held onto in the native side
     * @param accepted Whether the security configuration update is accepted
     */
    public static void idm_onUpdateSecurityConfigResponse(String cacheKey, boolean accepted) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "idm_onUpdateSecurityConfigResponse", "cacheKey={0}; accepted={1}", new Object[] {cacheKey, accepted});
        }
      
      // Delegates directly on the calling thread with no pool hand-off, unlike the other idm_
      // callbacks.
      IdmConnection.onUpdateSecurityConfigResponse(cacheKey, accepted);
      
        
    }

  /**
   * Notification of updated EMM configuration properties.
   */
  public static void updateEMMConfigurationProperties(final HashMap<String, Object> properties) {
    // The map is passed straight through together with the fixed true flag.
    EMMAppConfigScope.getInstance().updateEMMConfigurationProperties(properties, true);
  }

  /**
   * Notification that a background task has expired
   */
  public static void expireBackgroundTask(String taskIdentifier) {
    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
      Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "expireBackgroundTask",
                "Expiring background task with identifier {0}", new Object[]{taskIdentifier});
    }
    
    // The lock is the map object shared with EmbeddedToNativeRequest. Removal under it means a
    // given registration's handler runs at most once, even if expiry is reported twice.
    synchronized (EmbeddedToNativeRequest._backgroundTasks) {
      EmbeddedToNativeRequest.BackgroundTask bt = EmbeddedToNativeRequest._backgroundTasks.remove(taskIdentifier);
      // An entry without a handler is still removed, so it will not be found again.
      if (bt != null && bt.expirationHandler != null) {
        ThreadUtil.getInstance().getCachedThreadPool().submit(() -> {
          if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, NativeToEmbeddedRequestHandler.class, "expireBackgroundTask",
                      "Calling expiration handler background task '{0}' with identifier {1}", new Object[]{bt.taskDescription,taskIdentifier});
          }
          // The handler runs on the pool after this method has returned and the lock has been
          // released.
          bt.expirationHandler.accept(taskIdentifier);
        });
      }
    }
  }

  /**
   * Answers a pending authorization request registered under identifier. The callback is removed
   * under the map's lock, then called on the cached pool within FeatureRunnable for fid. An
   * unknown identifier is ignored.
   */
  public static void handleSiriAuthorization(String fid, String identifier, final int authorizationStatus){

    synchronized(EmbeddedToNativeRequest._siriAuthorizations){
      final Consumer<SiriIntegration.SiriAuthorizationStatus> _authorizationCallback = EmbeddedToNativeRequest._siriAuthorizations.remove(identifier);
      
      if(_authorizationCallback != null){
        ThreadUtil.getInstance().getCachedThreadPool().submit(
          new FeatureRunnable(fid, new Runnable() {
              @Override
              public void run() {

                // Native codes 0 to 3 map in order to NOT_DETERMINED, RESTRICTED, DENIED and
                // AUTHORIZED. Any other code, for example 7, is reported as NOT_DETERMINED.
                switch (authorizationStatus) {
                case 0:
                  _authorizationCallback.accept(SiriIntegration.SiriAuthorizationStatus.NOT_DETERMINED);
                  break;
                case 1:
                  _authorizationCallback.accept(SiriIntegration.SiriAuthorizationStatus.RESTRICTED);
                  break;
                case 2:
                  _authorizationCallback.accept(SiriIntegration.SiriAuthorizationStatus.DENIED);
                  break;
                case 3:
                  _authorizationCallback.accept(SiriIntegration.SiriAuthorizationStatus.AUTHORIZED);
                  break;
                default:
                  _authorizationCallback.accept(SiriIntegration.SiriAuthorizationStatus.NOT_DETERMINED);
                  break;
                }
              }
            }));
        
      }

    }
  }

  /**
   * Same lookup, removal and dispatch pattern as handleSiriAuthorization, for shortcut edit
   * results.
   */
  public static void handleEditSiri(String fid, String identifier, final int editStatus){

    synchronized(EmbeddedToNativeRequest._siriEditShortcuts){
      final Consumer<SiriIntegration.SiriEditShortcutStatus> callback = EmbeddedToNativeRequest._siriEditShortcuts.remove(identifier);
      
      if(callback != null){
        ThreadUtil.getInstance().getCachedThreadPool().submit(
          new FeatureRunnable(fid, new Runnable() {
              @Override
              public void run() {

                // Codes 0 to 3 map to INVALID_SYSTEM_IDENTIFIER, CANCELLED, MODIFIED and DELETED.
                // Out-of-range codes fall back to INVALID_SYSTEM_IDENTIFIER.
                switch (editStatus) {
                case 0:
                  callback.accept(SiriIntegration.SiriEditShortcutStatus.INVALID_SYSTEM_IDENTIFIER);
                  break;
                case 1:
                  callback.accept(SiriIntegration.SiriEditShortcutStatus.CANCELLED);
                  break;
                case 2:
                  callback.accept(SiriIntegration.SiriEditShortcutStatus.MODIFIED);
                  break;
                case 3:
                  callback.accept(SiriIntegration.SiriEditShortcutStatus.DELETED);
                  break;
                default:
                  callback.accept(SiriIntegration.SiriEditShortcutStatus.INVALID_SYSTEM_IDENTIFIER);
                  break;
                }
              }
            }));
        
      }

    }
  }
}
