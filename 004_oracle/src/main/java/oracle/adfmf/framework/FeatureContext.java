package oracle.adfmf.framework;

import com.oracle.vm.channel.VMMessageHandler;

import java.util.logging.Level;

import oracle.adfmf.Constants;
import oracle.adfmf.feature.LifeCycleListener;
import oracle.adfmf.feature.LifeCycleStateModel;
import oracle.adfmf.framework.contract.adf.AdfMessageHandlerFactory;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.message.ApplicationRequestHandler;
import oracle.adfmf.framework.message.adf.AdfApplicationRequest;
import oracle.adfmf.framework.message.adf.AdfRequestHandler;
import oracle.adfmf.framework.message.adf.AdfResponse;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * FeatureContext provides context specific to the container,
 * includes:
 * <ul>
 * <li> Feature ID, name and feature index
 * <li> The class loader and lifecycle state of the feature
 * </ul>
 *
 */
public abstract class FeatureContext implements ApplicationRequestHandler {

    public FeatureContext() {
    }

    /**
     * This constructor is package-private, and the factory finds it reflectively by the exact
     * parameter list (FeatureContextManager, Integer, String, String). Changing these types breaks
     * that lookup. A null ChannelId throws NullPointerException when unboxed into index.
     */
    FeatureContext(FeatureContextManager fcm, Integer ChannelId, String id, String name) {
        this.index = ChannelId;
        this.id = id;
        this.name = name;
        this.fcm = fcm;

        // Indices below the number of standard startup framework features are marked as framework
        // features. For example, with three entries, indices 0 to 2 qualify.
        if (this.index < Constants.STANDARD_STARTUP_FRAMEWORK_FEATURES.length)
            setFrameworkFeature(true);
    }

    /**
     * Save the current class loader, and then set the one run
     * in context of the feature on the running thread.
     * @return the class loader previously set on the thread
     */
    public ClassLoader threadAttach() {
        // save the current class loader for this thread so it can be replaced
        final ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // The context is attached even when the feature has no class loader, so
        // getCurrentFeatureId works either way.
        threadLocalFCA.set(this);

        // set the current thread class loader to the one for this feature
        ClassLoader featureLoader = getClassloader();

        // Without a feature loader, the thread keeps its current context class loader.
        if (featureLoader != null)
            Thread.currentThread().setContextClassLoader(featureLoader);
        // Pass this value to threadDetach to restore the thread. It is null if the thread had no
        // context loader.
        return loader;
    }

    /**
     * Sets the thread local FeatureContext to null and
     * will reset the thread context class loader to the loader passed into the method.
     * The param may be null, in which case the thread context
     * class loader is not reset, but only the threadlocal FeatureContext is set to null.
     * @param loader previous classloader for the thread
     * @see #threadAttach
     */
    public void threadDetach(ClassLoader loader) {
        // A null loader leaves the context class loader untouched, so the feature's loader stays
        // on the thread.
        if (loader != null) {
            Thread.currentThread().setContextClassLoader(loader);
        }
        // Cleared unconditionally, so getCurrentFeatureId returns "" on this thread afterwards.
        threadLocalFCA.set(null);
    }

    /**
     * Set feature state to pre activation but doesn't fully activate the feature
     *
     * @throws IllegalStateException If this feature is not available.
     *
     * @see #activate
     */
    public void preActivateFeature() throws IllegalStateException {
        if (!isAvailable()) {
            String msg = Utility.getResourceString("oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40016", id);

            if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                Trace.logWarning(Utility.FrameworkLogger, FeatureContext.class, "preActivateFeature", msg);
            }
            throw new IllegalStateException(msg);
        }

