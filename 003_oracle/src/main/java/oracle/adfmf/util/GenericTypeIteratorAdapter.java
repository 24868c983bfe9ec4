package oracle.adfmf.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.amx.event.RangeChangeEvent;
import oracle.adfmf.amx.event.RangeChangeListener;
import oracle.adfmf.bindings.BindingContainer;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.dbf.AmxControlBinding;
import oracle.adfmf.bindings.dbf.AmxExecutableBinding;
import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.dc.DataProviderManager;
import oracle.adfmf.dc.GenericJavaBeanDataControlAdapter;
import oracle.adfmf.dc.bean.ConcreteJavaBeanDataControlAdapter;
import oracle.adfmf.dc.bean.ConcreteJavaBeanObject;
import oracle.adfmf.dc.bean.ConcreteJavaBeanObjectBase;
import oracle.adfmf.dc.bean.ConcreteJavaCollectionObject;
import oracle.adfmf.dc.ws.WebServiceDataControlAdapter;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.event.DataChangeFilter;
import oracle.adfmf.framework.event.DataChangeFilterable;
import oracle.adfmf.framework.event.DataChangeListener;
import oracle.adfmf.framework.event.DataChangeProvider;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.InternalUtility;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.metadata.cache.MetaDataFrameworkManager;
import oracle.adfmf.metadata.page.BeanBindingIteratorBaseDefinition;
import oracle.adfmf.util.logging.Trace;

/**
 * Iterator binding over a GenericType collection. It tracks the current row by index and key,
 * passes data change events through per-binding filters, and links detail iterators to a master.
 */
