/*
 * Runs the embedded side of feature-context management on top of FeatureContextManager. It holds
 * state that spans the whole application: the shared and application scopes, the native
 * Environment, device properties, data providers, bean definitions and a single static
 * URLClassLoader built from the framework class path. setEnvironment must install storage
 * locations before that class loader can be built. On the first environment update it also
 * dispatches the launch URL, shortcut and local-notification payload. setApplicationInformation
 * pushes new feature metadata to the superclass, prepares authentication platforms for login
 * features, and tells the native side which feature to show, switching to the default feature when
 * the current one is gone.
 */
package oracle.adfmf.framework;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.logging.Level;

import javax.crypto.spec.SecretKeySpec;

import oracle.adf.model.datacontrols.device.PreferenceScope;
import oracle.adfmf.application.AdfmfFrameworkLifeCycleListener;
import oracle.adfmf.bindings.SharedInstanceDCConfig;
import oracle.adfmf.container.EmbeddedFeatureInformation;
import oracle.adfmf.container.environment.Environment;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.SharedInstanceDCDefinition;
import oracle.adfmf.dc.DataProviderManager;
import oracle.adfmf.framework.api.AdfmfContainerUtilities;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.contract.adf.ManagedBeanDefinition;
import oracle.adfmf.framework.event.DataChangeManager;
import oracle.adfmf.framework.event.localnotification.NativeLocalNotificationEventInterceptor;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.framework.internal.InternalUtility;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.framework.security.AuthenticationListener;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.request.NativeToEmbeddedRequestHandler;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.MonitorUtil;
import oracle.adfmf.util.StorageLocations;
import oracle.adfmf.util.ThreadUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.platform.ios.ApplicationShortcutItem;
import oracle.maf.impl.authentication.AuthenticationPlatformImpl;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;
import oracle.maf.impl.containerization.ContainerizationPlatform;
import oracle.maf.impl.containerization.ContainerizationPlatformFactory;

public class EmbeddedFeatureContextManager extends FeatureContextManager {
    /**
     * The framework application listener is added before any listener discovered through
     * ServiceLoader in _registerAppLifecycleListeners.
     */
    public EmbeddedFeatureContextManager(String[] names) {
        super(names);
        this.addLifecycleListener(AdfmfFrameworkApplicationListener.class.getName());
        this._registerAppLifecycleListeners();
    }

    /**
     * The cast assumes the factory built this subclass; any other FeatureContextManager from the
     * factory makes this throw ClassCastException.
     */
    public static EmbeddedFeatureContextManager getInstance() {
        return (EmbeddedFeatureContextManager) FeatureContextManagerFactory.getInstance();
    }

    /**
     * Collections.unmodifiableMap returns a read-only view, so callers cannot write through it,
     * but later changes to the AdfConfigProperties instance still show up in it.
     */
    public Map<String, Object> getConfigProperties() {
        return Collections.unmodifiableMap(AdfConfigProperties.getInstance());
    }

    /**
     * Adds only monitoring under the EFCM.init names; the work itself is the inherited init,
     * passed as a lambda so MonitorUtil can time it.
     */
    public void init() {
        MonitorUtil.monitorFunction("EFCM.init", Level.FINE, "framework.initialization.EFCM.init",
                                    () -> EmbeddedFeatureContextManager.super.init());
    }

    /**
     * Like init, this wraps the inherited activate in monitoring and casts the Object that
     * monitorFunction hands back to the String the superclass produced.
     */
    public String activate() {
        return (String) MonitorUtil.monitorFunction("EFCM.activate", Level.FINE,
                                                    "framework.initialization.EFCM.activate",
                                                    () -> EmbeddedFeatureContextManager.super.activate());
    }

    /**
     * Clears both scopes in place, rebuilds the application class loader from the current storage
     * locations and swaps in a fresh DataProviderManager. Callers that kept the old manager keep a
     * different object from the one getDataProviderManager returns afterwards.
     */
    public void reset() {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
            Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "reset",
                      "Resetting the application's EmbeddedFeatureContextManager");
            
        // clear the core scopes.
        sharedScope.clear();
        applicationScope.clear();

