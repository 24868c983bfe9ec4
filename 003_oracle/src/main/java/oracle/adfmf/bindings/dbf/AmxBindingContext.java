package oracle.adfmf.bindings.dbf;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;

import oracle.adf.model.DataControlFactory;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.cache.CacheProvider;
import oracle.adfmf.cache.SimpleCache;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.AdfmfConfigDefinition;
import oracle.adfmf.dc.DataProviderManager;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.event.DataChangeManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.metadata.cache.MetaDataFrameworkManager;
import oracle.adfmf.metadata.cpx.ApplicationDefinition;
import oracle.adfmf.metadata.cpx.PageDefinitionUsageDefinition;
import oracle.adfmf.metadata.cpx.PageMapDefinition;
import oracle.adfmf.metadata.dcx.DataControlConfigsDefinition;
import oracle.adfmf.metadata.dcx.XmlBasedDataControlDefinition;
import oracle.adfmf.metadata.page.PageDefDefinition;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * This class manages access to the active view page's AmxBindingContainer.
 *
 * It also manages DataControl instances through a stack of data control contexts;
 * each context caches the DataControl instances that have been created within it.
 *
 * When the AmxBindingContext instance is released, release() is called for each
 * DataControl instance.
 */
public class AmxBindingContext implements Map<Object, Object>, CacheProvider {
    public static final String BINDINGCONTEXT_SCOPE_NAME = "data";
    private static final String DATACONTROL_TYPE_NAME = DataControl.class.getName();
    private static final String DATA_PROVIDER_MANAGER_TYPE_NAME = DataProviderManager.class.getName();
    private static final String APP_ROOT = "/";
    private Stack<SimpleCache> dataControlContextStack = null;
    private int maximumStackDepth = -1; // data control context stack depth
    private HashMap<Object, Object> values = new HashMap<Object, Object>();
    private final ApplicationDefinition metaData;
    private AmxBindingContainer currentBindingContainer = null;
    private String currentPageDefKey = null;
    private EmbeddedFeatureContext featureContext = null; 

    /**
     * Construct a new AmxBindingContext instance.
     *
     * @param cpx Meta data definition for the DataController/DataContainer
     * @param featureContext The feature context that owns the AmxBindingContext instance
     */
    private AmxBindingContext(ApplicationDefinition cpx, EmbeddedFeatureContext featureContext) {
        this.metaData = cpx;
        this.featureContext = featureContext;

        // The first data control context is pushed here so data controls can be created right
        // after construction. If the configured maximum depth is 0, the push is refused and the
        // stack stays null.
        pushDataControlContext();
    }

    /**
     * Get an AmxBindingContent instance used to track binding references for
     * a feature context instance.
     *
     * @param cpx Meta data definition for the DataController/DataContainer
     * @param featureContext The feature context that owns the AmxBindingContext instance
     * @return A new AmxBindingContext instance
     */
    public static AmxBindingContext getBindingContext(ApplicationDefinition cpx, EmbeddedFeatureContext featureContext) {
        AmxBindingContext bCtx = new AmxBindingContext(cpx, featureContext);
        return bCtx;
    }

    /**
     * Get the AmxBindingContainer instance for the currently active view
     * page.
     *
     * @return The currently active view page's AmxBindingContainer instance
     */
    public synchronized AmxBindingContainer getCurrentBindingContainer() {
        return currentBindingContainer;
    }

    /**
     * Get the key of the view page resource identifying the current binding container.
     *
     * @return The key of the currently active binding container
     */
    public synchronized String getCurrentPageDefKey() {
        return currentPageDefKey;
    }

    /**
     * Set the AmxBindingContainer instance for the currently active view
     * page.
     *
     * @param pageDefKey Key identifying the new active view page
     * @return The new active view page's AmxBindingContainer instance
     */
    public synchronized AmxBindingContainer setCurrentBindingContainer(String pageDefKey) {
        // send event to notify listeners that we are about to transition to a new page
        PropertyChangeEvent pce = new PropertyChangeEvent(this, "bindings", null, null);
        // The transition event is queued before the old container is released and carries null old
        // and new values, so it only signals that the bindings change. It is addressed to this
        // feature's own context id.
        this.featureContext.getDataChangeManager().enqueueContextEvent(this.featureContext.getContextId(), pce);

        // The previous container is always released before the new one is loaded. An empty or null
        // key leaves no current container.
        if (currentBindingContainer != null) {
            currentBindingContainer.release();
            currentBindingContainer = null;
        }
        currentPageDefKey = pageDefKey;
        if (Utility.isNotEmpty(pageDefKey)) {
            currentBindingContainer = loadContainerById(pageDefKey);
        }

        // The second argument is true whenever no container was loaded, which covers both an empty
        // key and a page that could not be resolved.
        EmbeddedFeatureContext.getInstance().resetValidationContext(pageDefKey, currentBindingContainer == null);

        return currentBindingContainer;
    }