public class GenericTypeIteratorAdapter
  implements BasicIterator, DataChangeListener, DataChangeFilterable
{
  private static final boolean ENABLE_CHANGE_NOTIFICATION = true;

  private static final String DEFAULT_KEY_ATTRIBUTE = "key";
  private static final String PDEF_ATTRIBUTE = "PDefAttribute";
  private static final String PDEF_NAME_ATTRIBUTE = "Name";
  private static final String PDEF_PRIMARYKEY_ATTRIBUTE = "PrimaryKey";
  private XmlAnyDefinition metadataDef = null;
  /**
   * Stays -1 until setCurrentIndex first runs.
   */
  protected int index = -1;
  protected int rangeSize = 1;
  protected String name = null;
  protected String id = null;
  protected String masterId = null;
  private String keyAttribute = null;
  private Object currentKey = null;
  private EmbeddedFeatureContext featureContext = null;
  protected DataControl dc = null;
  protected GenericTypeIteratorAdapter master = null;
  protected List<GenericTypeIteratorAdapter> detailIterators = null;
  protected BindingContainer bc = null;
  private Map<String, DataChangeFilter> eventFilters = new HashMap<String,DataChangeFilter>();  //map of type [String, DataChangeFilter]  DataChangeFilters registered on this object
  /**
   * Maps each row key's toString() to its row index; filled only by getKeys.
   */
  private Map<String, Integer> keysToIndices = new HashMap<String,Integer>();  // to contain cache of key-index mappings:  map of type [String,Integer]
  private boolean inConstructor;
  /**
   * True while a batch is processed, which suppresses keys events from its children.
   */
  private boolean maskKeysUpdate = false;  // determines firing of keys DCE
  /**
   * Non-null only while fireKeysDCE rebuilds keys.
   */
  private ProviderChangeEvent updatePCE = null;  // event currently refreshing keys, read by detail iterators

  public GenericTypeIteratorAdapter()
  {
    super();

    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      log(Level.FINE, "GenericTypeIteratorAdapter", "Creating a {0} iterator.", new Object[]{getClass().getName()});
  }

  /** Constructor for GenericTypeIteratorAdapter.
   * 
   * @param dc The bean DC we are bound to.
   * @param metadataDef The metadata definition.
   * @param bc The binding container.
   * @param provider The object we have as a data provider.
   */
  public GenericTypeIteratorAdapter(DataControl dc, XmlAnyDefinition metadataDef, BindingContainer bc, GenericType provider)
  {
    this();

    // Grab the easy stuff.
    BeanBindingIteratorBaseDefinition iteratorMetadataDef =
      GenericJavaBeanDataControlAdapter.testIncomingIteratorMetadataDef(metadataDef);

    String id = null;
    String masterId = null;

    if (iteratorMetadataDef != null)
    {
      id = iteratorMetadataDef.getId();
      masterId = iteratorMetadataDef.getMasterBinding();
    }

    if (Utility.FrameworkLogger.isLoggable(Level.FINER))
      log(Level.FINER, "GenericTypeIteratorAdapter", "Creating {0} for {1} / {2}", new Object[]{getClass().getName(), masterId, id});

    this.metadataDef = iteratorMetadataDef;
    this.dc = dc;
    this.id = id;
    this.bc = bc;
    this.masterId = masterId;

    registerDataChangeListener();

    // Make sure we grab the feature context, in case we are down in an embedded one.
    this.featureContext = (EmbeddedFeatureContext) AdfmfJavaUtilities.getFeatureContext();

    // Calculate our name.
    String binds = iteratorMetadataDef.getBinds();
    int dotIndex = binds.indexOf(".");

    // For example, binds "items.item" gives name "items"; without a dot the whole string is used.
    name = (dotIndex < 0) ? binds : binds.substring(0, dotIndex);

    bc.get(getId());

    // Do special stuff if we are a detail iterator.
    if (masterId != null)
    {
      AmxExecutableBinding executable = (AmxExecutableBinding) bc.get(masterId);
      BasicIterator masterBI = executable.getIterator();

      // Only a GenericTypeIteratorAdapter master is linked; otherwise master stays null and
      // refresh() does nothing.
      if (masterBI instanceof GenericTypeIteratorAdapter)
      {
        master = (GenericTypeIteratorAdapter) masterBI;
        master._addDetailIterator(this);
      }
    }

    // Runs after master is linked, because the base provider lookup may go through the master.
    // Runs before positioning, because row keys depend on the key attribute.
    keyAttribute = findKeyAttribute();

    try
    {
      // Keeps setCurrentIndex from calling the data control while the first position is set;
      // finally clears the flag even if positioning throws.
      inConstructor = true;

      // Set initial position.
      setCurrentIndex(findPosition(provider));
    }
    finally
    {
      inConstructor = false;
    }
  }

  public String toString()
  {
    return "GTIA: [mst:" + masterId + "/id:" + id + "] : " + getTotalRowCount();
  }

  /** Finds the position of our data among same-named siblings in the containing data.
    */
  protected int findPosition(GenericType gt)
  {
    // See if we have a parent object which is a virtual type and more then 1 sibling with the same name.
    GenericType parent = (gt != null) ? gt.getParent() : null;

    // Defaults to row 0 when there is no virtual parent, only one sibling, or gt is not among the
    // siblings. Siblings are matched by identity.
    int index = 0;

    if ((parent != null) && (parent instanceof GenericVirtualType))
    {
      List siblings = ((GenericVirtualType) parent).getAttributeCollection(gt.getName());

      if ((siblings != null) && (siblings.size() > 1))
      {
        // Yes, we have now found out which sibling we are.
        for (int i = 0; i < siblings.size(); i++)
          if (siblings.get(i) == gt)
            index = i;

        if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
          log(Level.FINEST, "findPosition", "Currently at sibling #{0} of {1}", new Object[]{new Integer(index), new Integer(siblings.size())});
      }
    }

    return index;
  }

  protected int findPosition(Object o)
  {
    // Providers that are not statically GenericType always start at row 0.
    return 0;
  }

  protected void log(Level level, String method, String msg)
  {
    log(level, method, msg, null);
  }

  protected void log(Level level, String method, String msg, Object[] params)
  {
    Trace.log(Utility.FrameworkLogger, level, this.getClass(), method, msg, params);
  }

  public XmlAnyDefinition getMetadataDefinition()
  {
    return metadataDef;
  }

  public void setMetadataDefinition(XmlAnyDefinition def)
  {
    // ignore.
  }

  private void registerDataChangeListener()
  {
    DataProviderManager pm = ((GenericJavaBeanDataControlAdapter) dc).getDataProviderManager();

    // Register for property change events.
    pm.registerIteratorPropertyChangeListener(bc.getName(), id, this);

    // Register for provider change events.
    pm.registerIteratorProviderChangeListener(bc.getName(), id, this);
  }

  private void _addDetailIterator(GenericTypeIteratorAdapter child)
  {
    if (detailIterators == null)
      detailIterators = new ArrayList<GenericTypeIteratorAdapter>();

    detailIterators.add(child);
  }

  protected GenericTypeIteratorAdapter getDetailIterator(String name)
  {
    String id = name + "Iterator";

    if (detailIterators != null)
    {
      for (GenericTypeIteratorAdapter detailIterator : detailIterators)
      {
        // Detail iterators are found by id "<name>Iterator", so "items" looks for "itemsIterator".
        if (id.compareTo(detailIterator.id) == 0)
          return detailIterator;
      }
    }
    
    return null;
  }

  public synchronized void propertyChange(PropertyChangeEvent pce)
  {
    // If the source of the event is not this object's internal data provider,
    // then ignore it.
    if (getWrappedDataProvider() != pce.getSource() && pce.getPropertyName() != null 
      && !pce.getPropertyName().endsWith(".hasMoreKeys")) {
      return;
    }
    
    try
    {
      Iterator eventFiltersIter = InternalUtility.getIteratorCopy(eventFilters);

      while (eventFiltersIter.hasNext())
      {
        String bindingsId = (String) eventFiltersIter.next();
        
        DataChangeFilter dcf = eventFilters.get(bindingsId);
        
        if (dcf==null) {
          continue;
        }
        
        Object filteredEvent = dcf.filterEvent(pce);
        
        // Only a PropertyChangeEvent result is queued; a null or other result drops the event for
        // that binding.
        if (filteredEvent instanceof PropertyChangeEvent)
        {
          _getFeatureContext().getDataChangeManager().enqueueContextEvent(bc.getName(), filteredEvent);
        }
      }
    }
    catch (Throwable t)
    {
      // Any failure is swallowed and logged only at FINE, so it never propagates to the event
      // source.
      if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      {
        log(Level.FINE, "GenericTypeIteratorAdapter", "Encountered a problem when processing a property change event {0}", new Object[]{t.toString()});
      }
    }
  }

  /** Handles provider change events; "propagated update" events are turned into "update" events
  *  keyed by the row they concern before being passed to the registered filters.
  *
  *  @param event the ProviderChangeEvent to handle
  */
  public synchronized void providerChange(ProviderChangeEvent event)
  {
    ProviderChangeEvent pce = event;
    
    // recurse on batch'ed events; we do not filter batch events for Notification.
    if ("batch".equals(event.getOperation()))
    {
      // During a batch, create and remove children do not each fire a keys event. A single keys
      // event for the whole batch is fired once all children are handled.
      maskKeysUpdate = true;   // disable generation of refresh keys DCE event
      List pces = (List)event.getNewValue();
      Iterator i = pces.iterator();
      while ( i.hasNext() )
      {
        pce = (ProviderChangeEvent)i.next();
        providerChange(pce);
      }
      maskKeysUpdate = false;  // re-enable generation of refresh keys DCE event

      fireKeysDCE(event);

      return;
    }
    
    // A propagated update is rewritten as an "update" keyed by the affected row. The key attribute
    // is looked up on this iterator, then on the detail iterator named after the provider key,
    // then defaults to "key". The event's own current row key is used only when no key attribute
    // was found at all.
    if ("propagated update".equals(event.getOperation()))
    {
      try
      {
        ConcreteJavaBeanObjectBase cjbo = (ConcreteJavaBeanObjectBase)event.getNewValue();
        Object key = null;
        String ka = keyAttribute;
        if (Utility.isEmpty(ka))
        {
          GenericTypeIteratorAdapter detail = getDetailIterator(event.getProviderKey());
          if (detail != null)
            ka = detail.findKeyAttribute();
        }
        key = cjbo.getProviderKeyValue(Utility.isEmpty(ka)?DEFAULT_KEY_ATTRIBUTE:ka);
        // fallback mechanism to extract key from event, if the key is not a bean member/property of the event source
        if (key == null && Utility.isEmpty(ka))
          key = event.getCurrentRowKey();
        pce = new ProviderChangeEvent("update", event.getProviderKey(),
          key, cjbo);
      }
      catch (Throwable t)
      {
        // Any failure while deriving the key drops the event: no filter sees it and no keys event
        // fires.
        if (Utility.FrameworkLogger.isLoggable(Level.WARNING))
        {
          Trace.logWarning(Utility.FrameworkLogger, GenericTypeIteratorAdapter.class, "providerChange", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40062", new Object[] {t.getClass().getName()});
          Trace.log(Utility.FrameworkLogger, Level.FINE, GenericTypeIteratorAdapter.class, "providerChange", t.getLocalizedMessage());
        }
        return;
      }
    }
    
    Iterator eventFiltersIter = InternalUtility.getIteratorCopy(eventFilters);

    while (eventFiltersIter.hasNext())
    {
      String bindingsId = (String) eventFiltersIter.next();
      DataChangeFilter dcf = eventFilters.get(bindingsId);
      if (dcf == null) {
        continue;
      }
      // A failing filter is ignored so the remaining filters still receive the event.
      try
      {
        Object fpce = dcf.filterEvent(pce);
        if (fpce != null)
        {
          _getFeatureContext().getDataChangeManager().enqueueContextEvent(bc.getName(), fpce);
        }
      }
      catch (Throwable e)
      {
      }
    }

    // On a full refresh, detail iterators bound to the same accessor reload their provider and
    // rebuild their key cache, but only those that currently have rows.
    if (pce.isFullRefresh()) {
      _updateNestedIteratorKeys(pce.getProviderKey());
    }

    String operation = pce.getOperation();
    // Only creates and removes change the key set, so updates never fire a keys event.
    if (("create".equals(operation)||"remove".equals(operation))
        && ! maskKeysUpdate)
    {
      fireKeysDCE(pce);
    }
  }

  private void _updateNestedIteratorKeys(String binds) {
    if (binds != null && detailIterators != null) {
      for (GenericTypeIteratorAdapter detailIterator : detailIterators) {
        if (binds.equals(detailIterator.getBinds())) {
          int rowCount = detailIterator.getTotalRowCount();
          if (rowCount > 0) {
            detailIterator.refresh(true);
            detailIterator.getKeys();
          }
        }
      }
    }
  }
  
  /**
   * Sends each filter whose binding is in this container a property change named
   * "<providerKey>_keys" that carries the full key array. For example, provider key "items" gives
   * "items_keys".
   */
  private void fireKeysDCE(ProviderChangeEvent pce) {
    Map<String, Object[]> updatedKeysMap = new HashMap<String, Object[]>();
    Object[] updatedKeys = null;
    
    Iterator eventFiltersIter = InternalUtility.getIteratorCopy(eventFilters);

    while (eventFiltersIter.hasNext())
    {
      String bindingsId = (String) eventFiltersIter.next();
      
      // skip filters whose binding is not part of this binding container
      if (bc.containsKey(bindingsId)) {
        AmxControlBinding bindingObj = (AmxControlBinding) bc.get(bindingsId);
        AmxExecutableBinding executableObj = bindingObj.getExecutable();
        
        // Bindings that share an executable reuse one key array, so each iterator's keys are
        // rebuilt at most once per call.
        if ( updatedKeysMap.containsKey(executableObj.getName()) )
        {
          updatedKeys = updatedKeysMap.get(executableObj.getName());
        }
        else
        {
          try 
          {
            // Detail iterators see updatePCE only while the keys are rebuilt; finally clears it
            // even if getKeys throws.
            updatePCE = pce;
            updatedKeys = executableObj.getIterator().getKeys();
            updatedKeysMap.put(executableObj.getName(), updatedKeys);
          }
          finally 
          {
            updatePCE = null;
          }
        }
        String keyVar = pce.getProviderKey() + "_keys";
        PropertyChangeEvent keysPce = new PropertyChangeEvent(pce.getProviderKey(), keyVar, null, updatedKeys);
        
        DataChangeFilter dcf = eventFilters.get(bindingsId);
        if (dcf==null) {
          continue;
        }
        
        Object filteredEvent = dcf.filterEvent(keysPce);
        
        // Only a PropertyChangeEvent result is queued; a null or other result drops the event for
        // that binding.
        if (filteredEvent instanceof PropertyChangeEvent)
        {
          _getFeatureContext().getDataChangeManager().enqueueContextEvent(bc.getName(), filteredEvent);
        }
      }
    }
  }
    
  public boolean hasDataChangeEventFilter(String filterId)
  {
    return eventFilters.containsKey(filterId);  // true if already registered
  }

  public void addDataChangeEventFilter(String filterId, DataChangeFilter filter)
  {
    eventFilters.put(filterId, filter);
  }

  public void removeDataChangeEventFilter(String filterId)
  {
    eventFilters.remove(filterId);
  }

  public String getMasterId()
  {
    return masterId;
  }

  public String getId()
  {
    return id;
  }

  public BindingContainer getBindingContainer()
  {
    return bc;
  }

  public DataControl getDataControl()
  {
    return dc;
  }

  private GenericType getBaseProviderFromManager() {
    DataProviderManager pm = ((GenericJavaBeanDataControlAdapter) dc).getDataProviderManager();
    Object provider = pm.getDataProvider(bc.getName(), getId());
    

    /* A stale provider of a detail iterator is resolved again from the master's current row. */
    if (provider == GenericVirtualType.PROVIDER_NEEDS_REFRESH && master != null) {
      GenericType parentProvider = master.getChildProvider(master.getCurrentIndex());
      if (parentProvider != null) {
        provider = parentProvider.getAttribute(getBinds());
        String providerKey = pm.getProviderKey(bc.getName(), getId());
        // store a placeholder when the master row has no such child
        pm.setDataProviderInstanceInternal(providerKey, provider != null ? provider : GenericVirtualType.PLACEHOLDER_INSTANCE);
      }
    }
    
    return (GenericType)provider;
  }

  public Object getDataProvider()
  {
    Object provider = getWrappedDataProvider();
    if (provider instanceof ConcreteJavaBeanObjectBase)
    {
      ConcreteJavaBeanObjectBase cjbo = (ConcreteJavaBeanObjectBase)provider;
      provider = cjbo.getInstance();
    }
    return provider;
  }

  public GenericType getWrappedDataProvider() {
    return getChildProvider(index, getBaseProviderFromManager());
  }

  public void setDataProvider(Object value)
  {
    // Values other than null or a GenericType are ignored. Any accepted call resets index to 0,
    // even when the provider is unchanged.
    if ((value == null) || (value instanceof GenericType))
    {
      index = 0;

      DataProviderManager pm = ((GenericJavaBeanDataControlAdapter) dc).getDataProviderManager();
      String providerKey = pm.getProviderKey(bc.getName(), id);
      Object oldValue = pm.getDataProvider(providerKey);

      // Null is stored as the placeholder. The key attribute is looked up again only on the first
      // real provider after none or the placeholder.
      if (oldValue != value)
      {
        // Set the data provider in the provider manager.
        pm.setDataProviderInstance(providerKey,
            (value != null) ? value : GenericVirtualType.PLACEHOLDER_INSTANCE);

        // Signal the parent that if it is a DCP it has a new child.
        if (getMasterId() != null)
        {
          // With a null value, the parent of the old provider is the one notified.
          GenericType node = (GenericType) ((value != null) ? value : oldValue);
          GenericType parent = (node != null) ? node.getParent() : null;

          if (parent instanceof DataChangeProvider)
          {
            ((DataChangeProvider) parent).fireProviderChange(
                new ProviderChangeEvent("update", getBinds(), null,
                                        pm.getDataProvider(providerKey)));
          }
        }

        // If the key attribute is not yet set AND this is the first call to set the data provider,
        // one more try at finding the key attribute can be performed here.
        if (!_isKeyAttributeDefined() && ((oldValue == null) || (oldValue == GenericVirtualType.PLACEHOLDER_INSTANCE)))
          keyAttribute = findKeyAttribute();

        // Notify listeners of the new provider.
        providerChange(new ProviderChangeEvent("update", getBinds(),
                                               getProviderKey(value, getCurrentIndex()), value));

        // Detail iterators refresh only after listeners have heard of the new provider.
        refreshDetailIterators();
      }
    }
  }

  protected Object getWrappedDataProvider(String name)
  {
    // Get the provider we hold an object of.
    GenericType provider = getWrappedDataProvider();
    Object o = null;

    // Now grab the attribute.
    if (provider != null)
    {
      // Only complex types have attributes; a simple type yields null.
      o = (provider.isComplexType()) ? provider.getAttribute(name) : null;
      // The wrapped bean is tagged with the accessor name as its provider key.
      if (o instanceof ConcreteJavaBeanObject)
        ((ConcreteJavaBeanObject) o).setProviderKey(name);
    }

    return o;
  }

  protected Object getWrappedDataProvider(String namespace, String name)
  {
    // Get the provider we hold an object of.
    GenericType provider = getWrappedDataProvider();

    if (provider == null)
      return null;

    // Now grab the attribute.
    return (provider.isComplexType()) ? provider.getAttribute(namespace, name) : null;
  }

  public Object getDataProvider(XmlAnyDefinition metadataDef)
  {
    // Test the metadata definition for mis-matching types.
    BeanBindingIteratorBaseDefinition accessorMetadataDef =
      GenericJavaBeanDataControlAdapter.testIncomingIteratorMetadataDef(metadataDef);

    if (accessorMetadataDef == null)
      return null;

    return getWrappedDataProvider(accessorMetadataDef.getBinds());
  }

  protected void refreshDetailIterators()
  {
    if (detailIterators != null)
    {
      for (GenericTypeIteratorAdapter detailIterator : detailIterators)
        detailIterator.refresh();
    }
  }

  /** Refreshes the data provider from the master iterator.  Call to this method is ignored if this
    * iterator has no master.
    */
  public void refresh()
  {
    if (master != null)
    {
      Object provider = master.getWrappedDataProvider(getBinds());

      // Only a changed provider is set, and the key cache is rebuilt afterwards.
      if (provider != getBaseProviderFromManager())
      {
        setDataProvider(provider);
        getKeys();
      }
    }
  }

  /** Refreshes the data provider.
  *  @param force boolean - determines if the current row is re-selected and a provider change fired
   *              after the refresh; when the master provider changed, the first row is selected.
  */
  public void refresh(boolean force)
  {
    // Captured before setDataProvider, which resets index to 0.
    int originalIndex = getCurrentIndex();
    boolean providerChanged = false;
    if (master != null)
    {
      GenericType provider0 = getBaseProviderFromManager();
      Object provider1 = master.getWrappedDataProvider(getBinds());
      providerChanged = (provider0 != provider1);

      this.setDataProvider(provider1);
      getKeys();
    }

    if (force)
    {
      GenericType provider = null;
      Object key = null;
      if (providerChanged) // new master context:  reset to first row
      {
        provider = getChildProvider(0);
        key = getProviderKey(provider, 0);
      }
      else
      {
        provider = getChildProvider(originalIndex);
        key = getProviderKey(provider, originalIndex);
      }
      // Throws IllegalArgumentException when the key is not among the rebuilt keys.
      setCurrentIndexWithKey(key);
      providerChange(new ProviderChangeEvent("update", getBinds(),
                                             key, provider));

      if (Utility.FrameworkLogger.isLoggable(Level.FINER))
        log(Level.FINER, "refresh", "just forced a " + getBinds() + " with key = " + key + " provider change.");

      refreshDetailIterators();
    }
  }

  public void positionChanged(int absoluteIndex)
  {
    // Nothing to be done at this level.
  }

  public void rowInserted(Object newRow)
  {
    // Nothing to be done at this level.
  }

  public void rowRemoved(Object removedRow)
  {
    // Nothing to be done at this level.
  }

  public void rangeRefreshed()
  {
    // Nothing to be done at this level.
  }

  public Object first()
  {
    if (index != 0)
    {
      setCurrentIndex(0);
    }
    return getDataProvider();
  }

  public boolean hasPrevious()
  {
    boolean status = (index > 0);

    if (Utility.FrameworkLogger.isLoggable(Level.FINER))
      log(Level.FINER, "hasPrevious", "There are {0} rows prior to this one.", new Object[]{(status) ? "" : "no "});

    return status;
  }

  public Object previous()
  {
    if (hasPrevious())
      setCurrentIndex(index - 1);

    return getDataProvider();
  }

  public Object[] previousSet()
  {
    int rangeSize = getRangeSizeInternal();
    int delta = rangeSize;

    // Example with range 10: from index 15 it moves to 5 and returns rows 5 to 14; from index 3 it
    // moves to 0 and returns rows 0 to 2.
    if (index - rangeSize < 0)
      delta = index;

    setCurrentIndex(index - delta);

    return getChildProviders(index, delta);
  }

  private void fireRangeChange(RangeChangeListener rcl, int currentRowCount, boolean dataExhausted) {
    // With exhausted data the last loaded row is the last counted row; otherwise it is the current
    // row at index. The event carries a null key attribute when none is defined.
    int lastLoadedRowIndex = dataExhausted? currentRowCount - 1 : index;
    Object lastLoadedProvider = getChildProvider(lastLoadedRowIndex);
    Object lastLoadedKey = getProviderKey(lastLoadedProvider, lastLoadedRowIndex);
    DataProviderManager pm = ((GenericJavaBeanDataControlAdapter) dc).getDataProviderManager();
    String providerKey = pm.getProviderKey(bc.getName(), id);
    String keyAttr = _isKeyAttributeDefined() ? keyAttribute : null;
    RangeChangeEvent evt = new RangeChangeEvent(id, lastLoadedKey, rangeSize, providerKey, keyAttr, dataExhausted);
    evt.setAccessorName(getBinds());
    Utility.invokeIfPossible(rcl, "rangeChange", new Class[] {RangeChangeEvent.class}, new Object[] {evt});
  }

  public boolean hasNext()
  {
    return hasNext(1);
  }

  private boolean hasNext(int size)
  {
    int count = getTotalRowCount();
    // Example: index 8 with 10 rows makes hasNext(1) true and hasNext(2) false.
    boolean status = (index + size) < count;

    if (Utility.FrameworkLogger.isLoggable(Level.FINER))
      log(Level.FINER, "hasNext", "There are {0} rows after this one.", new Object[]{(status) ? "" : "no "});

    return status;
  }

  public Object next()
  {
    if (hasNext())
    {
      setCurrentIndex(index + 1);
    }
    else if (dc instanceof RangeChangeListener) {
      // ask the data control for more rows, then try again
      fireRangeChange((RangeChangeListener)dc, getTotalRowCount(), true);
      if (hasNext())
        return next();
    }
    return getDataProvider();
  }

  public Object[] nextSet()
  {
    int rangeSize = getRangeSizeInternal();
    int rowCount = getTotalRowCount();
    boolean dataExhausted = false;
    // Example with range 25 and 60 rows. From index 0 it moves to 25. From 35 the set ends exactly
    // at row 59, so the index stays. From 50 the set would pass the end, so the index stays and
    // the listener is asked for more rows.
    if (index + rangeSize > rowCount) {
      // the next set would run past the loaded rows
      dataExhausted = true;
    } else if (index + rangeSize != rowCount) { // if not at last existing record of dataset
      setCurrentIndex(index + rangeSize);
    }

    if (dc instanceof RangeChangeListener) {
      fireRangeChange((RangeChangeListener)dc, rowCount, dataExhausted);
      if (dataExhausted) {
        // Retries only if the listener loaded enough rows for a full set past index. Otherwise it
        // warns and returns the shorter remainder, rows 50 to 59 in the example.
        if (hasNext(rangeSize)) {  // if there is another set returns true
          return nextSet();
        } else {
          if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
            Trace.logWarning(Utility.FrameworkLogger, 
                             GenericTypeIteratorAdapter.class, "nextSet", 
                             "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40059", 
                             new Object[] {new Integer(rangeSize),new Integer(index),new Integer(rowCount)});
          }
        }
      }
    }

    return getChildProviders(index, rangeSize);
  }

  public Object last()
  {
    int count = getTotalRowCount();

    // An empty iterator goes to index 0.
    setCurrentIndex((count > 0) ? (count - 1) : 0);

    return getDataProvider();
  }

  public Object[] currentSet()
  {
    return getChildProviders(index, getRangeSizeInternal());
  }

  /**
   * Returns the set of rows next to the row of {@code key}.
   * 
   * <p>When {@code previous} is true, the range-sized set before the row of {@code key} is returned;
   * otherwise the set beginning at that row, after a range change has been fired.</p>
   */
  public Object[] getSetAt(Object key, boolean previous)
  {
    // The local index shadows the field, so this method does not move the current row.
    int index = getIndexFromKey(key);
    int rsize = getRangeSizeInternal();

    Object[] rtn = null;

    if (previous)
    {
      int delta = rsize;

      // Example with range 25: a key at row 30 returns rows 5 to 29, and a key at row 10 returns
      // rows 0 to 9.
      if (index - rsize < 0)
        delta = index;

      rtn = getChildProviders(index - delta, delta);
    }
    else
    {
      if (Utility.FrameworkLogger.isLoggable(Level.FINER))
        log(Level.FINER, "getSetAt", "getSetAt(" + key + ")  or from index=" + index + " to " + (index + rsize));

      // get total row count to determine if existing set includes last record of the dataset
      int rowCount = getTotalRowCount();

      boolean dataExhausted = (index + rsize > rowCount);  
      // A range change fires only when the resolved object implements RangeChangeListener.
      Object provider = _getRangeChangeListener();
      if (provider instanceof RangeChangeListener)
        fireRangeChange((RangeChangeListener) provider, rowCount, dataExhausted);

      rtn = getChildProviders(index, rsize);
    }
    
    return rtn;
  }

  // java bean DCs may have nested collections, whose range change listener is the owning
  // data provider rather than the DC itself
  private Object _getRangeChangeListener() {
    // For bean data controls the listener is the owner of the current row's collection, or the row
    // itself when it is not nested. It is the data control again when that object wraps the data
    // control's own provider.
    Object result = dc;
    if (dc instanceof ConcreteJavaBeanDataControlAdapter) {
      GenericType currentProvider = getWrappedDataProvider();
      GenericType currentParent = currentProvider.getParent();
      GenericType rangeChangeListener = currentProvider;
      if (currentParent instanceof ConcreteJavaCollectionObject) {
        // nested case:
        rangeChangeListener = currentParent.getParent();
      }
      result = rangeChangeListener;
      // now let's check if they are equal...
      Object rclProvider = rangeChangeListener.getDataProvider();
      Object dcProvider = dc.getDataProvider();
      if (rclProvider == dcProvider) {
        result = dc;
      }
    }
    return result;
  }

  public int getCurrentIndex()
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINER))
      log(Level.FINER, "getCurrentIndex", "getCurrentIndex() return {0}", new Object[]{new Integer(index)});

    return index;
  }

  public GenericType getChildProvider(int i) {
    GenericType provider = getBaseProviderFromManager();
    return getChildProvider(i, provider);
  }
  
  // Internal use only - requires the base provider
  private GenericType getChildProvider(int i, GenericType provider)
  {
    int rows = getTotalRowCount(provider);

    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      log(Level.FINE, "getChildProvider", "Getting the child provider at index {0} of {1}", new Object[]{new Integer(i), new Integer(rows)});

    // With no parent, no rows, or a non-GenericType result, the base provider itself is returned
    // rather than null.
    if ((provider != null) && (provider.getParent() != null) && (rows > 0))
    {
      Object obj = provider.getParent().getAttribute(name, i);

      if (obj instanceof GenericType)
        provider = (GenericType) obj;
    }

    return provider;
  }

  public Map getProviderMap()
  {
    // Load up the provider array.
    Object[] providers = getChildProviders(0, getTotalRowCount());
    Map pmap = new HashMap();

    // Create the map.
    for (int i = 0; i < providers.length; i++)
    {
      Object dp = ((GenericType) providers[i]).getDataProvider();

      // Keys become strings and values are unwrapped bean instances; rows that share a key keep
      // only the last one.
      pmap.put("" + getProviderKey(providers[i], i),
               (dp instanceof ConcreteJavaBeanObjectBase) ? ((ConcreteJavaBeanObjectBase) dp).getInstance() : dp);
    }

    return pmap;
  }

  private Object[] getChildProviders(int start, int size)
  {
    if (start < 0)
      start = 0;

    GenericType provider = getBaseProviderFromManager();
    int rowCount = getTotalRowCount(provider);

    // Clamps the window to the loaded rows, also when start + size overflows to a negative value.
    // Example with 30 rows: start 20 with size 25 gives 10 rows, and start 35 gives none.
    if ((start + size > rowCount) || ((start + size) < 0))
      size = (start < rowCount) ? rowCount - start : 0;

    Object[] providers = new Object[size];

    for (int i = 0; i < size; i++)
      providers[i] = getChildProvider(start + i, provider);

    return providers;
  }

  public void setCurrentIndex(int i)
  {
    GenericType provider = getChildProvider(i);
    Object key = getProviderKey(provider, i);

    // Same row with an equal non-null key means nothing changed, so no events fire.
    if ((index == i) && (currentKey != null) && (currentKey.equals(key)))
      return;

    // This is reached at the same index only when the key differs or the old key was null. When
    // both keys are null at the same index, nothing fires.
    if ((index != i) || (currentKey != key))
    {
      // Fields are updated before providerChange so that listeners reading the current row see the
      // new one.
      index = i;
      currentKey = key;

      // While the constructor sets the first position, the data control is not told.
      if (!inConstructor)
        dc.setCurrentRowForIterator(id, i);

      // fire provider event notifying interested parties of new current row
      providerChange(new ProviderChangeEvent("update", getBinds(),
                                             key, provider));

      // Detail iterators refresh last so they resolve their providers against the new master row.
      refreshDetailIterators();
    }
  }

  public void setCurrentIndexWithKey(Object key)
  {
    String k = (key != null) ? key.toString() : null;

    if (key == null)
      throw new IllegalArgumentException(Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11095", new Object[] {"GenericTypeIteratorAdapter:setCurrentIndexWithKey()"}));

    // The cache is filled here only when it is empty. A non-empty cache is used as is and reflects
    // the rows as of the last getKeys call.
    if (keysToIndices.isEmpty())
      getKeys();

    if (keysToIndices.containsKey(k))
    {
      Integer index = keysToIndices.get(k);

      setCurrentIndex(index);
    }
    else
    {
      throw new IllegalArgumentException(Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11096", new Object[] {key.toString(), name}));
    }
  }

  public void setCurrentRowWithKey(String key)
  {
    setCurrentIndexWithKey(key);
  }

  public void setCurrentRowWithKeyValue(String value)
  {
    setCurrentIndexWithKey(value);
  }

  public int getTotalRowCount(){
    return getTotalRowCount(getWrappedDataProvider());
  }
  
  private int getTotalRowCount(GenericType provider)
  {
    int count = 0;

    // Rows are counted in the parent's collection called name; with no provider or no parent the
    // count is 0.
    if ((provider != null) && (provider.getParent() != null))
      count = provider.getParent().getAttributeCount(name);

    if (Utility.FrameworkLogger.isLoggable(Level.FINE))
      log(Level.FINE, "getTotalRowCount", "GTIA:: Currently on row {0} of {1} {2} rows.", new Object[]{new Integer(index), new Integer(count), name});

    return count;
  }

  private int getRangeSizeInternal()
  {
    int size = getRangeSize();

    // A negative range size means all rows, so -1 with 40 rows gives 40. A size of 0 means 25.
    if (size < 0)
      size = getTotalRowCount();
    else if (size == 0)
      size = 25;

    return size;
  }

  public int getRangeSize()
  {
    return rangeSize;
  }

  public void setRangeSize(int rangeSize)
  {
    this.rangeSize = rangeSize;
  }

  public Object getCurrentRow()
  {
    return getWrappedDataProvider();
  }

  public Object getCurrentRowKey()
  {
    return getProviderKey(getWrappedDataProvider(), getCurrentIndex());
  }

  /**
   * Get the key attribute name by looking at the key attribute in the metadata
   * @return key attribute name or null
   */
  private String getKeyAttributeFromMetadata() {
    // work with the metadata to find the key (if specified)
    String className = (String)metadataDef.getAttributeValue("BeanClass");
    if (className == null) {
      // no bean class on this binding so hopeless
      return null;
    }
    // Look up the class in the metadata
    String location = MetaDataFrameworkManager.getInstance().getLocationFromFullyQualifiedName("persdef." + className, ".xml");
    XmlAnyDefinition persDef = null;
    // A definition that fails to load yields no key from metadata.
    try {
      persDef = MetaDataFrameworkManager.getInstance().getPersdefDefinitionByLocation(location);
    } catch (AdfException oAdfEx) {
      return null;
    }
    // Now see if we have any attributes
    List persDefAttrs = persDef.getChildDefinitions(PDEF_ATTRIBUTE);
    if (persDefAttrs.isEmpty()) {
      return null;
    }
    // we have at least one attribute, so loop through looking for a key
    Iterator i = persDefAttrs.iterator();
    while (i.hasNext()) {
      XmlAnyDefinition persDefAttr = (XmlAnyDefinition) i.next();
      String name = (String) persDefAttr.getAttributeValue(PDEF_NAME_ATTRIBUTE);
      if (Utility.isEmpty(name)) {
        continue;
      }
      // the attribute has a name, so now lets check for key
      Object primaryKey = persDefAttr.getAttributeValue(PDEF_PRIMARYKEY_ATTRIBUTE);
      // Only the string "true" marks a primary key; the first named attribute with it wins.
      if (null != primaryKey && "true".equals(primaryKey)) {
        // we found the key!
        return name;
      }
    }
    return null;
  }

  /**
   * Returns one of three states that callers tell apart. A non-empty name means a key attribute
   * was found. Null means the base provider is still the placeholder, so the lookup must be
   * retried later. "" means there is definitely no key, and rows fall back to positional keys.
   */
  private String findKeyAttribute() {
    /*
     * The key is either a property specified in the metadata, or a property called "key".
     *
     * We cannot assume metadata always exists, so we also need to rely on the second method.
     *
     * If the metadata does not specify a key, the second method is all that we have, which means we
     * cannot rely on the result being "" to indicate that we do not have a key. 
     */ 
    String keyAttr = getKeyAttributeFromMetadata();
    // do we still not have a key attr?
    if (keyAttr == null) {
      // Falls back to the "key" attribute when metadata names no key.
      keyAttr = DEFAULT_KEY_ATTRIBUTE;
    }
    // see if we can get the key by getting the attribute value
    try {
      GenericType provider = getBaseProviderFromManager();
      Object attrValue = (provider != null) ? provider.getAttribute(keyAttr) : null;
      if (attrValue != null) {
        return keyAttr;
      }
      // the attributeValue was null so lets try the attributeInfo too
      AttributeInfo ai = (provider != null)?provider.getAttributeInfo(keyAttr):null;
      // An attribute known to the provider counts even when its current value is null.
      if(ai != null) {
        return keyAttr;
      }
      // if the provider instance is the place holder, return null so the key can be looked up later
      if (provider == GenericVirtualType.PLACEHOLDER_INSTANCE) {
        return null;
      }
      if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
        Trace.logInfo(Utility.FrameworkLogger, GenericTypeIteratorAdapter.class, 
                      "findKeyAttribute", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40058");
      }
    } catch (Throwable ignore) {
      // if the provider instance is the place holder, return null so the key can be looked up later
      if (getBaseProviderFromManager() == GenericVirtualType.PLACEHOLDER_INSTANCE) {
        return null;
      }
      if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
        Trace.logInfo(Utility.FrameworkLogger, GenericTypeIteratorAdapter.class, 
                      "findKeyAttribute", "oracle.adfmf.resource.CDCInfoBundle", "ADF-MF-40058");
      }
    }
    // we do not have a key so return "" to indicate we do not have a key
    return "";
  }

  /**
   * Rows are keyed by their key attribute value when one is defined, otherwise by position as a
   * string, so row 3 gets "3". A null keyAttribute means the key attribute is not yet determined
   * and triggers one more lookup. The recursive call happens only when that lookup yields
   * non-null, so it recurses at most once.
   */
  public Object getProviderKey(Object provider, int fallbackIndex)
  {
    // now we want to get the key value and will work a bit harder 
    // to ensure that it has a value
    if (keyAttribute == null) {
      // maybe we did not figure out what the key is before
      keyAttribute = findKeyAttribute();
      // try again if we figured it out this time around
      if (keyAttribute != null){
        return getProviderKey(provider, fallbackIndex);
      }
    }

    // try to pick out the key value
    GenericType gt = (GenericType)provider;
    if (_isKeyAttributeDefined() && provider != null) {
      Object keyValue = gt.getAttribute(keyAttribute);

      // A defined key attribute whose value is null raises AdfException; there is no positional
      // fallback in that case.
      if (keyValue == null)
      {
        String message =
          Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11224",
                                    new Object[] {provider.getClass().getName(), keyAttribute});

        throw new AdfException(message, "ERROR");
      }
      return keyValue;
    }
    // The master's updatePCE is set only while fireKeysDCE rebuilds keys. So this logs only when a
    // detail row falls back to a positional key during such a rebuild.
    if (Utility.FrameworkLogger.isLoggable(Level.SEVERE) && gt != null && master != null)
    {
      ProviderChangeEvent pce = master.updatePCE;
      if (pce != null) {
        Trace.logSevere(Utility.FrameworkLogger, GenericTypeIteratorAdapter.class, 
                        "getProviderKey", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11214",
                        new Object[] {gt.getType(), pce.getOperation()});
      }
    }

    // return index as key (positional fallback)
    return Integer.toString(fallbackIndex);
  }

  private boolean _isKeyAttributeDefined() {
    return !Utility.isEmpty(keyAttribute);
  }

  public int getIndexFromKey(Object key)
  {
    String k = (key != null) ? key.toString() : null;

    if (key == null)
      throw new IllegalArgumentException(Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11095", new Object[] {"GenericTypeIteratorAdapter:getIndexFromKey()"}));

    if (keysToIndices.isEmpty())
      getKeys();

    if (keysToIndices.containsKey(k))
    {
      return keysToIndices.get(k).intValue();
    }
    else
    {
      throw new IllegalArgumentException(Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11096", new Object[] {k, name}));
    }
  }

  /** Gets the key associated with a specific zero-based index value position.
    * @param i int 0-based int row index to be used to find the caller-specified key. 
    * @return Object key at that position, or null if there is none.
    */
  public Object getKey(int i)
  {
    Object[] keys = getKeys();

    // Rebuilds every key on each call, so looping over all rows with this costs quadratic time.
    // Returns null past the last row.
    return (keys != null) && (i < keys.length) ? keys[i] : null;
  }

  /** Gets an array of keys for use with this iterator and rebuilds the key-to-index cache.
    * @return keys[] array of row keys, in row order.
    */
  public Object[] getKeys()
  {
    // The key cache is rebuilt from scratch on every call. Entries are stored by toString(), so 7
    // and "7" share an entry, and when two rows share a key the later row's index wins. With no
    // rows the cache stays empty, so the next lookup by key calls this again.
    keysToIndices.clear();

    Object[] keys = new Object[getTotalRowCount()];

    for (int i = 0; i < keys.length; i++)
    {
      GenericType provider = getChildProvider(i);
      Object key = getProviderKey(provider, i);

      keys[i] = key;
      keysToIndices.put(key.toString(), new Integer(i));
    }

    return keys;
  }

  protected String getBinds()
  {
    return ((BeanBindingIteratorBaseDefinition) metadataDef).getBinds();
  }

  public Object createInsertRow()
  {
    return createRowWithData(null, true);
  }

  public Object createRow()
  {
    boolean insert = false;
    
    // Only bean and web service data controls insert the row on createRow; the others return a
    // detached row.
    if (dc instanceof ConcreteJavaBeanDataControlAdapter || dc instanceof WebServiceDataControlAdapter)
      insert = true;
    
    return createRowWithData(null, insert);
  }

  /** IteratorBinding method. Creates a new row and optionally inserts it into the underlying data set.
   * @param provider The object provider to be loaded into the newly-created row.
   * @param insertFlag Defines if row gets physically inserted at current index value of this Iterator and made the current row.
   */
  public Object createRowWithData(Object provider, boolean insertFlag)
  {
    return createRowWithDataInternal(provider, false, insertFlag);
  }

  protected synchronized Object createRowWithDataInternal(Object provider, boolean reuseInstance, boolean insertFlag)
  {
    boolean typeWasReused = false;
    GenericType newRow = null;

    try
    {
      newRow = (GenericType)dc.createDataProvider(metadataDef);

      // A new provider is created even when the supplied one is reused; a creation failure is
      // logged and rethrown.
      if (reuseInstance && provider instanceof GenericType)
      {
        // Reuse the supplied object as a row in the data set.
        newRow = (GenericType)provider;
        typeWasReused = true;
      }
    }
    catch (AdfException ex)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
        Trace.logWarning(Utility.FrameworkLogger, GenericTypeIteratorAdapter.class, 
                         "createRowWithDataInternal", "oracle.adfmf.resource.CDCInfoBundle", 
                         "ADF-MF-40113", new Object[] {dc.getName()});
      }
      
      throw ex;
    }

    if (!typeWasReused)
    {
      if (provider instanceof Map)
      {
        // Go through the map and create the new row from the set parameters.
        Iterator providerAttributes = ((Map) provider).keySet().iterator();

        while (providerAttributes.hasNext())
        {
          String attrName = (String) providerAttributes.next();
          Object value = ((Map) provider).get(attrName);

          // Only updateable attributes are copied from the map; the others are skipped silently.
          if (isUpdateable(attrName))
            newRow.setAttribute(attrName, value);
        }
      }
      else if (provider != null)
      {
        // Any non-null provider other than a Map is rejected unless it was reused.
        throw new IllegalArgumentException(Utility.getResourceString("oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11097", new Object[] {"GenericTypeIteratorAdapter:createRowWithData()"}));
      }
    }

    Object returnProvider = null;

    // If we are asked to append to our base iterator, do that now.
    if (insertFlag)
    {
      // Get ourselves the parent object.
      GenericType parent = getBaseProviderFromManager().getParent();

      // When the base provider has no parent, the row goes into the master's current row.
      if (parent == null)
      {
        parent = master.getWrappedDataProvider();
        
        if (parent == null)
        {
          if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
            Trace.logWarning(Utility.FrameworkLogger, GenericTypeIteratorAdapter.class, 
                             "createRowWithDataInternal", "oracle.adfmf.resource.CDCInfoBundle", 
                             "ADF-MF-40119", new Object[] {id});
          }
          
          return null;
        }
      }

      // Add the new row to the parent.
      returnProvider = parent.insertChild(getBinds(), index, newRow);

      // The row is inserted at the current index. A null result leaves the new row detached; it is
      // logged and still returned.
      if (returnProvider != null)
      {
        int newIndex = parent.indexOfChild(getBinds(), returnProvider);

        // A negative index returns null with the row already inserted and no create event fired.
        if (newIndex < 0)
        {
          if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
            Trace.logWarning(Utility.FrameworkLogger, GenericTypeIteratorAdapter.class, 
                             "createRowWithDataInternal", "oracle.adfmf.resource.CDCInfoBundle",
														 "ADF-MF-40120", new Object[] {id});
          }
          
          return null;
        }

				fireProviderCreateFromParent(parent, returnProvider, newIndex);

        // a collection parent is checked through its own parent
        GenericType parentToCheck = parent;
        // A collection parent is checked through its owner.
        if (parentToCheck instanceof ConcreteJavaCollectionObject) {
          parentToCheck = parentToCheck.getParent();
        }
        boolean isDCP = (parentToCheck instanceof DataChangeProvider);
        if (!isDCP)
        {
          refreshNonDataChangeProvider(newIndex);
        }

        // If this is at position 0, we will need to reset our base data provider reference in the providers manager.
        if (newIndex == 0)
        {
            // The manager's base provider is kept as row 0, so a row inserted at 0 replaces it.
            DataProviderManager pm = ((GenericJavaBeanDataControlAdapter) dc).getDataProviderManager();
            String providerKey = pm.getProviderKey(bc.getName(), id);
            pm.setDataProviderInstanceInternal(providerKey, returnProvider);
        }
        
        // The new row becomes current last, after the events and the base provider update.
        setCurrentIndex(newIndex);
      }
      else
      {
        if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
          Trace.logWarning(Utility.FrameworkLogger, GenericTypeIteratorAdapter.class,
                           "createRowWithDataInternal", "oracle.adfmf.resource.CDCInfoBundle", 
                           "ADF-MF-40114", new Object[] {dc.getName()});
        }
        
        returnProvider = newRow;
      }
    }
    else
    {
      returnProvider = newRow;
    }

    // Before we return, see if we were a bean, if so, unpeal the Bean and return the naked objects.
    if (returnProvider instanceof ConcreteJavaBeanObjectBase)
    {
      ConcreteJavaBeanObjectBase cjbo = (ConcreteJavaBeanObjectBase)returnProvider;
      returnProvider = cjbo.getInstance();
    }

    return returnProvider;
  }

  private void fireProviderCreateFromParent(GenericType parent, Object newRow, int fallbackIndex)
  {
      if (parent != null)
      {              
          if (parent instanceof ConcreteJavaCollectionObject)
          {
              parent = parent.getParent();
          }
          if (parent instanceof DataChangeProvider) 
          {
              DataChangeProvider parentDCP = (DataChangeProvider)parent;
              parentDCP.fireProviderChange(new ProviderChangeEvent("create",
                                                                   getBinds(), getProviderKey(newRow, fallbackIndex), newRow)); 
          }
      }
  }
  
  private synchronized Object removeRow(final int index)
  {
    int rowCount = getTotalRowCount();
    Object removedProvider = null;

    // An empty iterator returns null without touching the parent.
    if (rowCount == 0)
    {
      if (Utility.FrameworkLogger.isLoggable(Level.INFO)) {
        Trace.logInfo(Utility.FrameworkLogger, GenericTypeIteratorAdapter.class, 
                      "removeRow", "oracle.adfmf.resource.CDCInfoBundle", 
                      "ADF-MF-40116", new Object[] {dc.getName()});
      }
      
      return null;
    }

    // Get ourselves the parent object.
    GenericType parent = getBaseProviderFromManager().getParent();

    // Remove the row from the parent.
    removedProvider = parent.removeChild(getBinds(), index);

    if (removedProvider != null)
    {
        if (parent instanceof ConcreteJavaCollectionObject)
        {
            parent = parent.getParent();
        } 
        boolean isDCP = (parent instanceof DataChangeProvider);
        if (isDCP)       
        { 
            ((DataChangeProvider)parent).fireProviderChange(new ProviderChangeEvent("remove", getBinds(),
                                   getProviderKey(removedProvider, index), removedProvider));
        }
        
        rowCount = --rowCount;

        // Example with 5 rows: removing row 4 makes row 3 current, and removing row 2 keeps index
        // 2, now the former row 3. Removing the only row leaves index unchanged.
        if ((index == rowCount) && (index != 0))
        {
            setCurrentIndex(index - 1);
        } 
        else if (rowCount > 0)
        {
            setCurrentIndex(index); 
        }
        
        // The base provider is reset to the new row 0, or to the placeholder when none remains. By
        // this point, parent may already be the collection's owner.
        if (index == 0)
        {
            DataProviderManager pm = ((GenericJavaBeanDataControlAdapter) dc).getDataProviderManager();
            String providerKey = pm.getProviderKey(bc.getName(), id);

            Object newBaseProvider = parent.getAttribute(getBinds(), 0);
            
            pm.setDataProviderInstanceInternal(providerKey, newBaseProvider != null ? newBaseProvider : GenericVirtualType.PLACEHOLDER_INSTANCE);
        }
        
        if (!isDCP)
        {
            refreshNonDataChangeProvider(index);
        }
    }
    else
    {
      if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
        Trace.logWarning(Utility.FrameworkLogger, GenericTypeIteratorAdapter.class, 
                         "removeRow", "oracle.adfmf.resource.CDCInfoBundle", 
                         "ADF-MF-40115", new Object[] {dc.getName()});
      }
    }

    // Before we return, see if we were a bean, if so, unpeal the Bean and return the naked objects.
    if (removedProvider instanceof ConcreteJavaBeanObjectBase)
    {
      ConcreteJavaBeanObjectBase cjbo = (ConcreteJavaBeanObjectBase)removedProvider;
      removedProvider = cjbo.getInstance();
    }

    return removedProvider;
  }

  public Object removeCurrentRow()
  {
    return removeRow(index); 
  }

  public Object removeRowWithKey(String key)
  {
    int index = getIndexFromKey(key);
    return removeRow(index);
  }

  public Class getAttributeType(String name)
  {
    return getBaseProviderFromManager().getAttributeType(name);
  }

  public boolean isUpdateable(String name)
  {
    return getBaseProviderFromManager().isUpdateable(name);
  }

  public Object getExtendedAttributeInfo(Object infoKey, String attributeName)
  {
    return null;
  }

  public Object getAttributeValue(String name)
  {
    if (Utility.FrameworkLogger.isLoggable(Level.FINER))
      log(Level.FINER, "getAttributeValue", "getAttribute({0})", new Object[]{name});

    GenericType provider = getWrappedDataProvider();
    
    return (provider != null) ? provider.getAttribute(name) : null;
  }

  public void setAttributeValue(String name, Object value)
  {
    setAttributeValueAtIndex(getCurrentIndex(), name, value, true);
  }

  /** Sets the value of an attribute associated with the caller-designated row of the underlying provider hierarchy.
   * @param  index int 0-based {@code index} of the row containing the content we are updating.
   * @param  name  Name or pathName of the attribute whose value should be set.
   * @param  value Object provided as useful attribute value.
   */
  public void setAttributeValueAtIndex(int index, String name, Object value)
  {
    setAttributeValueAtIndex(index, name, value, false);
  }

  /** Sets the value of an attribute associated with the caller-designated row of the underlying provider hierarchy.
   * @param  index int 0-based {@code index} of the row containing the content we are updating.
   * @param  name  Name or pathName of the attribute whose value should be set.
   * @param  value Object provided as useful attribute value.
   * @param  fire  boolean determines if property change event related to {@code value} should be fired or not.
   */
  protected void setAttributeValueAtIndex(int index, String name, Object value, boolean fire)
  {
    GenericType provider = getChildProvider(index);
    
    if (provider != null)
    {
      provider.setAttribute(name, value);

      // The attribute name is used as the event's provider key, and the value is read back after
      // setting.
      providerChange(new ProviderChangeEvent("update", name,
                                             getProviderKey(provider, index), provider.getAttribute(name)));
    }
    else if (Utility.FrameworkLogger.isLoggable(Level.INFO))
    {
      Trace.logInfo(Utility.FrameworkLogger, GenericTypeIteratorAdapter.class, 
                    "setAttributeValueAtIndex", "Attribute {0} was not set at index {1}, current provider is null",
                    new Object[] {name, new Integer(index)});
    }
  }

  public Object getAttributeValueAtIndex(int index, String attributeName)
  {
    GenericType p = getChildProvider(index);

    return (p != null) ? p.getAttribute(attributeName) : null;
  }

  public Object[] getCurrentValues()
  {
    return new Object[0];
  }

  /**
   * Hook for subclasses, called after a successful row insert or removal when the
   * parent provider is not a DataChangeProvider.
   */
  protected void refreshNonDataChangeProvider(int index) {
    
  }
  
  private EmbeddedFeatureContext _getFeatureContext()
  {
    if (featureContext != null)
    {
      return featureContext;
    }

    // Falls back to the current feature context when none was captured.
    return (EmbeddedFeatureContext) AdfmfJavaUtilities.getFeatureContext();
  }

}