        // force the application class loader to reconstruct itself
        _sApplicationClassLoader = null;
        StorageLocations sl = Utility.getStorageLocations();
        String appControllerDir = sl.getAppControllerDirectory();
        String activeDir = sl.getActiveDirectory();
        this.registerApplicationClassLoader(appControllerDir, activeDir);
        
        //reset the DataProviderManager
        _providerManager = new DataProviderManager();
    }
    
    /**
     * Turns each path name into a file URL through File.toURI, which makes relative names absolute
     * and ends an existing directory's URL with '/'. URLClassLoader needs that slash to treat the
     * entry as a directory rather than a jar. A null array yields an empty array, and the method
     * never returns null.
     */
    protected static URL[] getPathURLsFromPathNames(String[] paths){
       URL[] pathURLs = null;
        
        try {
            if (paths != null)
            {
                pathURLs = new URL[paths.length];
                
                for (int i=0; i<paths.length; i++)
                {
                    File path = new File(paths[i]);
                    // Index i of the result matches index i of the input, so the class path order
                    // given by the caller is kept for class lookup.
                    pathURLs[i] = path.toURI().toURL();
                }
            }
        }
        catch (MalformedURLException ex)
        {
            if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
            {
                Trace.logWarning(Utility.FrameworkLogger, EmbeddedFeatureContextManager.class, "getPathURLsFromPathNames", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40050", new Object[]{ex.getClass().getName()});
                Trace.log(Utility.FrameworkLogger, Level.FINE, EmbeddedFeatureContextManager.class, "getPathURLsFromPathNames", ex.getLocalizedMessage());
            }
            // One malformed entry drops the whole array, so the result is an empty class path
            // rather than an array with null slots.
            pathURLs = null;
        }
        
        return pathURLs != null ? pathURLs : new URL[0];
    }    

    /**
     * Add the given ProviderChangeEvent to the queue for all feature
     * scope listeners.
     *
     * @param pce
     */
    public void addApplicationProviderChangeEvent(ProviderChangeEvent pce) {
        // The cast to Object selects the private helper; provider and property events reach every
        // feature's DataChangeManager the same way.
        this._addApplicationEvent((Object) pce);
    }

    /**
     * Add the given PropertyChangeEvent to the queue for all feature
     * scope listeners.
     *
     * @param pce
     */
    public void addApplicationPropertyChangeEvent(PropertyChangeEvent pce) {
        this._addApplicationEvent((Object) pce);
    }

    public MafElContext getMafELContext() {
        return mafElContext;
    }

    public DataChangeManager getDataChangeManager() {
        // The data change manager belongs to the feature context registered under the id
        // "_Control_Channel_", and this returns null until that context exists.
        EmbeddedFeatureContext fc = (EmbeddedFeatureContext) this.getFeatureContext("_Control_Channel_");
        return (fc == null) ? null : fc.getDataChangeManager();
    }

    public HashMap getSecurityPolicyCache() {
        // Created lazily on first call; every later call returns the same map instance.
        if (policyCache == null) {
            policyCache = new HashMap();
        }
        return policyCache;
    }

    public void registerFeatureContext(int channelId) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "registerFeatureContext",
                      "embedded side is responding to a create channel message for channel " + channelId);
        }

        super.registerFeatureContext(channelId);
    }

    public void removeLifecycleListener(String classname) {
        // Listeners are removed by class name through appStateModel, matching how
        // addLifecycleListener is called with class names elsewhere in this class.
        this.appStateModel.unregisterListener(classname);
    }

    /**
     * Order matters here: storage locations are installed first, then the class loader is
     * registered from the same storage directories, then logging is reloaded. Only after that is
     * the environment stored and the preferences copied into PreferenceScope.
     */
    public void setEnvironment(Environment env) {
        PreferenceScope ps = PreferenceScope.getInstance();
        Utility.setStorageLocations(env.getStorage());
        this.registerApplicationClassLoader(env.getStorage().getAppControllerDirectory(),
                                            env.getStorage().getActiveDirectory());
        this.reloadLoggerConfig();
        
        environment = env;
        ps.populatePreferencesMap(env.getPreferences());
        // The static flag is cleared before dispatching. As a result the launch URL, shortcut item
        // and notification payload carried by an environment are acted on only for the first
        // qualifying update in the process, and later setEnvironment calls skip this block.
        if ((EmbeddedFeatureContextManager._sApplicationClassLoader != null) && EmbeddedFeatureContextManager._isFirstEnvironmentUpdate) {
            EmbeddedFeatureContextManager._isFirstEnvironmentUpdate = false;
            String launchURL = env.getApplicationLaunchURL();
            if (Utility.isNotEmpty(launchURL)) {
                NativeToEmbeddedRequestHandler.onOpenURL(launchURL, 1);
            }

            ApplicationShortcutItem applicationShortcut = env.getApplicationShortcutItem();
            if (applicationShortcut != null) {
                NativeToEmbeddedRequestHandler.onApplicationShortcut(applicationShortcut, 1);
            }


            HashMap<String, Object> localNotificationPayload = env.getLocalNotificationPayload();

            // An empty payload map is treated like a missing one, so no local-notification event
            // is raised for it.
            if ((localNotificationPayload != null) && (localNotificationPayload.isEmpty() == false)) {
                    NativeLocalNotificationEventInterceptor.onLocalNotification(localNotificationPayload, 1);
            }
        } //end if (isFirstEnvironmentUpdate)        
        
    }

    public ApplicationScope getApplicationScope() {
        return this.applicationScope;
    }

    public DataProviderManager getDataProviderManager() {
        return this._providerManager;
    }

    public Map<String, Object> getSharedScope() {
        return sharedScope;
    }

    public Environment getEnvironment() {
        return this.environment;
    }

    public DeviceProperties getDeviceProperties() {
        return deviceProperties;
    }
    
    
    /**
     * Returns null until registerApplicationClassLoader has run; reset clears the field and then
     * rebuilds it straight away.
     */
    public static URLClassLoader getApplicationClassLoader() {
        return _sApplicationClassLoader;
    }    


    public boolean setApplicationInformation(ApplicationInformation ainfo) {
        // Delegates with clearCache false, so no feature is reset even when a switch to the
        // default feature is needed.
        return this.setApplicationInformation(ainfo, false);
    }

    @Override
    public boolean setApplicationInformation(final ApplicationInformation ainfo, final boolean clearCache) {
        // The whole update runs inside monitorFunction, and the Boolean it hands back is unboxed
        // to report whether a switch to the default feature was needed. The listener class is
        // registered before the superclass absorbs the new information. The availability check
        // runs after that update, so it sees the new state of the feature contexts.
        return ((Boolean) MonitorUtil.monitorFunction("EFCM.setApplicationInformation", Level.FINE,
                                                      "framework.updateApplicationInfo.EFCM.setApplicationInformation",
                                                      () -> {
                                                              addLifecycleListener(ainfo.getListenerClass());

                                                              // Update application information in super
                                                              EmbeddedFeatureContextManager.super.setApplicationInformation(ainfo, clearCache);

                                                              List<FeatureInformation> features = ainfo.getFeatures();
                                                              ContainerizationPlatform cp =
                                                                  ContainerizationPlatformFactory.getContainerizationPlatform();


                                                              // create authentication platforms for authentication features
                                                              // before performing a feature switch, if necessary.
                                                              for (FeatureInformation f : features) {
                                                                  //only handle authentication feature
                                                                  if (!Utility.isLoginFeature(f))
                                                                      continue;

                                                                  //lookup authentication platform by the feature's
                                                                  //credentialStoreKey
                                                                  String key = f.getCredentialStoreKey();
                                                                  // Platforms are cached by credential store key. Two
                                                                  // login features with the same key share one
                                                                  // platform, and a key already cached from an earlier
                                                                  // call is reused rather than rebuilt.
                                                                  AuthenticationPlatformImpl ap =
                                                                      AuthenticationPlatformUtility.lookupByCredentialStoreKey(key);

                                                                  //create platform if it does not exist
                                                                  if (ap == null) {
                                                                      //create Authentication Platform
                                                                      ap =
                                                                              cp.getAuthenticationPlatform(key);

                                                                      //cache the platform for future lookups
                                                                      AuthenticationPlatformUtility.associateCredentialStoreKeyAndAuthenticationPlatform(key,
                                                                                                                                                         ap);
                                                                  }
                                                              }

                                                              // Determine if the current feature context is still available;
                                                              // if not, switch to the default feature.
                                                              boolean needsGotoDefaultFeature =
                                                                  _needsGotoDefaultFeature(ainfo);
                                                              // fid stays null when the current feature is still
                                                              // available, and null is what
                                                              // EmbeddedToNativeRequest receives in that case.
                                                              String fid = null;
                                                              if (needsGotoDefaultFeature) {
                                                                  // Need to tell the native side to switch the feature.
                                                                  fid = EmbeddedFeatureContextManager.this.getDefaultFeatureContextId();
                                                                  // The old feature id is read only for the log
                                                                  // message, so it is fetched only when FINE logging
                                                                  // is on.
                                                                  if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                                                                      String oldFeatureId = EmbeddedFeatureContextManager.this.getCurrentFeatureContextId();
                                                                      Trace.log(Utility.FrameworkLogger, Level.FINE,
                                                                                EmbeddedFeatureContextManager.class,
                                                                                "setApplicationInformation",
                                                                                "The current feature '" +
                                                                                oldFeatureId + " is no longer available.  Switching to feature '" +
                                                                                fid +
                                                                                ".");
                                                                  }
                                                              }

                                                              // The native side is told about the new information
                                                              // and any switch target before any feature is reset
                                                              // below.
                                                              EmbeddedToNativeRequest.setApplicationInformation((ApplicationInformationImpl) ainfo, fid,
                                                                                                                clearCache);

                                                              // reset the login feature context and the default feature
                                                              // when switching to the default feature with a cleared cache.
                                                              if (needsGotoDefaultFeature && clearCache) {
                                                                  // The login content feature is reset before the
                                                                  // default feature, so both come back clean. The two
                                                                  // only differ when the default feature is swapped
                                                                  // for a login feature.
                                                                  resetLoginFeatureIfPresent();
                                                                  //now switch feature to default feature
                                                                  AdfmfContainerUtilities.resetFeature(fid, true);
                                                              }

                                                              return needsGotoDefaultFeature;
                                                      }));
    }

    ///
    /// Reset the login content feature if present, i.e. when the content
    /// feature for the default feature differs from the default feature.
    ///
    public void resetLoginFeatureIfPresent() {
        // Example: if the default feature "A" is mapped to content feature "L", then "L" is reset
        // with false. If the mapping returns "A" itself or an empty value, nothing is reset.
        String defaultFeatureId = getDefaultFeatureContextId();
        String contentFid = AuthenticationPlatformUtility.getContentFidForSwitch(defaultFeatureId);

        if (Utility.isNotEmpty(contentFid) && !contentFid.equals(defaultFeatureId)) {
            AdfmfContainerUtilities.resetFeature(contentFid, false);
        }
    }

    public void shutdown() {
    	// Shutdown here only stops monitoring statistics and releases no other state held by this
    	// manager.
    	MonitorFactory.stopReportingStatistics();
    }

    public void start() {
        MonitorUtil.monitorFunction("EFCM.start", Level.FINE, "framework.initialization.EFCM.start",
                                    () -> {
                                            // Application information is refreshed without
                                            // clearing the cache before the inherited start runs,
                                            // and push-notification registration comes last, after
                                            // startup.
                                            AdfmfJavaUtilities.updateApplicationInformation(false);
                                            EmbeddedFeatureContextManager.super.start();
                                            AdfmfFrameworkApplicationListener.registerForPushNotifications();
                                    });
    }

    public String toString() {
        return "Embedded Feature Context Manager created at " + this.created;
    }

    protected FeatureContext createFeatureContext(FeatureContextManager fcm, int channelId, String id,
                                                  String appPrefFolder) {
        // The channel id is boxed into an Integer because EmbeddedFeatureContext takes an object
        // id here.
        return new EmbeddedFeatureContext(fcm, new Integer(channelId), id, appPrefFolder);
    }

    protected void deleteFeatureContext(FeatureContext fc) {
    }


    /**
     * Static and synchronized, so concurrent first calls build only one loader. The first caller's
     * directories decide the class path, and later calls with other directories get the existing
     * loader until reset clears the field. Its parent is the system class loader.
     */
    public static synchronized URLClassLoader registerApplicationClassLoader(String appControllerDir, String activeDir) {
        if (_sApplicationClassLoader == null) {
            String[] paths =
                EmbeddedFeatureInformation.computeFrameworkClassPath(appControllerDir, activeDir);
            URL[] pathURLs = EmbeddedFeatureContextManager.getPathURLsFromPathNames(paths);
            _sApplicationClassLoader =
                    URLClassLoader.newInstance(pathURLs, ClassLoader.getSystemClassLoader());
        }
        return _sApplicationClassLoader;
    }

    protected FeatureContext getOrCreateFeatureContext(FeatureInformation featureInfo) {

        EmbeddedFeatureContext featureContext = null;

        // The superclass decides whether an existing context is reused or a new one made. The cast
        // requires that context to be an EmbeddedFeatureContext, which createFeatureContext
        // produces.
        featureContext = (EmbeddedFeatureContext) super.getOrCreateFeatureContext(featureInfo);
        //
        // check to see if the feature name is an EL expression
        // and if it is convert it into an actual string using the ResourceBundle
        // on the embedded side.
        //
        String name = featureInfo.getName();
        // Resource bundles are loaded before evaluation because the name expression may refer to
        // them. If evaluation gives null, the raw expression text is kept as the name.
        if (Utility.isExpression(name)) {
            featureContext.loadResourceBundles();
            Object newName = AdfmfJavaUtilitiesInternal.getElValueInContext(featureContext, name);

            ((EmbeddedFeatureInformation) featureInfo).setName((newName != null) ? newName.toString() : name);
        }

        return featureContext;

    }

    public synchronized HashMap getAppScopeBeanDefinitions() {
        // Built once under the instance lock from the container's application-scope bean
        // definitions, and later calls return the same map.
        if (appScopeBeanDefs == null) {
            appScopeBeanDefs = new HashMap();
            this.initAppScopeBeanDefinitions();
        }

        return appScopeBeanDefs;
    }

    public void onListenerCreated(Object listener) {
        // Allows at most one AuthenticationListener. Passing the already registered instance again
        // is accepted, a different instance throws AdfException, and listeners of other types are
        // ignored.
        if (listener instanceof AuthenticationListener) {
            AuthenticationListener existing = AuthenticationPlatformUtility.getAuthenticationListener();
            if ((existing != null) && (existing != listener))
                throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11211",
                                       null);
            else
                AuthenticationPlatformUtility.setAuthenticationListener((AuthenticationListener) listener);
        }
    }

    private void initAppScopeBeanDefinitions() {
        ManagedBeanDefinition[] defs = ContainerMetaDataManager.getApplicationScopeBeanDefinitions();
        for (ManagedBeanDefinition def : defs) {
            EmbeddedUtility.addBeanDefinition(appScopeBeanDefs, def, false);
        }
    }

    /**
     * The process id is cached after the first native request. If that request yields null, the
     * next call asks the native side again.
     */
    public String getApplicationPID() {
        // only need to compute application
        // process's pid once
        if (this.applicationPID == null)
            this.applicationPID = EmbeddedToNativeRequest.getApplicationPID();

        return this.applicationPID;
    }

    public synchronized Map<String, SharedInstanceDCConfig> getSharedInstanceDCConfig() {
        // Built on first call into a read-only map keyed by data control id. If two definitions
        // share an id, the later one replaces the earlier, and an empty definition list gives
        // Collections.emptyMap.
        if (this._sharedInstanceDCConfig == null) {
            List<SharedInstanceDCDefinition> defs =
                ContainerMetaDataManager.getApplicationDefinition().getSharedInstanceDataControls();
            if (defs.size() > 0) {
                // map keyed by data control id
                Map<String, SharedInstanceDCConfig> sharedInstanceDCConfig = new HashMap<String, SharedInstanceDCConfig>(defs.size());
                for (SharedInstanceDCDefinition def : defs) {
                    sharedInstanceDCConfig.put(def.getDataControlId(),
                                               new SharedInstanceDCConfig(def));
                }
                this._sharedInstanceDCConfig = Collections.unmodifiableMap(sharedInstanceDCConfig);
            } else {
                this._sharedInstanceDCConfig = Collections.emptyMap();
            }
        }
        return this._sharedInstanceDCConfig;
    }

    /**
     * Disabling is counted rather than flagged, so each disable request must be matched by one
     * enable before background flushing resumes.
     */
    public synchronized void requestDisableBackgroundFlush() {
        _disableBackgroundFlushCount++;
    }

    public synchronized boolean requestEnableBackgroundFlush() {
        // Example: two disables then one enable leave the count at 1 and return false, and the
        // second enable returns true. A third enable would take the count to -1, so it is clamped
        // back to 0 and logged.
        _disableBackgroundFlushCount--;
        if (_disableBackgroundFlushCount < 0) {
            _disableBackgroundFlushCount = 0;
            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "requestEnableBackgroundFlush",
                          "_disableBackgroundFlushCount released too many time.");
            }
        }
        return this.isBackgroundFlushEnabled();
    }

    public synchronized boolean isBackgroundFlushEnabled() {
        // Flushing is enabled only when no disable request is outstanding.
        return (_disableBackgroundFlushCount == 0);
    }

    ///
    /// Verify that we have a value for default feature context id; otherwise
    /// there is no way to proceed.
    ///
    protected void validateDefaultFeatureContextId(String defaultFeatureContextId) {
        // A null or empty id is logged as SEVERE and reported to the native side as a panic alert
        // built from resource-bundle messages. This method itself neither throws nor returns a
        // status.
        if (Utility.isEmpty(defaultFeatureContextId)) {

            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
                Trace.log(Utility.FrameworkLogger, Level.SEVERE, this.getClass(),
                          "validateDefaultFeatureContextId", "oracle.adfmf.resource.CDCErrorBundle",
                          "ADF-MF-11195", new Object[] { });

            EmbeddedToNativeRequest.NativeAlert.panic(Utility.getResourceString("oracle.adfmf.resource.CDCInfoBundle",
                                                                                "ADF-MF-40159"),
                                                      Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle",
                                                                                "ADF-MF-11195"));
        }
    }

    private static void performanceBootstrapping() {
        ThreadUtil.getInstance().getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Warm up the default cipher
                    AdfmfJavaUtilitiesInternal.getDefaultCipher("AES/ECB/PKCS5Padding");

                    // Build a 16 byte key from the application id, padded with the byte index.
                    final int KEY_LENGTH_AES128 = 16;
                    String applicationId =
                        ContainerMetaDataManager.getApplicationDefinition().getId();
                    byte[] utf8Bytes = Utility.stringToBytes(applicationId);
                    byte[] bKey = new byte[KEY_LENGTH_AES128];
                    final int length = utf8Bytes.length;
                    for (int i = 0; i < KEY_LENGTH_AES128; ++i) {
                        if (i < length)
                            bKey[i] = utf8Bytes[i];
                        else
                            bKey[i] = (byte) (i);
                    }
                    SecretKeySpec key = new SecretKeySpec(bKey, "AES");

                    // Initialize the Encrypt and Decrypt Ciphers ahead of first use
                    AdfmfJavaUtilitiesInternal.getDefaultEncryptCipher("AES/ECB/PKCS5Padding", key);
                    AdfmfJavaUtilitiesInternal.getDefaultDecryptCipher("AES/ECB/PKCS5Padding", key);

                } catch (Throwable t) {
                    System.out.println("Threw an exceptions in background thread: " + t);
                }
            }
        });
    }

    /**
     * The same event object is queued once per non-null feature context, so with three live
     * features it is enqueued three times. Each context must be an EmbeddedFeatureContext.
     */
    private void _addApplicationEvent(Object e) {
        // the features map can contain null values
        for (FeatureContext fc : this.getFeatures().values()) {
            if (fc != null) {
                ((EmbeddedFeatureContext) fc).getDataChangeManager().enqueueFeatureEvent(fc,
                                                                                         e);
            }
        }
    }

    /**
     * Registers lifecycle listeners discovered by the ServiceLoader with ADFmf.
     */
    @SuppressWarnings(value = "unchecked")
    private void _registerAppLifecycleListeners() {
    // Get the ServiceLoader
        ServiceLoader<AdfmfFrameworkLifeCycleListener> loader =
        ServiceLoader.load(AdfmfFrameworkLifeCycleListener.class);

        // ServiceLoader.load(Class) resolves providers through the thread context class loader,
        // and each provider is instantiated as the loop reaches it.
        for (AdfmfFrameworkLifeCycleListener listener : loader) {
        // register the listener that was found
        this.addLifecycleListener(listener);
        }

    }

    ///
    /// Check if the current feature, or the feature a login feature stands in for,
    /// is no longer available.
    ///
    private boolean _needsGotoDefaultFeature(ApplicationInformation ai) {
        //get current feature
        String currentFeatureContextId = this.getCurrentFeatureContextId();

        //if no feature has been set...do nothing
        if (Utility.isEmpty(currentFeatureContextId))
            return false;

        //check if current feature is available            
        if (_needsGotoDefaultFeature(currentFeatureContextId))
            return true;

        // Reached when the current context is available or cannot be found. What is left is the
        // case where the current feature is a login feature standing in for another. Example:
        // current login feature "login" swapped for "orders" returns true when "orders" is no
        // longer available.
        FeatureInformation fi = null;

        try {
            //retrieve feature information for current feature id           
            fi = InternalUtility.getFeatureById(ai, currentFeatureContextId);
        } catch (AdfException e) {
            // If the current id is not in the new application information, no switch is requested.
            if (Utility.FrameworkLogger.isLoggable(Level.FINE))
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "_needsGotoDefaultFeature", e);

            //cannot find fi
            return false;
        }

        //only handle authentication feature
        if (!Utility.isLoginFeature(fi))
            return false;

        //retrieve fid from the content fid
        //for swapped feature
        currentFeatureContextId = AuthenticationPlatformUtility.getFidFromContentFid(currentFeatureContextId);

        // The id is mapped back to the feature the login feature replaced, and that feature's
        // availability decides the answer.
        return this._needsGotoDefaultFeature(currentFeatureContextId);
    }

    private boolean _needsGotoDefaultFeature(String fid) {
        //check if current feature is available
        FeatureContext fc = this.getFeatureContext(fid);

        // A missing context is only logged and counts as no switch; only an existing context that
        // reports itself unavailable gives true.
        if (fc != null) {
            return !fc.isAvailable();
        } else {
            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), "_needsGotoDefaultFeature",
                          "Cannot find feature context for {0}", new Object[] { fid });
            }
        }

        return false;
    }
    private MafElContext mafElContext = new MafElContext();
    private HashMap policyCache;
    private HashMap appScopeBeanDefs = null;
    private ApplicationScope applicationScope = new ApplicationScope("applicationScope");
    /**
     * Volatile reference, while reset clears the map in place rather than replacing it, so holders
     * of getSharedScope's result see it emptied.
     */
    private volatile Map<String, Object> sharedScope = new HashMap<String, Object>();
    private Environment environment;
    private DeviceProperties deviceProperties = new DeviceProperties();
    /**
     * Static, so the one-time launch dispatch in setEnvironment spans every instance in the
     * process.
     */
    private static boolean _isFirstEnvironmentUpdate = true;
    private String applicationPID = null;
    /**
     * Read and written only inside synchronized methods of this instance, and kept at zero or
     * above by requestEnableBackgroundFlush.
     */
    private int _disableBackgroundFlushCount = 0;
    private DataProviderManager _providerManager = new DataProviderManager();

    /**
     * One loader shared by all instances, built lazily by registerApplicationClassLoader and
     * cleared by reset.
     */
    private static URLClassLoader _sApplicationClassLoader = null;
    
    // map of shared instance DC configs
    private Map<String, SharedInstanceDCConfig> _sharedInstanceDCConfig = null;
}