        // pre-activation state
        transition(1);
        // The transition to pre-activation has already happened at this point. The manager's
        // current feature id changes only for features allowed to become current that are not
        // sliding windows.
        if (isCanBecomeCurrent() && !Utility.isSlidingWindow(this.id)) {
            fcm.setCurrentFeatureContextId(this.id);
        }
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), 
                      "preActivateFeature", "Feature [{0}] has just been pre-activated.",
                      new Object[] { this.id });
        }
    }

    /**
     * Activate this feature.
     *
     * <p/>
     * This is typically called on context switch.
     *
     * @throws IllegalStateException If this feature is not available.
     */
    public void activate() throws IllegalStateException {

        if (!isAvailable()) {
            String msg = Utility.getResourceString("oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40016", id);

            if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                Trace.logWarning(Utility.FrameworkLogger, FeatureContext.class, "activate", msg);
            }
            throw new IllegalStateException(msg);
        }

        // activation state
        this.transition(2);
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(), 
                      "activate", "Feature [{0}] has just been activated.", 
                      new Object[] { this.id });
        }
    }

    /**
     * Deactivate this feature.
     *
     * <p/>
     * This is typically called on context switch.
     */
    public void deactivate() {

        // Unlike activate and preActivateFeature, deactivating an unavailable feature only logs a
        // warning and still moves it to the deactivation state.
        if (!isAvailable() && Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
            Trace.logWarning(Utility.FrameworkLogger, FeatureContext.class, "deactivate", "oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40016",
                             new Object[] { this.id });
        }
        // deactivation state
        this.transition(3);
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, FeatureContext.class, 
                      "deactivate", "Feature [" + this.id + "] has just been deactivated.");
        }
    }

    /**
     * Initializes the Feature: obtains its channel and moves it to the initialization state.
     */
    public void initialize() {
        // The channel lookup and the move to the initialization state run once per initialized
        // cycle. After release clears the flag, the next call runs them again.
        if (!initialized) {

            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                Trace.log(Utility.FrameworkLogger, Level.FINEST, this.getClass(), 
                          "initialize", "oracle.adfmf.resource.SharedInfoBundle", 
                          "ADF-MF-40007", new Object[] { this.id });
            }
            // Called for its side effect of creating the shared channel on first use; the result
            // is not needed here.
            getAdfChannel();
            /* Mark the feature as initialized */
            this.featureStateModel.transition(0);

            if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
                Trace.logInfo(Utility.FrameworkLogger, FeatureContext.class, "initialize", "oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40008",
                              new Object[] { this.id });
            }
            
            
        }
        // Set on every call, so calling initialize on a feature that is already initialized still
        // marks it available again.
        available = true;
        initialized = true;

    }

    public AdfResponse handle(final AdfApplicationRequest request) {
        AdfResponse response = null;
        if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
            Trace.logInfo(Utility.FrameworkLogger, FeatureContext.class, "handle", "oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40006");
        }

         // An unavailable non-framework feature is only logged; the request is still processed.
         if(!isFrameworkFeature()&&!isAvailable())
             Trace.logInfo(Utility.FrameworkLogger, FeatureContext.class, "handle", "oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40017",new Object[] {this.id});
        try {
            // The handler is picked from both the request and the concrete subclass of this
            // context.
            AdfRequestHandler handler = AdfMessageHandlerFactory.getAdfRequestHandler(request, this.getClass());

            if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
                Trace.logInfo(Utility.FrameworkLogger, FeatureContext.class, "handle", "oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40009",
                              new Object[] { handler.getClass().getName() });
            }
            // Lets code run by the handler on this thread see isPrimaryRequestThread as true.
            threadLocalPrimaryThread.set(Boolean.TRUE);
            // Subclasses must implement FeatureContextAccessor. Otherwise the cast fails and the
            // generic catch below turns the failure into an error response.
            response = handler.process((FeatureContextAccessor) this);
            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, FeatureContext.class, "handle", "FeatureContext response = {0}", 
                          new Object[] { response });
            }
        } catch (AdfException ae) {
            // Every exception is turned into an error response, so no exception leaves this block.
            response = AdfMessageHandlerFactory.getErrorResponse(request, ae);
        } catch (Exception e) {
            response = AdfMessageHandlerFactory.getErrorResponse(request, new AdfException(e));
        }
        
        // Add the feature index to the response header.
        response.getHeader().setFeatureIndex(request.getHeader().getFeatureIndex());
        
        return response;
    }

    /**
     * @param listener
     */
    public void addLifecycleListener(LifeCycleListener listener) {
        if (listener != null)
            this.featureStateModel.registerListener(listener);
    }

    /**
     * @param classname
     */
    public void addLifecycleListener(String classname) {
        if (Utility.isNotEmpty(classname))
            this.featureStateModel.registerListener(classname);
    }

    /**
     * @param classname
     */
    public void removeLifecycleListener(String classname) {
        if (Utility.isNotEmpty(classname))
            this.featureStateModel.unregisterListener(classname);
    }

    /**
     * @param listener
     */
    public void removeLifecycleListener(LifeCycleListener listener) {
        if (listener != null)
            this.featureStateModel.unregisterListener(listener);
    }

    /**
     * A missing value counts as false, matching the thread-local's initial value.
     */
    public boolean isPrimaryRequestThread() {
        Boolean b = threadLocalPrimaryThread.get();
        return b == null ? false : b.booleanValue();
    }
    public boolean isBackgroundThread() {
        return !isPrimaryRequestThread();
    }

    /**
     * Returns the ADF channel for this feature's channel index,
     * creating it on first use.
     *
     * @return the ADF channel
     */
    public AdfChannel getAdfChannel() {
        
        // Lock-free fast path. The volatile fields make an instance published inside the
        // synchronized block visible here fully constructed.
        if(_sControlChannel!=null&&index == 0) {
            return _sControlChannel;
        }
        if(_sMafChannel!= null && index != 0)
            return _sMafChannel;
        
        // Locking on the class means concurrent first calls create at most one channel of each
        // kind, shared by every feature context.
        synchronized (FeatureContext.class) {
            // Inside the lock, index 0 gets the control channel on channel 0, and every other
            // index shares the single channel created on channel 1.
            if (index == 0) {
                if (_sControlChannel == null) {
                    _sControlChannel = new AdfControlChannel(0);
                }
                return _sControlChannel;
            }
            else {
                if (_sMafChannel == null) {
                    _sMafChannel = new AdfChannel(1);
                }
                return _sMafChannel;
            }
        }       
    }

    public VMMessageHandler getMessageHandler() {
        return null;
    }

    public boolean isAvailable() {
        return available;
    }

    /**
     * release runs only on a change from available to unavailable, so setting false twice releases
     * once. release also clears initialized.
     */
    public void setAvailable(boolean available) {
        //If we are becoming unavailable do the release now.
        if (this.available&&!available)
            release();
        this.available=available;
        if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
            if(available){
                Trace.logInfo(Utility.FrameworkLogger, FeatureContext.class, "setAvailable", "oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40029",
                              new Object[] { this.id });

            }else {
                Trace.logInfo(Utility.FrameworkLogger, FeatureContext.class, "setAvailable", "oracle.adfmf.resource.SharedInfoBundle", "ADF-MF-40030",
                              new Object[] { this.id });

            }
        }
        
    }

    
    /**
     * Besides reporting the flag, this attaches the context to the thread and installs its class
     * loader. It does not return the previous loader for threadDetach.
     */
    public boolean isInitialized() {
        threadLocalFCA.set(this);
        if (classloader != null) {
            Thread.currentThread().setContextClassLoader(classloader);
        }
        return initialized;
    }

    public int getIndex() {
        return this.index;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Returns the current feature context id for the current running thread.
     *
     * @return the current feature context id for the current running thread.
     */
    public static String getCurrentFeatureId() {
        String id = null;
        if (threadLocalFCA != null) {
            FeatureContext fc = threadLocalFCA.get();
            if (fc != null)
                id = fc.getId();

        }
        // Never returns null: with no context attached, or no id set, the result is "".
        return id == null ? "" : id;  
    }
    
    /**
     * Returns the current feature context name for the current running thread.
     *
     * @return the current feature context name for the current running thread.
     */
    public static String getCurrentFeatureName() {
        String name = null;
        if (threadLocalFCA != null) {
            FeatureContext fc = threadLocalFCA.get();
            if (fc != null)
                name = fc.getName();

        }
        // Returns "" rather than null when nothing is attached or the name is unset.
        return name == null ? "" : name; 
    }

    /**
     * Transitions to specified state.
     *
     * @param state The new state.
     */
    public void transition(int state) {

        // State ids used in this class: 0 initialization, 1 pre-activation, 2 activation, 3
        // deactivation, 4 release.
        this.featureStateModel.transition(state);

    }

    /**
     * Tells if the framework feature or a feature that was part of the automatic
     * startup process.
     *
     */
    public boolean isFrameworkFeature() {
        return this.frameworkFeature;
    }

    /**
     * Sets an indication if the feature is the framework feature or a feature that was part of the automatic
     * startup process.
     *
     */
    public void setFrameworkFeature(boolean yn) {
        this.frameworkFeature = yn;
    }

    public boolean isCanBecomeCurrent() {
        return canBecomeCurrent;
    }

    public void setCanBecomeCurrent(boolean canBecomeCurrent) {
        this.canBecomeCurrent = canBecomeCurrent;
    }

    /**
     * Moves the feature to the release state and marks it unavailable and uninitialized.
     */
    public void release() {
        // The release transition runs while the feature is still marked available and initialized;
        // the flags are cleared only afterwards.
        transition(4);
        available = false;
        initialized = false;
    }

    /**
     * Gets the current state
     *
     * @return The current state
     */
    public String getCurrentState() {
        return this.featureStateModel.getCurrentState();
    }

    /**
     * Gets the current state id
     *
     * @return The current state ID
     */
    public int getCurrentStateId() {
        return this.featureStateModel.getCurrentStateId();
    }

    protected ClassLoader getClassloader() {
        return classloader;
    }

    protected LifeCycleStateModel getFeatureStateModel() {
        return featureStateModel;
    }

    protected FeatureContextManager getFcm() {
        return fcm;
    }


    /**
     * Static, so one control channel and one other channel serve all feature contexts in the
     * process.
     */
    private static volatile AdfControlChannel _sControlChannel;
    private static volatile AdfChannel _sMafChannel;
    private boolean available = false;
    /**
     * ClassLoader of this feature, set on the thread by threadAttach
     */
    protected volatile ClassLoader classloader = null;


    protected boolean initialized = false;
    private int index = -1;
    private String id = null;
    private String name = null;
    private FeatureContextManager fcm = null;
    private boolean frameworkFeature = false;
    private LifeCycleStateModel featureStateModel = new LifeCycleStateModel();
    private boolean canBecomeCurrent = true;
    /**
     * Static and per thread rather than per context: the flag belongs to the thread, whichever
     * feature it serves.
     */
    private static ThreadLocal<Boolean> threadLocalPrimaryThread = new ThreadLocal<Boolean>(){
        protected synchronized Boolean initialValue() {
                return Boolean.FALSE;
            }
    };

    // Feature context attached to the running thread.
    // Inheritable, so threads spawned while a feature is attached run in that feature's context.
    protected static ThreadLocal<FeatureContext> threadLocalFCA = new InheritableThreadLocal<FeatureContext>();

    /**
     * The factory loads these class names reflectively, so renaming or moving those classes
     * requires updating these strings.
     */
    public static final String NATIVE_FC_TYPE = "oracle.adfmf.framework.NativeFeatureContext";
    public static final String EMBEDDED_FC_TYPE = "oracle.adfmf.framework.EmbeddedFeatureContext";

    @Deprecated
    protected static final String DATABINDING_REGISTRY_FILE = "META-INF/adfm.xml";

}