    /**
     * Determine the resource path of the PageDefinition XML metadata resource for
     * the view identified by the given page usage id.
     *
     * @param id Page usage id
     *
     * @return The PageDefinition XML metadata resource path, or an empty string if unknown
     */
    private String resolvePageDefPath(String id) {
        String path = "";

        PageDefinitionUsageDefinition pdUsageDef = this.metaData.getPageUsageDefinition(id);
        if (pdUsageDef != null) {
            path += pdUsageDef.getPath();

            // Dots in the usage path become directory separators. For example,
            // "view.pageDefs.homePageDef" becomes "view/pageDefs/homePageDef.xml".
            return path.replace('.', '/') + ".xml";
        }

        return path;
    }

    /**
     * Load an AmxBindingContainer instance corresponding to the view page
     * selected based on the provided identifier.  An identifier containing a '.'
     * is treated as a view page path and resolved to a page usage id through the
     * page map; otherwise it is used as the page usage id directly.
     *
     * The page usage id is used to determine the view metadata (XML file)
     * resource backing the newly constructed AmxBindingContainer instance.
     *
     * @param id View page's resource path or page usage id.
     *
     * @return The AmxBindingContainer instance for the requested view page.
     */
    private AmxBindingContainer loadContainerById(String id) {
        AmxBindingContainer result = null;

        // Only an id with a dot after its first character is treated as a page path. Ids without a
        // dot, or with a leading dot, are used directly as page usage ids.
        if (id.indexOf('.') > 0) {
            PageMapDefinition pageMap = this.metaData.getPageMapDefinition(id);
            // if no pageMap is returned, try adding the app root "/" to the id
            if (pageMap == null && !id.startsWith(APP_ROOT))
            {
                pageMap = this.metaData.getPageMapDefinition(APP_ROOT + id);
            }
            if (pageMap == null) {
                if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                    Trace.log(Utility.FrameworkLogger, Level.FINE, AmxBindingContext.class, "loadContainerById",
                              "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11043", new Object[]{id});
                }

                // An unknown page is not an error here. It is logged at FINE and leaves no current
                // binding container.
                return result;
            }

            id = pageMap.getUsageId();
        }

        String pageDefPath = resolvePageDefPath(id);

        if (Utility.isNotEmpty(pageDefPath)) {
            PageDefDefinition pageDef =
                MetaDataFrameworkManager.getInstance().getPageDefDefinitionByLocation(pageDefPath);
            AmxBindingContainer bc = AmxBindingContainer.getBindingContainer(pageDef, this);

            result = bc;
        }

