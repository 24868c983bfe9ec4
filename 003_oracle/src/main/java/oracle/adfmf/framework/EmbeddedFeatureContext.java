/*
 * Holds the runtime state of one embedded feature: its view, validation and page-flow scopes, EL
 * variable mapper, security context, binding context, metadata manager, classloader and recorded
 * data-change values. The context in use is found through a thread-local. getInstance throws when
 * none is attached. transition, release and _copyApplicationBundles attach a different context for
 * their work and restore the caller's in a finally block. initialize does its one-time setup only
 * when the context was not already initialized: classloader first, then resource bundles, security
 * context, adfm.xml CPX/DCX paths and the binding context. release and restart empty most of this
 * state in place, and activate and preActivateFeature initialize lazily before delegating upward.
 */
package oracle.adfmf.framework;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;

import javax.el.ValueExpression;

import oracle.adfmf.bindings.OperationDelegateManager;
import oracle.adfmf.bindings.dbf.AmxBindingContainer;
import oracle.adfmf.bindings.dbf.AmxBindingContext;
import oracle.adfmf.container.EmbeddedFeatureInformation;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.LoadBundleDefinition;
import oracle.adfmf.dc.rules.ValidationContext;
import oracle.adfmf.feature.AdfmfFrameworkLifeCycleListener;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.event.DataChangeEvent;
import oracle.adfmf.framework.event.DataChangeManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.framework.internal.AnalyticsUtilitiesInternal;
import oracle.adfmf.framework.internal.InternalUtility;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.framework.model.MafVariableMapper;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.metadata.cache.MetaDataFrameworkManager;
import oracle.adfmf.metadata.cpx.ApplicationDefinition;
import oracle.adfmf.metadata.metainf.AdfmDefinition;
import oracle.adfmf.share.security.SecurityContext;
import oracle.adfmf.share.security.SecurityContextImpl;
import oracle.adfmf.util.AdfBundle;
import oracle.adfmf.util.MonitorUtil;
import oracle.adfmf.util.ThreadUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XliffResourceBundle;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.feature.FeatureLifeCycleListener;

/**
 * Most fields below are per-feature and are emptied in place by release and restart rather than
 * replaced, so references handed out by the getters see them cleared.
 */
public class EmbeddedFeatureContext
  extends FeatureContext implements FeatureContextAccessor {
  /**
   * Get the FeatureContext associated with the current thread.
   */
  public static EmbeddedFeatureContext getInstance() {
    // Reads the context attached to this thread; callers that may run without one should test
    // isFeatureContextAvailable first, because a missing context ends in an AdfException wrapping
    // an IllegalStateException.
    EmbeddedFeatureContext efc = (EmbeddedFeatureContext)threadLocalFCA.get();
    if (efc == null) {
      IllegalStateException ise =
        new IllegalStateException("The feature context has not been set on this thread");
      // The stack trace is printed only outside hosted mode; the exception is thrown in both
      // cases.
      if (!Utility.isRunningInHostedMode())
        ise.printStackTrace();
      throw new AdfException(ise, "ERROR");
    }
    return efc;
  }
  
  /**
   * Determines if the featureContext is available on the current thread
   * @return true if a feature context is set on the current thread
   */
  public static boolean isFeatureContextAvailable()
  {
      return threadLocalFCA.get() != null;
  }
  
  /**
   * Package-private, so instances are created only from within oracle.adfmf.framework.
   */
  EmbeddedFeatureContext(FeatureContextManager fcm, Integer channelId, String id, String name) {
    super(fcm, channelId, id, name);
    if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
      Trace.logInfo(Utility.FrameworkLogger, EmbeddedFeatureContext.class, "constructor", "oracle.adfmf.resource.CDCInfoBundle",
                    "ADF-MF-40111", new Object[] { id, name });
    }
    // Sets the validation scope to readonly at creation
    resetValidationContext("readOnly", true);
  }
  
  @Override
  public void preActivateFeature() throws IllegalStateException {
    
    // The isInitialized guard makes this a no-op after the first time; otherwise classloader,
    // bundles and bindings are set up before the superclass pre-activation runs.
    if (!isInitialized()) {
        initialize();
    }
    
    super.preActivateFeature();
      
  }

  @Override
  public void activate() throws IllegalStateException {
    // The whole activation is wrapped by MonitorUtil.monitorFunction under the EFC.activate key
    // with the feature id at FINE level.
    MonitorUtil.monitorFunction("EFC.activate", getId(), Level.FINE,
                                "framework.initialization.EFC.activate", () -> {
    
    if (!isInitialized()) {
        initialize();
    }
    
      super.activate();
      // In state 2 on a background thread, flush pending data change events asynchronously.
      if (2 == this.getCurrentStateId() && AdfmfJavaUtilities.isBackgroundThread()) {
          // The flush is handed to a cached pool thread, so activate returns without waiting for
          // pending events to be delivered.
          ThreadUtil.getInstance().getCachedThreadPool().execute(new Runnable() {
              @Override
              public void run() {
                  AdfmfJavaUtilities.flushDataChangeEvent();            
              }
          });        
      }
      // Analytics fire only after the superclass activation has returned without throwing.
      _fireAnalytics("Activate");

  });

  }
  
  // add a WhiteList entry for deserialization
  public void addWhiteListEntry(String entry) {
      // No duplicate check, so adding the same entry twice stores it twice.
      additionalWhiteListEntries.add(entry);
  }
  
  public List getAdditionalWhiteListEntries() {
      // Returns the live list, not a copy: callers see later additions and can modify it.
      return additionalWhiteListEntries;
  }

  @Override
  public void deactivate() {
    super.deactivate();
    _fireAnalytics("Deactivate");
  }

  /**
   * Builds a FeatureId/State map and fires a FeatureTransition event at INFO, but only when
   * AnalyticsLogger is loggable at Level.ALL; otherwise no map is built at all.
   */
  private void _fireAnalytics(String featureState) {
    // fire analytics
    if (Utility.AnalyticsLogger.isLoggable(Level.ALL)) {
      Map<String, String> state = new HashMap<String, String>();
      // Concatenating with an empty string turns a null id into the text "null" rather than
      // throwing.
      state.put("FeatureId", "" + getId());
      state.put("State", featureState);
      AnalyticsUtilitiesInternal.fireAnalytics(Level.INFO, state, "FeatureTransition");
    }

  
  }
    
  public MetaDataFrameworkManager getMetaDataFrameworkManager() {
      return mdfm;
  }
      
  public final FeatureElInterface getElInterface() {
    return elInterface;
  }

  /**
   * Clears the contents of the view scope, the current validation context and the volatile
   * expressions; the objects themselves are kept, and page-flow scopes and bindings are left
   * alone.
   */
  public final void resetViewScope() {
      viewScope.clear();
      if (validationScope!= null)
        validationScope.clear();
      volatileExpressions.clear();
  }
  
  public final Scope getViewScope() {
      return viewScope;
  }

  public final ValidationContext getValidationScope() {
      return validationScope;
  }
  
  /**
   * The old context is cleared before being replaced, so anyone still holding it sees it empty.
   * The constructor calls this with "readOnly" and true, so validationScope is non-null from
   * construction on.
   */
  public final void resetValidationContext(String id, boolean readOnly)
  {
      // if a validation scope has already been created then clear it before replacing it
      if (validationScope!= null)
          validationScope.clear();
          
      validationScope = new ValidationContext(id, readOnly);
  }
  
  public final Set<String> getVolatileExpressions() {
      return volatileExpressions;
  }
  
  public final MafVariableMapper getVariableMapper() {
      return variableMapper;
  }  
    
  public final SecurityContext getSecurityContext() {
      return securityContext;
  }
  
  public final AdfBundle getAdfBundle() {
      return adfBundle;
  }
  
  public final void setAdfBundle(AdfBundle bundle) {
      this.adfBundle = bundle;
  }
  
  public void setMetaDataFrameworkManager(MetaDataFrameworkManager mdfm) {
      this.mdfm = mdfm;
  }

  /**
   * These three maps are final and live; release and restart clear them in place, so a caller
   * holding the reference sees it emptied.
   */
  public Map getDefaultValuesMap() {
      return defaultValues;
  }

  public Map getKeyAttributesMap() {
      return keyAttributes;
  }

  public Map getClassValidatorsMap() {
      return classValidators;
  }

  /**
   * Resolve a CPX path.
   * Use getCpxPaths instead, as the Application-level feature has multiple
   * data control definitions.
   *
   * @return The logical path of the first packaged CPX, or null if there is none.
   */
  @Deprecated
  public String getCpxPath() {
      // Returns the first CPX path; for example, with paths [a.cpx, b.cpx] it gives a.cpx and
      // ignores b.cpx.
      return _cpxPaths.isEmpty() ? null : _cpxPaths.get(0);
  }
  
  /**
   * Get a list of logical paths for all packaged CPXs in this feature.
   */
  public List<String> getCpxPaths() {
      // The unmodifiable view wraps the list current at call time; initialize replaces _cpxPaths,
      // so a view taken earlier keeps showing the old list.
      return Collections.unmodifiableList(_cpxPaths);
  }

  /**
   * Always returns null.
   */
  @Deprecated
  public String getApplicationDcxPath() {
      return null;
  }

  /**
   * Get a list of logical paths for all packaged feature-level DCXs in this feature.
   */
  public List<String> getFeatureDcxPaths() {
      return Collections.unmodifiableList(_featureDcxPaths);
  }

  /**
   * Lazily computes and caches the classpath URLs. Framework features reuse the application
   * classloader's URLs; other features take the class path from their EmbeddedFeatureInformation.
   * release sets the cache back to null so it is recomputed.
   */
  public URL[] getFeaturePathURLs() {
       if (featurePathURLs == null) {
        if (isFrameworkFeature()) {
            featurePathURLs = EmbeddedFeatureContextManager.getApplicationClassLoader().getURLs();
        } else {
            EmbeddedFeatureInformation fi = (EmbeddedFeatureInformation)InternalUtility.getFeatureById(getId());
            // When the feature is not found, null is passed on as the path list.
            String[] paths = fi == null ? null : fi.getClassPath();
            featurePathURLs = EmbeddedFeatureContextManager.getPathURLsFromPathNames(paths);
        }
    }
    return featurePathURLs;
  }
  
  @Override
  public void initialize() {
    MonitorUtil.monitorFunction("EFC.initialize", getId(), Level.FINE,
                                    "framework.initialization.EFC.initialize", () -> {
        // Captured before super.initialize so the setup below runs only when the context was not
        // initialized before this call; a repeated call does nothing extra here.
        boolean wasInitialized = isInitialized();
        super.initialize();
        if (!wasInitialized) 
        {
            // The classloader is set up first, so the thread's context classloader is already the
            // feature's when bundles and adfm.xml are loaded below.
            initializeClassLoader();
            loadResourceBundles();
            this.securityContext = new SecurityContextImpl();
            // load the data binding registry
            try  {
              AdfmDefinition adfm = AdfmDefinition.load();
              // A missing adfm.xml is only logged; _cpxPaths then keeps its previous value, an
              // empty list after construction, and no binding context is built.
              if (adfm == null) {
                if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) 
                  Trace.logWarning(Utility.FrameworkLogger, EmbeddedFeatureContext.class, "initialize",
                                             "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40053", new Object[] { "META-INF/adfm.xml" });
              }
              else
              {
                  if (Utility.FrameworkLogger.isLoggable(Level.FINE)) 
                    Trace.log(Utility.FrameworkLogger, Level.FINE, EmbeddedFeatureContext.class, "initialize",
                              "Load data binding registry: {0}", new Object[] { "META-INF/adfm.xml" });
                
                  // adfm.xml may yield multiple dcx or cpx paths
                  _cpxPaths = _getCpxPaths(adfm, isFrameworkFeature());
                  if (!_cpxPaths.isEmpty() && Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                    for (final String path : _cpxPaths) {
                        Trace.log(Utility.FrameworkLogger, Level.FINE, EmbeddedFeatureContext.class, "initialize",
                                  "CPX Path: {0}", new Object[] { path });
                    }
                  }
                  // DCX lookup always passes false, so an empty DCX list is warned about even for
                  // the framework feature.
                  _featureDcxPaths = _getDcxPaths(adfm, false);
                  if (!_featureDcxPaths.isEmpty() && Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                    for (final String featureDcxPath : _featureDcxPaths) {
                        Trace.log(Utility.FrameworkLogger, Level.FINE, EmbeddedFeatureContext.class, "initialize",
                                  "DCX Path: {0}", new Object[] { featureDcxPath });
                    }
                  }
              }
              // The binding context exists only when at least one CPX path was found; otherwise
              // bindingContext stays null, getContextId falls back to the feature id and
              // FeatureElInterface reports 0.
              if (!_cpxPaths.isEmpty()) {
                ApplicationDefinition cpx = MetaDataFrameworkManager.getInstance().getDataBindings(_cpxPaths);
                this.bindingContext = AmxBindingContext.getBindingContext(cpx, this);
              }

            } catch (Throwable t) {
              // Any Throwable, errors included, is swallowed after a warning, so initialize
              // completes with whatever paths and bindings were set before the failure.
              if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
                Trace.logWarning(Utility.FrameworkLogger, EmbeddedFeatureContext.class, "initialize",
                                 "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40054");
            }     
        }            
    });    
  }

  /**
   * Sets the context classloader to the application classloader or to a
   * feature-specific one depending on the type of feature.
   */
  private void initializeClassLoader() {
      // Failures here are logged and swallowed, leaving the thread's context classloader as it
      // was.
      try {
          if (isFrameworkFeature()) {  
            // Framework features share the application classloader and never get a URLClassLoader
            // of their own.
            this.classloader = EmbeddedFeatureContextManager.getApplicationClassLoader();
            Thread.currentThread().setContextClassLoader(this.classloader);
          } else {
            // Passing true forces a fresh URLClassLoader on each initialization, so classes from
            // an earlier loader are not reused.
            Thread.currentThread().setContextClassLoader(getOrCreateClassLoader(true));
            // a new classloader was created, so drop the cached client listener instances
            getFeatureStateModel().clearClientListenerInstances();
          }
      }
      catch (Throwable t) {
        if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
        Trace.logWarning(Utility.FrameworkLogger, EmbeddedFeatureContext.class,
                     "initialize", "oracle.adfmf.resource.CDCInfoBundle",
                     "ADF-MF-40055", new Object[] { t.getClass().getName() });
        Trace.log(Utility.FrameworkLogger, Level.FINE, EmbeddedFeatureContext.class, "initialize",
                  t.getLocalizedMessage());
        }
      }
  }
    
  /**
   * Synchronized on this, the same monitor used by the loader creation block in
   * getOrCreateClassLoader.
   */
  @Override
  public synchronized void release() {
    
    // if another feature context is attached to this thread, attach this one
    // while releasing and restore the previous one afterwards
    String efcid = getId();
    boolean differentContexts = false;
    // getInstance throws when no context is attached, so release must run on a thread that already
    // has one.
    FeatureContext currentFeatureCtx = getInstance();
    try
    {
        if (!(currentFeatureCtx.getId().equals(efcid)))
        {
            differentContexts = true;
            // Attaches this context so the teardown below runs with it as current; the finally
            // block puts the caller's context back.
            threadAttach();
        }
        super.release();
        this.viewScope.clear();
        // Each page-flow scope is cleared and the stack nulled, so the next push starts a new
        // stack.
        releasePageFlowScopeStack();
        if (securityContext !=null)
        {
            securityContext.clear();
            // Nulled rather than kept, so getSecurityContext returns null until a later initialize
            // creates a new one.
            securityContext = null;        
        }
        if (validationScope!= null)
        {
            // Unlike the security context, the validation context is emptied but kept.
            validationScope.clear();
        }
        volatileExpressions.clear();
        variableMapper.clear();
        if (beanDefRegistry != null) {
            beanDefRegistry.clear();
        }
        if (bindingContext != null) {
            bindingContext.release();
            bindingContext = null;
        }
    
        if (this.mdfm != null) {
            mdfm.release();
            mdfm = null;
        }
        // Reset so the next loadResourceBundles call loads the bundles again.
        _resourceBundlesLoaded.set(false);
        featurePathURLs = null;
        // The operation delegate manager is released but the field keeps the object.
        if (odm != null) {
            odm.release();
            // keep the object around, but clear it out.
        }        
        if (defaultValues != null) {
          defaultValues.clear();
        }

        if (keyAttributes != null) {
          keyAttributes.clear();
        }

        if (classValidators != null) {
          classValidators.clear();
        }
        // the data change manager is kept; only its pending events are cleared
        this.getDataChangeManager().clearDataChangeEvents();
      }
      finally
      {
          // The caller's context is restored only when it was swapped out above.
          if (differentContexts) {
              currentFeatureCtx.threadAttach();
          }
      }
  }

  /**
   * Returns the binding context of this feature, or null if none has been created.
   */
  public AmxBindingContext getBindingContext() {
      return bindingContext;
  }
  
  /**
   * Get the bean definition registry of this feature.
   * @return Map containing the bean definitions
   */
  public Map getBeanDefinitionRegistry() {
      return beanDefRegistry;
  }

  /**
   * Resolve all applicable shipped CPX paths for the feature.
   *
   * @param adfm Application metadata for a packaged feature.
   * @param applicationLevel - true if no warning should be logged for an empty result.
   * @return The logical paths for packaged CPXs.
   * @see AdfmDefinition#getCpxPaths()
   */
  private List<String> _getCpxPaths(final AdfmDefinition adfm, final boolean applicationLevel) {
    // Returns the metadata's list as is, without copying; an empty result is warned about only for
    // non-application-level features.
    final List<String> cpxPaths = adfm.getCpxPaths();
    if (cpxPaths.isEmpty() && !applicationLevel && Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
      Trace.logWarning(Utility.FrameworkLogger, EmbeddedFeatureContext.class, "_getCpxPaths",
                   "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40056");
    }
    return cpxPaths;
  }

  /**
   * Resolve all applicable shipped DCX paths for the feature.
   *
   * @param adfm Application metadata for a packaged feature.
   * @param applicationLevel - true if no warning should be logged for an empty result.
   * @return The logical paths for packaged DCXs.
   * @see AdfmDefinition#getDcxPaths()
   */
  private List<String> _getDcxPaths(final AdfmDefinition adfm, final boolean applicationLevel) {
    // Same pattern as _getCpxPaths, with its own warning message for an empty DCX list.
    final List<String> dcxPaths = adfm.getDcxPaths();
    if (dcxPaths.isEmpty() && !applicationLevel && Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
      Trace.logWarning(Utility.FrameworkLogger, EmbeddedFeatureContext.class, "_getDcxPaths",
                   "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40057");
    }
    return dcxPaths;
  }

  /**
   * Returns the data change manager
   */
  public DataChangeManager getDataChangeManager() {
    return dataChangeMgr;
  }

  public void setDataChangeManager( DataChangeManager dcm ) {
    dataChangeMgr = dcm;
  }

  public OperationDelegateManager getOperationDelegateManager() {
    return odm;
  }

  @Override
  public String toString() {
    return "Embedded Feature Context for " + getId() + " created at " + created;
  }

    /**
     * Boxed zero returned by FeatureElInterface when there is no binding context.
     */
    private static final Integer ZERO = new Integer (0);
    private static final List<String> _sFeatureListenerMethods = new ArrayList<String>();

    static {
        // Collects the public method names of both listener interfaces into one shared list passed
        // with every registration; a name can appear more than once, since overloads and shared
        // names are added without a check.
        Method[] methods = FeatureLifeCycleListener.class.getMethods();
        for (Method method : methods ) {
            _sFeatureListenerMethods.add(method.getName());
        }        
        // framework listeners (init, cleanup) registered by name, such as the AMX view cleanup
        for (Method method : AdfmfFrameworkLifeCycleListener.class.getMethods())
            _sFeatureListenerMethods.add(method.getName());
    }    

    /**
     * Inner class, so each call reads the outer bindingContext as it is at that moment, reporting
     * 0 while it is null.
     */
    final class FeatureElInterface      
    {
      public Integer getDataControlContextDepth() {
        Integer result = ZERO;
        if (bindingContext != null)
            result = bindingContext.getDataControlStackDepth();
          // 0 when there is no binding context
          return result;
        }
      public Integer getMaximumDataControlContextDepth() {
            Integer result = ZERO;
          if (bindingContext != null)
              result = bindingContext.getMaximumDataControlStackDepth();
          // 0 when there is no binding context
          return result;
      }
  }
  
  /**
   * Registers a lifecycle listener class by name.
   */
  public void addLifecycleListener(String classname) {
    // Names failing Utility.isNotEmpty are ignored; otherwise the class name is registered
    // together with the shared method-name list.
    if (Utility.isNotEmpty(classname))      
      getFeatureStateModel().registerListener(classname, _sFeatureListenerMethods);
  }
  
  /**
   * Do transition to the next state, updating the state.
   * @param nextStateId
   */
  public void transition(int nextStateId) {
      // Defaults updateValidationContext to true.
      transition(nextStateId, true);
  }

  /**
   * Do transition to the nextState with this context and its classloader
   * attached to the current thread.
   * @param nextState
   * @param updateValidationContext
   */
  public void transition(int nextState, boolean updateValidationContext) 
    {
      // The thread's current context and context classloader are saved first and restored in
      // finally, so the caller's thread state is unchanged even if the state model throws.
      FeatureContext featureCtx = threadLocalFCA.get();
      ClassLoader cl = Thread.currentThread().getContextClassLoader();
      try{
        threadLocalFCA.set(this);
        // Uses the field directly rather than getClassloader, so no classloader is created here.
        Thread.currentThread().setContextClassLoader(this.classloader);
          
        getFeatureStateModel().transition(nextState, null, updateValidationContext);
        
      }
      finally{
         Thread.currentThread().setContextClassLoader(cl);
         threadLocalFCA.set(featureCtx);
      }
    }
  
  /**
   * Returns the name of the current binding container, else the current page
   * definition key, else the feature id.
   * 
   * @return the context id
   */
  public String getContextId() {
    // Picks the current binding container's name, else the current page definition key, else the
    // feature id; for example, with no binding context, or a null page definition key, the id is
    // returned. Any exception is rethrown wrapped in AdfException.
    String rtn = null;
    
    try {
      if (bindingContext != null) {
        AmxBindingContainer container = bindingContext.getCurrentBindingContainer();
        if (container!=null)
          rtn =  container.getName();
        else
          rtn = bindingContext.getCurrentPageDefKey();
      }
        // not in a context then fall back to the feature id
      if (rtn == null)
        rtn = getId();
      
      return rtn;
    }catch (Exception ex){
      throw new AdfException(ex, "ERROR");
    }
  }

    public ClassLoader getClassloader()
    {
        return getOrCreateClassLoader(false);
    }
    
    /**
     * Double-checked creation: with alwaysCreate false an existing loader is returned without
     * locking; with true every call builds a new URLClassLoader under the lock, parented on the
     * application classloader, and replaces the field.
     */
    public ClassLoader getOrCreateClassLoader(boolean alwaysCreate)
    {
        // double-checked creation of the feature classloader
        if (this.classloader == null || alwaysCreate)
        {
            synchronized(this)
            {
                if (this.classloader == null || alwaysCreate)
                {
                    this.classloader = URLClassLoader.newInstance(getFeaturePathURLs(), 
                    EmbeddedFeatureContextManager.getApplicationClassLoader());
                }
            }
        }
        return this.classloader;
    }


    /**
     * These four methods delegate straight to the binding context, so they need the bindingContext
     * that initialize builds when CPX paths exist.
     */
    public boolean pushDataControlContext()
    {
      return bindingContext.pushDataControlContext();
    }
    
    public boolean popDataControlContext()
    {
      return bindingContext.popDataControlContext();
    }
    
    
    public int getDataControlStackDepth()
    {
        return bindingContext.getDataControlStackDepth();
    }
    
    public int getMaximumDataControlStackDepth()
    {
        return bindingContext.getMaximumDataControlStackDepth();
    }
    
    /**
     * Creates the stack on first use; each push adds a new empty scope and returns it.
     */
    public PageFlowScope pushPageFlowScope() {
        if (pageFlowScopeStack == null) {
            pageFlowScopeStack = new Stack<PageFlowScope>();
        }
        PageFlowScope pageFlowScope = new PageFlowScope();
        pageFlowScopeStack.push(pageFlowScope);
        return pageFlowScope;

    }
    
    /**
     * Returns null when the stack is absent or empty instead of throwing.
     */
    public PageFlowScope popPageFlowScope() {
        PageFlowScope previous = null;
        if (isPageFlowScopeAvailable()) {
            previous = pageFlowScopeStack.pop();
        }
        return previous;
    }

    /**
     * Never returns null: when no scope is available a new one is pushed first.
     */
    public PageFlowScope peekPageFlowScope()
    {
        if (!isPageFlowScopeAvailable()) {
            pushPageFlowScope();
        }
        return pageFlowScopeStack.peek();
        
    }

    /**
     * Pops and clears each scope, then drops the stack so a later push starts fresh.
     */
    private void releasePageFlowScopeStack() {
        if (pageFlowScopeStack == null) {
            return;
        }
        while (!pageFlowScopeStack.isEmpty()) {
            PageFlowScope pageFlowScope = pageFlowScopeStack.pop();
            pageFlowScope.clear();
        }
        pageFlowScopeStack = null;
    }

    private boolean isPageFlowScopeAvailable() {
        if (pageFlowScopeStack == null || pageFlowScopeStack.isEmpty()) {
            return false;
        }
        return true;
    }

  
  public void setAuthenticationResetNeeded(boolean needed) 
    {
        _authenticationResetNeeded = needed;
    }

    public final boolean isAuthenticationResetNeeded() 
    {
        return _authenticationResetNeeded;
    }
    
    /**
     * Backed by an AtomicBoolean that starts true, so the flush is enabled until switched off.
     */
    public final void setBackgroundEventFlushEnabled(boolean enabled) 
    {
        _backgroundEventFlushEnabled.set(enabled);
    }

    public final boolean isBackgroundEventFlushEnabled() 
    {
        return _backgroundEventFlushEnabled.get();
    }
    
    /**
     * Both switches empty the recorded values, so turning recording on or off always starts from
     * an empty map.
     */
    public void enableDceRecording()
    {
        synchronized(_recordedDceValues)
        {
            _recordedDceValues.clear();
            _recordDces = true;
        }
    }
    
    public void disableDceRecording()
    {
        synchronized(_recordedDceValues)
        {
            _recordedDceValues.clear();
            _recordDces = false;
        }
    }
    
    /**
     * Copies under the lock and wraps the copy, so the returned snapshot is unaffected by later
     * recording.
     */
    public final Map<String, Object> getRecordedDceValues()
    {
        synchronized(_recordedDceValues)
        {
            return Collections.unmodifiableMap(new HashMap(_recordedDceValues));
        }
    }
    
    /**
     * Later values overwrite earlier ones under the same name, and property and provider keys
     * share one map: property "x"=1 followed by provider "x"=2 leaves x mapped to 2.
     */
    public final void recordDce(final DataChangeEvent dce)
    {
        if (_recordDces)
        {
            // hold the ELandDCEGlobalLock and then sync on the value map
            // while recording the values of this event
            GlobalLocks.getLock("ELandDCEGlobalLock");
            try 
            { 
                synchronized(_recordedDceValues) 
                {
                    for (PropertyChangeEvent event : dce.getPropertyChanges()) 
                    {
                        String name = event.getPropertyName();
                        Object value = event.getNewValue();
                    
                        _recordedDceValues.put(name, value);
                    }
                    
                    for (ProviderChangeEvent event : dce.getProviderChanges()) 
                    {
                        String name = event.getProviderKey();
                        Object value = event.getNewValue();
                    
                        _recordedDceValues.put(name, value);
                    }
                }
            } finally {
                // Released in finally so the global lock is freed even if reading the event
                // throws.
                GlobalLocks.releaseLock("ELandDCEGlobalLock");
            }
        }
    }


       
  /**
   * Transitions to state 5 without updating the validation context, empties scopes, registries and
   * the variable mapper, restarts the binding context and releases the metadata manager, then
   * transitions to state 6.
   */
  public void restart() {
    MonitorUtil.monitorFunction("restart", getId(), Level.FINE, "framework.restart", () -> {

    transition(5, false);
    resetViewScope();
    while (isPageFlowScopeAvailable()) {
        popPageFlowScope();
    }
    // Popped scopes are dropped here without being cleared, unlike releasePageFlowScopeStack.
    pageFlowScopeStack = null;
    if (bindingContext != null)
      bindingContext.restart();
    beanDefRegistry.clear();
    classValidators.clear();
    defaultValues.clear();
    keyAttributes.clear();
    variableMapper.clear();
    volatileExpressions.clear();
    if (validationScope != null)
      validationScope.clear();
    
    // Released but not nulled, unlike release, so getMetaDataFrameworkManager still returns the
    // same object.
    if (this.mdfm != null)
        mdfm.release();
    transition(6, false);
    });
  }
    
    
    
  void loadResourceBundles() {
        // getAndSet lets only one caller load the bundles until release resets the flag;
        // application bundles are copied before the feature's own bundles are loaded.
        if (!_resourceBundlesLoaded.getAndSet(true))
        {
            _copyApplicationBundles();
            AdfmfJavaUtilitiesInternal.loadBundles(this, 
            ContainerMetaDataManager.getFeaturesLoadBundles(this.getId()));
        }
    }
  
  /**
   * For each application bundle, attaches the hidden background feature to read the bundle
   * variable from its EL context, then attaches this context and registers the same bundle object
   * under the same variable name. Any failure is logged at SEVERE and ends the loop, skipping the
   * remaining bundles.
   */
  private void _copyApplicationBundles() {
      List<LoadBundleDefinition> bundles = ContainerMetaDataManager.getApplicationDefinition().getLoadBundles();
      if (bundles != null) 
      {
        FeatureContext hiddenFeatureCtx = null;
        // getInstance runs before the try, so this throws when no context is attached to the
        // thread.
        FeatureContext currentFeatureCtx = getInstance();
        try 
        {
            // the application bundles are read from the hidden background feature
            hiddenFeatureCtx = EmbeddedFeatureContextManager.getInstance().getFeatureContext("_HIDDEN_BACKGROUND_FEATURE_");
            for (LoadBundleDefinition flb : bundles) 
            {
                // Reattached on every iteration because the previous iteration may have left this
                // context attached.
                hiddenFeatureCtx.threadAttach();    
                MafElContext elContext = EmbeddedFeatureContextManager.getInstance().getMafELContext();                
                Object existing = AdfmfJavaUtilitiesInternal.getVariableInContext(elContext, flb.getVar());
                if (existing instanceof XliffResourceBundle) {
                    // copy the bundle into this feature's EL context
                    XliffResourceBundle bundle = (XliffResourceBundle)existing;
                    this.threadAttach();
                    elContext = EmbeddedFeatureContextManager.getInstance().getMafELContext();
                    // The value expression wraps the same bundle instance, so both features share
                    // one bundle object.
                    ValueExpression valExp = elContext.getExpressionFactory().createValueExpression(bundle, XliffResourceBundle.class);
                    elContext.getVariableMapper().setVariable(flb.getVar(), valExp);
                }
            }
        } 
        catch (Throwable t) 
        {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, EmbeddedFeatureContextManager.class, 
                                "_copyApplicationBundles", t.getClass().getName());
                Trace.log(Utility.FrameworkLogger, Level.FINE, EmbeddedFeatureContextManager.class, 
                          "_copyApplicationBundles", t.getLocalizedMessage());
            }
        }
        finally {
            currentFeatureCtx.threadAttach();
        }
      }
  }
    
    

  
  
  protected String credentialStoreKey = null;

  /**
   * Null until initialize finds CPX paths, and set back to null by release.
   */
  protected AmxBindingContext bindingContext = null;

  /**
   * Constructed with this context; setDataChangeManager can replace it, and release only clears
   * its pending events.
   */
  protected DataChangeManager dataChangeMgr = new DataChangeManager( this );
  /**
   * Kept across release, which only releases its contents.
   */
  protected OperationDelegateManager odm = new OperationDelegateManager();
  
  

  private MetaDataFrameworkManager mdfm = null;

  /**
   * Final maps that are cleared in place by release and restart, never replaced.
   */
  private final Map defaultValues = new HashMap();

  private final Map keyAttributes = new HashMap();

  private final Map classValidators = new HashMap();

  private final Map beanDefRegistry = new HashMap();
  /**
   * Immutable empty lists until initialize replaces them with the paths read from adfm.xml.
   */
  private List<String> _cpxPaths = Collections.emptyList();
  private List<String> _featureDcxPaths = Collections.emptyList();

  protected URL[] featurePathURLs = null;
  /**
   * Creation time in milliseconds, shown by toString.
   */
  protected long created = System.currentTimeMillis();

  // Additional white list entries for serialization
  protected List<String> additionalWhiteListEntries = new ArrayList<String>();
  
  /**
   * Null until the first push, and nulled again by release and restart.
   */
  private Stack <PageFlowScope> pageFlowScopeStack = null;

  private final FeatureElInterface elInterface = new FeatureElInterface();
  private final Scope viewScope = new ManagedBeanAwareScope("viewScope");
  
  /**
   * Set by the constructor's resetValidationContext call and replaced on every later call to it.
   */
  private ValidationContext validationScope = null;
  
  /**
   * ConcurrentSkipListSet allows concurrent access without external locking, keeps the strings
   * sorted and rejects null elements.
   */
  private Set<String> volatileExpressions = new ConcurrentSkipListSet<String>();

  private SecurityContextImpl securityContext = null;
    
  private AdfBundle adfBundle = new AdfBundle();  
  private MafVariableMapper variableMapper = new MafVariableMapper();
  
  private boolean _authenticationResetNeeded = false;
    private AtomicBoolean _backgroundEventFlushEnabled = new AtomicBoolean(true);
    
  /**
   * Written only while holding the _recordedDceValues monitor, which also guards the map below.
   */
  private boolean _recordDces = false;
  private Map<String, Object> _recordedDceValues = new HashMap<String, Object>();

    private AtomicBoolean _resourceBundlesLoaded = new AtomicBoolean(false);

}