        return result;
    }

    /**
     * Load an DataControl instance corresponding to the provided
     * id.  The implementation will use the id to lookup the data control factory declaration
     * in the metadata context to determine the class to load.  Once loaded the
     * implementation will call the newly loaded DataControlFactory implementations
     * createDataControl(), passing the id value as the name.  This id may
     * be used internally by the DataControlFactory instance to select the desired
     * object to be accessed.
     *
     * @param id DataControlFactory identifier
     *
     * @return The DataControl instance for the requested id.
     */
    private Object loadDataControlById(String id) {
        XmlBasedDataControlDefinition dcd = null;
        DataControlFactory dcFactory = null;
        DataControl dcAdapter = null;
        DataControlConfigsDefinition dcxDef = null;

        // fetch the datacontrol factory class name from the CPX file
        if (this.metaData.getDataControlUsageDefinition(id) == null) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, AmxBindingContext.class, "loadDataControlById",
                                "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11044", new Object[]{id});
            }
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                   "ADF-MF-11044", new Object[]{id});
        }

        // fetch the datacontrol attributes from the DCX file
        try {
            dcxDef = MetaDataFrameworkManager.getInstance().getDataControlConfig();
        } catch (Exception e) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, AmxBindingContext.class, "loadDataControlById",
                                "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11045",
                                new Object[]{id});
            }
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                   "ADF-MF-11045", new Object[]{id});
        }

        if (dcxDef == null || (dcd = dcxDef.getXmlBasedDataControl(id)) == null) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, AmxBindingContext.class, "loadDataControlById",
                                "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11046", new Object[]{id});
            }
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                   "ADF-MF-11046", new Object[]{id});
        }

        // try to load the datacontrol factory class
        try {
            dcFactory = (DataControlFactory) Utility.loadClass(dcd.getFactoryClass()).newInstance();
        } catch (Exception e) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, AmxBindingContext.class, "loadDataControlById",
                                "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11047",
                                new Object[]{id});
            }
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                   "ADF-MF-11047", new Object[]{id});
        }

        // try to instantiate an instance of datacontrol; this will
        // not happen until we know the factory class was loaded successfully
        try {
            // Capacity 1 with load factor 1 holds the single "name" entry without resizing.
            Map<String, String> name = new HashMap<String, String>(1, 1);

            // pass the data control id to the factory as its name
            name.put("name", id);

            dcAdapter = dcFactory.createDataControl(this, dcd, name);

            // A name mismatch is only logged. The returned control is still used under the
            // requested id.
            if (!id.equals(dcAdapter.getName())) {
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(Utility.FrameworkLogger, AmxBindingContext.class, "loadDataControlById",
                                    "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11048",
                                    new Object[]{dcAdapter.getName(), id});
                }
            }

            return dcAdapter;
        } catch (Exception e) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, AmxBindingContext.class, "loadDataControlById",
                                "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11049",
                                new Object[]{id, e.getClass().getName()});
                Trace.log(Utility.FrameworkLogger, Level.FINE,AmxBindingContext.class, "loadDataControlById",
                        e.getLocalizedMessage());
            }

            // An AdfException from the factory is rethrown unchanged to keep its own message key.
            // Any other exception is wrapped under ADF-MF-11049.
            if (e instanceof AdfException) {
                throw (AdfException)e;
            } else {
                throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                       "ADF-MF-11049", new Object[]{id, e});
            }
        }
    }

    /** Get the PageDefDefinition object by pagePath
     *  Also searches for the pagePath in the pageMapDefinition.pageUsage and 
     *  loads the PageDefDefinition.
     *  @param pagePath - name or path of amx page
     *  @return PageDefDefinition
     */
    public PageDefDefinition getPageDefByPagePath(String pagePath) {
        // Page paths are resolved to usage ids exactly as in loadContainerById, but an unknown
        // page logs a WARNING. Only the definition is returned, and no binding container is built.
        if (pagePath.indexOf('.') > 0) {
            PageMapDefinition pageMap = this.metaData.getPageMapDefinition(pagePath);
            // if no pageMap is returned, try adding the app root "/" to pagePath
            if (pageMap == null && !pagePath.startsWith(APP_ROOT))
            {
                pageMap = this.metaData.getPageMapDefinition(APP_ROOT + pagePath);
            }
            if (pageMap == null) {
                if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
                    Trace.logWarning(Utility.FrameworkLogger, AmxBindingContext.class, "getPageDefByPagePath",
                                  "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11043", new Object[]{pagePath});
                }

                return null;
            }

            pagePath = pageMap.getUsageId();
        }
        String pageDefPath = resolvePageDefPath(pagePath);
        if (Utility.isNotEmpty(pageDefPath))
        {
            return MetaDataFrameworkManager.getInstance().getPageDefDefinitionByLocation(pageDefPath);
        }
        return null;
    }
    
    /**
     * Only the top context is searched. Each context is built with this object as its provider, so
     * a missing id reaches fetch and is loaded there. The same id can therefore yield a different
     * instance at each stack level.
     */
    public Object getDataControlById(String id) {
        SimpleCache dataControls = getCurrentDataControlContext();

        return dataControls.get(id, DATACONTROL_TYPE_NAME);
    }

    /**
     * Return the DataProviderManager instance associated with this binding context.
     * Note:  there is only valid instance for each binding context.
     *
     * @return The DataProviderManager instance for this context.
     */
    public DataProviderManager getDataProviderManager() {
        // Every pushed context gets its own DataProviderManager, so the instance returned changes
        // after each push or pop.
        SimpleCache dataControls = getCurrentDataControlContext();

        // the DataProviderManager is cached using the DATA_PROVIDER_MANAGER_TYPE_NAME
        // as both the id and type; since it will only ever have a single instance in the SimpleCache.
        return (DataProviderManager)dataControls.get(DATA_PROVIDER_MANAGER_TYPE_NAME,
                                                     DATA_PROVIDER_MANAGER_TYPE_NAME);
    }

    /**
     * release all resources associated with this context
     */
    public void release() {
        // The container is released before the data control contexts. Afterward the stack is null
        // until the next push, which restart or the next lookup performs.
        if (currentBindingContainer != null) {
            currentBindingContainer.release();
        }

        currentBindingContainer = null;
        currentPageDefKey = null;
        releaseDataControlContextStack();
    }

    /**
     * Re-initialize the binding context so that it can be reused.
     */
    public void restart() {
        // make sure we have released all references to AmxBindingContainer/AmxControlBindings/DataBindings
        release();

        // make sure the data control context stack is initialized and initialized with
        // at least one data control cache that allows the feature context to create
        // new data controls
        pushDataControlContext();
    }
    
    /**
     * Is a data control context stack available?
     */
    private boolean isDataControlContextAvailable() {
        if (this.dataControlContextStack == null || this.dataControlContextStack.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Return the EmbeddedFeatureContext instance associated with the class
     * instance.
     *
     * @return The EmbeddedFeatureContext instance
     */
    EmbeddedFeatureContext getFeatureContext() {
        return this.featureContext;
    }

    /**
     * Get the data control context stack depth
     */
    public int getDataControlStackDepth() {
        if (isDataControlContextAvailable())
            return dataControlContextStack.size();
        return 0;
    }

    /**
     * Get the configured maximum stack depth allowed for the data control context stack
     */
    public int getMaximumDataControlStackDepth() {
        // A negative value means the config has not been read yet. After the first read the value
        // is cached.
        if (this.maximumStackDepth < 0) {
            AdfmfConfigDefinition mafConfig = ContainerMetaDataManager.getAdfmfConfigDefinition();
            this.maximumStackDepth = mafConfig.getMaximumDataControlContextDepth();
        }
        return this.maximumStackDepth;
    }

    /**
     * Push a new entry on top of the data control context stack.
     */
    public boolean pushDataControlContext() {        
        int maxDepth = getMaximumDataControlStackDepth();

        // This returns before the stack is created, so a zero limit leaves the stack null and
        // every later push fails too.
        if (maxDepth == 0) {
            // zero length stack is considered bad configuration
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, AmxBindingContext.class, "pushDataControlContext",
                                        "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11180",
                                        new Object[]{0});
            }
            return false;
        } else if (this.dataControlContextStack == null) {
            this.dataControlContextStack = new Stack<SimpleCache>();
        }

        int currentDepth = this.dataControlContextStack.size();
        // With a maximum of 3, pushes succeed at depths 0, 1 and 2, and the fourth push is
        // refused.
        if (maxDepth <= currentDepth) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, AmxBindingContext.class, "pushDataControlContext",
                                        "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11180",
                                        new Object[]{maxDepth});
            }
            return false;
        }
        
        // create new DataControlContext (SimpleCache) and add it to the stack for future DataControl lookup and creation
        SimpleCache newDataControlContext = new SimpleCache(this, DATACONTROL_TYPE_NAME);
        // pre-populate it with a new dataproviderManager object
        newDataControlContext.put(DATA_PROVIDER_MANAGER_TYPE_NAME, DATA_PROVIDER_MANAGER_TYPE_NAME, new DataProviderManager());
        this.dataControlContextStack.push(newDataControlContext);
        currentDepth = this.dataControlContextStack.size();
        
        // notify listeners of the data control context stack depth change 
        DataChangeManager dcm = this.featureContext.getDataChangeManager();
        // The event reports the old and new depth. A push onto depth 1 sends 1 then 2.
        dcm.enqueueContextEvent(
                                                       AdfmfJavaUtilities.getActiveContextId(),
                                                       new PropertyChangeEvent(this,
                                                                               "feature.dataControlContextDepth",
                                                                               new Integer(currentDepth - 1),
                                                                               new Integer(currentDepth),
                                                                               System.currentTimeMillis()));

        return true;
    }

    /**
     * Pop the top entry off the data control context stack.
     */
    public boolean popDataControlContext() {
        if (isDataControlContextAvailable()) {
            // pop top entry from DataControlContext stack to release the data controls
            SimpleCache oldDataControlContext = dataControlContextStack.pop();
            releaseDataControlContext(oldDataControlContext);
            
            int currentDepth = this.dataControlContextStack.size();
            
            // notify listeners of the data control context stack depth change
            DataChangeManager dcm = this.featureContext.getDataChangeManager();
            // A pop from depth 2 sends 2 then 1. Popping the last context leaves an empty stack,
            // and the next lookup pushes a fresh one.
            dcm.enqueueContextEvent(AdfmfJavaUtilities.getActiveContextId(),
                                    new PropertyChangeEvent(this, "feature.dataControlContextDepth",
                                                            new Integer(currentDepth + 1),
                                                            new Integer(currentDepth),
                                                            System.currentTimeMillis()));
            
            return true;
        } else {
            // no data control context stack found, log error
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, AmxBindingContext.class, "popDataControlContext",
                                "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11181");
            }

            return false;
        }
    }

    private void releaseDataControlContext(SimpleCache dataControls) {
        // release all data control instances associated to the context
        Iterator i = dataControls.keySet(DATACONTROL_TYPE_NAME).iterator();

        while (i.hasNext()) {
            // Every DataControl in the context is released before the cache is reset.
            DataControl dc = (DataControl)dataControls.get(i.next(), DATACONTROL_TYPE_NAME);
            dc.release();
        }

        // clear out the entire context
        dataControls.reset(DATACONTROL_TYPE_NAME);
    }

    private void releaseDataControlContextStack() {
        // nothing to release if the stack was never created or already dropped
        if (dataControlContextStack == null) {
            return;
        }

        // release all DataControlContext objects in the stack
        while (!dataControlContextStack.isEmpty()) {
            // Contexts are released from newest to oldest. Unlike popDataControlContext, no depth
            // events are sent here.
            SimpleCache dataControls = dataControlContextStack.pop();
            releaseDataControlContext(dataControls);
        }
        
        // drop the now empty stack
        dataControlContextStack = null;
    }

    private SimpleCache getCurrentDataControlContext() {
        SimpleCache dataControls = null;

        // This short-circuits, so a push happens only when no context exists. The result is null
        // when the push is refused, for example when the maximum depth is 0.
        if (isDataControlContextAvailable() || pushDataControlContext()) {
            dataControls = dataControlContextStack.peek();
        }

        return dataControls;
    }

    /** Creates data control instances on demand for the data control caches. */
    @Override
    public Object fetch(Object key, Object type) {
        Object value = null;

        // Any other type, including the DataProviderManager type, yields null. That entry is only
        // ever stored when a context is pushed.
        if (DATACONTROL_TYPE_NAME.equals(type)) {
            value = loadDataControlById(key.toString());
        }

        return value;
    }

    /** The following methods are used to implement the Map interface. */
    @Override
    public Object get(Object key) {
        // Explicit entries in values win over data controls. A null stored in values falls through
        // to the data control lookup.
        Object value = values.get(key);

        if (value != null) {
            return value;
        } else {
            // Only data controls already created in the top context are returned. The key set is
            // checked first, so this lookup never loads a new data control.
            SimpleCache dataControls = getCurrentDataControlContext();
            Set dcKeys = dataControls.keySet(DATACONTROL_TYPE_NAME);

            if (dcKeys.contains(key)) {
                return dataControls.get(key, DATACONTROL_TYPE_NAME);
            }
        }

        return null;
    }

    @Override
    public Object put(Object key, Object value) {
        return values.put(key, value);
    }

    @Override
    public void putAll(Map<? extends Object, ? extends Object> map) {
        values.putAll(map);
    }

    @Override
    public void clear() {
        values.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        // The containsKey, keySet, size and related methods cover only explicit values, never data
        // controls visible through get.
        return values.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return values.containsValue(value);
    }

    @Override
    public Set<Entry<Object, Object>> entrySet() {
        return values.entrySet();
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    @Override
    public Set<Object> keySet() {
        return values.keySet();
    }

    @Override
    public Object remove(Object key) {
        return values.remove(key);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public Collection<Object> values() {
        return values.values();
    }
}
