/*
 * Turns a tree binding from page-definition metadata into a collection model that the view reads,
 * and keeps that model in step with data changes. The first getIterator call for a binding name
 * puts event filters on the bound iterator, and on its master iterator when it is an accessor
 * iterator. It also registers one data-provider-manager listener. Listeners and filters set a
 * dirty flag, and getCollectionModel then rebuilds the model on its next call.
 * populateRootAccessor builds a nested map of attribute bindings, accessors and linked bindings
 * from the node definitions. That map serves as the model's column attributes and as the starting
 * content of the hints the getters and setters use.
 */
package oracle.adfmf.bindings.dbf;

import java.lang.reflect.Method;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;

import oracle.adfmf.bindings.Hints;
import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.dc.DataProviderManager;
import oracle.adfmf.dc.GenericJavaBeanDataControlAdapter;
import oracle.adfmf.dc.JavaBeanObject;
import oracle.adfmf.dc.bean.ConcreteJavaBeanObjectBase;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.JSONSerializable;
import oracle.adfmf.framework.event.DataChangeFilter;
import oracle.adfmf.framework.event.DataChangeFilterable;
import oracle.adfmf.framework.event.DataChangeListener;
import oracle.adfmf.framework.event.DataChangeManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.java.beans.ProviderChangeSupport;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.metadata.TreeBindingDefinition;
import oracle.adfmf.metadata.page.AccessorIteratorDefinition;
import oracle.adfmf.metadata.page.AccessorsDefinition;
import oracle.adfmf.metadata.page.AttrNamesDefinition;
import oracle.adfmf.metadata.page.AttributeValuesDefinition;
import oracle.adfmf.metadata.page.ExecutablesDefinition;
import oracle.adfmf.metadata.page.HintsProvider;
import oracle.adfmf.metadata.page.PageDefDefinition;
import oracle.adfmf.metadata.page.PageDefResourceBundleDefinition;
import oracle.adfmf.metadata.page.TreeNodeDefinition;
import oracle.adfmf.performance.Monitor;
import oracle.adfmf.performance.MonitorFactory;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.GenericTypeIteratorAdapter;
import oracle.adfmf.util.MonitorUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/** 
   * The evaluated result of <tree> binding expression.
   */
@SuppressWarnings("unchecked")
public class AmxTreeBinding extends AmxControlBinding implements HintsProvider {
  /**
   * Appended to the binding name to form the listener key for a master-iterator registration, so
   * it differs from the plain binding-name key used when there is no master iterator; a binding
   * named "empTree" registers as "empTree_MASTER".
   */
  private static final String MASTER_SUFFIX = "_MASTER";

  /**
   * Parsed view of the raw XML binding definition; it supplies the binding id, the iterator
   * binding id and the node definitions used throughout.
   */
  private final TreeBindingDefinition metadata;

  /**
   * Replaced by a new map on every getRootAccessor call. Its values are AmxTreeAttributeBinding
   * for declared attributes, nested AmxTreeNodeDefinitionAccessor maps for accessors, and
   * TreeLinkedAttributeBinding for linked attribute bindings.
   */
  protected AmxTreeNodeDefinitionAccessor m_rootAccessor;
  /**
   * Maps a node definition name to the accessor map being filled for it during the current
   * extractAttrNames recursion, which is how recursive node types are detected. Entries are
   * removed in a finally block, so the map is empty again once the top-level call returns.
   */
  private Map accessorNodesCurrentlyProcessing = new HashMap();

  /**
   * Set when either listener is registered; release uses a non-null value to decide that listeners
   * must be unregistered, then clears it.
   */
  private DataProviderManager dpmRef = null;

  /**
   * Created lazily by getCollectionModel and set back to null by release; _updateCollectionModel
   * does nothing while it is null.
   */
  private AmxCollectionModel collectionModelRef = null;
  /**
   * Set by listeners and event filters through _markCollectionModelDirty; getCollectionModel
   * rebuilds the model when it is true, and _updateCollectionModel clears it.
   */
  private boolean collectionModelNeedsUpdate = false;

  /**
   * At most one of these two is set by a registration: the master listener when the iterator has a
   * master iterator, the provider listener otherwise.
   */
  private MasterDataChangeListener masterDpmListener = null;
  private ProviderChangeListener providerDpmListener = null;

  // hints aggregated from the root accessor
  private Hints m_hints;

  public AmxTreeBinding(XmlAnyDefinition metadata, AmxBindingContainer container) {
    super(container);

    this.metadata = new TreeBindingDefinition(metadata);
  }

  /**
   * Looks up the executable whose id is the tree's iterator binding id from the metadata.
   */
  public AmxExecutableBinding getExecutable() {
    return getExecutable(metadata.getIterBinding());
  }

  /**
   * Callers use this both to read the iterator and to make sure filters and listeners exist. The
   * hasDataChangeEventFilter check keyed by the binding name makes registration happen once per
   * binding, so the repeated calls from the listener methods below cost only that check. Iterators
   * that are not DataChangeFilterable get no filters and no listener, and then masterDpmListener
   * stays null.
   */
  public BasicIterator getIterator() {
    AmxIteratorBinding iterBinding = (AmxIteratorBinding)getExecutable();

    BasicIterator iterator = iterBinding.getIterator(true);
    if (iterator instanceof DataChangeFilterable) {
      DataChangeFilterable dcfIter = (DataChangeFilterable)iterator;

      if (!dcfIter.hasDataChangeEventFilter(getName())) {
        // filters and listeners are registered only once per binding
        EventFilter filter =
          new ProviderEventFilter(getName(),
                                  iterBinding.getBinds(),
                                  getAttrNamesDef(),
                                  getAccessorsDef(),
                                  iterator);

        dcfIter.addDataChangeEventFilter(getName(), filter);

        AmxExecutableBinding masterIterBinding = null;
        // An accessor iterator reads a child collection of a row in its master iterator, so
        // changes reported on the master must also reach this binding; the ParentEventFilter is
        // added there under the same binding name.
        if (iterBinding.getMetadataDefinition() instanceof AccessorIteratorDefinition) {
          // add the parent iterator filter
          AccessorIteratorDefinition accessorIterDef =
            (AccessorIteratorDefinition)iterBinding.getMetadataDefinition();

          masterIterBinding = getExecutable(accessorIterDef.getMasterBinding());
          BasicIterator master = masterIterBinding.getIterator();
          if (master instanceof DataChangeFilterable) {
            dcfIter = (DataChangeFilterable)master;

            if (!dcfIter.hasDataChangeEventFilter(getName())) {
              filter = new ParentEventFilter(getName(),
                                             iterBinding.getBinds(),
                                             getAttrNamesDef(),
                                             getAccessorsDef(),
                                             iterator);
              dcfIter.addDataChangeEventFilter(getName(), filter);
            }
          }
        }

        // Only one listener kind is registered: the master listener when a master iterator was
        // found, which also lets view listeners subscribe, otherwise the provider listener, which
        // only marks the model dirty on full refresh.
        if (masterIterBinding != null) {
          registerMasterDpmListener(masterIterBinding.getIterator(),
                                    masterIterBinding.getName());
        } else {
          registerProviderDpmListener(iterator,
                                      iterBinding.getName());
        }
      }
    }

    return iterator;
  }

  /**
   * Calling getIterator first ensures registration has happened. When the iterator has no master
   * iterator, masterDpmListener stays null and the listener is not added at all; the same holds
   * for the three methods below.
   */
  public void addProviderChangeListener(ProviderChangeListener listener) {
    // make sure we've initialized
    getIterator();

    if (masterDpmListener != null)
      masterDpmListener.addProviderChangeListener(listener);
  }

  public void removeProviderChangeListener(ProviderChangeListener listener) {
    getIterator();

    if (masterDpmListener != null)
      masterDpmListener.removeProviderChangeListener(listener);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    getIterator();

    if (masterDpmListener != null)
      masterDpmListener.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    getIterator();

    if (masterDpmListener != null)
      masterDpmListener.removePropertyChangeListener(listener);
  }

  /**
   * Casts the master's data control to GenericJavaBeanDataControlAdapter to reach its data
   * provider manager. It maps the key "<binding name>_MASTER" to the master iterator's provider
   * key in this page definition, then registers the same MasterDataChangeListener for both
   * provider and property changes under that key. release removes them with the same key.
   */
  private void registerMasterDpmListener(BasicIterator master,
                                         String masterIteratorId) {
    this.dpmRef =
        ((GenericJavaBeanDataControlAdapter)master.getDataControl()).getDataProviderManager();
    String pageDefId = this.getContainer().getName();
    String listenerKey = this.getName() + MASTER_SUFFIX;
    String fqProviderName = this.dpmRef.getProviderKey(this.getContainer().getName(),
                                                       masterIteratorId);
    this.dpmRef.addIteratorKey(pageDefId, listenerKey, fqProviderName);
    this.masterDpmListener = new MasterDataChangeListener(listenerKey);
    this.dpmRef.registerIteratorProviderChangeListener(pageDefId, listenerKey,
                                                       this.masterDpmListener);
    this.dpmRef.registerIteratorPropertyChangeListener(pageDefId, listenerKey,
                                                       this.masterDpmListener);
  }

  /**
   * Registers under the plain binding name. The anonymous listener reacts only to full-refresh
   * events, by marking the model dirty; row-level create, update and remove events are translated
   * by the ProviderEventFilter instead.
   */
  private void registerProviderDpmListener(BasicIterator iterator,
                                           String iteratorId) {
    this.dpmRef =
        ((GenericJavaBeanDataControlAdapter)iterator.getDataControl()).getDataProviderManager();
    String pageDefId = this.getContainer().getName();
    String listenerKey = this.getName();
    String fqProviderName = this.dpmRef.getProviderKey(this.getContainer().getName(),
                                                       iteratorId);
    this.dpmRef.addIteratorKey(pageDefId, listenerKey, fqProviderName);
    this.providerDpmListener = new ProviderChangeListener() {
        public void providerChange(ProviderChangeEvent event) {
          if (event.isFullRefresh()) {
            AmxTreeBinding.this._markCollectionModelDirty();
          }
        }
      };
    this.dpmRef.registerIteratorProviderChangeListener(pageDefId, iteratorId,
                                                       this.providerDpmListener);
  }

  public XmlAnyDefinition getMetadataDefinition() {
    return metadata;
  }

  /**
   * Reads only the AttrNames of the first "nodeDefinition" child, i.e. the root node, and builds a
   * new definition wrapper on every call.
   */
  public AttrNamesDefinition getAttrNamesDef() {

    XmlAnyDefinition rootTreeNodeDefinition =
      metadata.getChildDefinition("nodeDefinition");
    XmlAnyDefinition rootAttrNamesDefinition =
      rootTreeNodeDefinition.getChildDefinition("AttrNames");
    return new AttrNamesDefinition(rootAttrNamesDefinition);
  }

  /**
   * Like getAttrNamesDef, but for the root node's Accessors list; the event filters add these
   * names to the attribute names they serialize.
   */
  public AccessorsDefinition getAccessorsDef() {

    XmlAnyDefinition rootTreeNodeDefinition =
      metadata.getChildDefinition("nodeDefinition");
    XmlAnyDefinition rootAccessorsDefinition =
      rootTreeNodeDefinition.getChildDefinition("Accessors");
    return new AccessorsDefinition(rootAccessorsDefinition);
  }

  public String getName() {
    return metadata.getId();
  }

  public AmxIteratorBinding getIteratorBinding() {
    return (AmxIteratorBinding)getExecutable();
  }

  /**
   * Falls back to 0 when there is no iterator; getIterator itself registers listeners on first
   * use.
   */
  public int getRangeSize() {
    BasicIterator iterator = getIterator();
    return iterator != null ? iterator.getRangeSize() : 0;
  }

  public boolean getViewable() {
    // tree bindings are always viewable
    return true;
  }

  /**
   * Synchronized with clearCollectionModelRef and the first block of release. The first call
   * creates and fully builds the model. Later calls rebuild the same object in place only when the
   * dirty flag is set, otherwise they just count the call. With no iterator an empty model is
   * returned with no keys, an empty column accessor and the id "bindings.<id>", and the monitor
   * gets no observation.
   */
  public synchronized Object getCollectionModel() {
    if (collectionModelRef == null) {
      // monitor the full rebuild of the collection model
      Monitor monitor =
        Utility.PerformanceMonitorCaptured.isLoggable(Level.FINER) ?
        MonitorFactory.getInstance().getMonitor("Rebuild collection model",
                                                Level.FINER,
                                                "BindingscollectionModelRefresh") :
        null;
      if (monitor != null) {
        monitor.start();
      }
      // The model must be assigned before _updateCollectionModel runs, because that method does
      // nothing while collectionModelRef is null.
      collectionModelRef = new AmxCollectionModel();
      BasicIterator iterator = getIterator();
      if (iterator == null) {
        AmxCollectionModel emptyCollectionModel = collectionModelRef;
        emptyCollectionModel.setKeys(new Object[0]);
        emptyCollectionModel.setColumnAttributes(new AmxTreeNodeDefinitionAccessor());
        emptyCollectionModel.setId("bindings." + metadata.getId());
        return emptyCollectionModel;
      }

      _updateCollectionModel();

      if (monitor != null) {
        monitor.addObservation();
      }
    } else if (collectionModelNeedsUpdate) {
      // update the key set so it reflects any changes
      // made to its associated iterator.
      // retrieve the tree keys
      MonitorUtil.monitorFunction("Update collection model", Level.FINER,
                                  "BindingscollectionModelRefreshcount",
                                  () -> {
                                    _updateCollectionModel();
                                  });
    } else { 
      // no-op counter simply counts the number of times that we came into this
      // branch without needing an update
      if (Utility.PerformanceMonitorCaptured.isLoggable(Level.FINER)) {
          MonitorFactory.getInstance().getMonitor("Rebuild collection model no-op count", Level.FINER,
                                                  "BindingscollectionModelRefreshcount").addObservation(1.0);
      }
    }
    return collectionModelRef;
  }

  /**
   * Only GenericType providers carry a cache refresh time; any other provider yields null.
   */
  public Date getLastCacheRefreshTime() {
    Object provider = getIterator().getDataProvider();
    if (provider instanceof GenericType)
      return ((GenericType)provider).getLastCacheRefreshTime();
    return null;
  }

  /**
   * Rebuilds the root accessor on every call. Callers that kept an earlier map keep the old
   * content, and passing true also collects linked attribute bindings.
   */
  public AmxTreeNodeDefinitionAccessor getRootAccessor(boolean includeLinkedAttributeBindings) {
    populateRootAccessor(includeLinkedAttributeBindings);
    return m_rootAccessor;
  }

  /**
   * The first node definition is taken as the root and the iterator is cast to
   * GenericTypeIteratorAdapter. When the wrapped provider is not a GenericType a warning is logged
   * and genericType stays null, so extractAttrNames, having neither provider nor bean class,
   * records only the root's declared attribute names.
   */
  private void populateRootAccessor(boolean includeLinkedAttributeBindings) {
    m_rootAccessor = new AmxTreeNodeDefinitionAccessor();
    GenericTypeIteratorAdapter iterator =
      (GenericTypeIteratorAdapter)getIterator();
    List nodeDefs = metadata.getNodeDefinitionDefinitions();
    TreeNodeDefinition nodeDef = new TreeNodeDefinition((XmlAnyDefinition)nodeDefs.get(0));
    GenericType genericType = null;
    Object provider = iterator.getWrappedDataProvider();
    if (provider instanceof GenericType) {
      genericType = (GenericType)provider;
    } else if (Utility.FrameworkLogger.isLoggable(Level.WARNING)) {
      Trace.logWarning(Utility.FrameworkLogger, AmxTreeBinding.class,
                       "populateRootAccessor", "oracle.adfmf.resource.CDCInfoBundle",
                       "ADF-MF-40045");
    }

    extractAttrNames(nodeDef, m_rootAccessor, genericType, null);

    // look for linked attribute bindings
    // scenarios:
    // a. linked directly on the tree binding
    // b. linked on a child accessor of the tree binding
    if (includeLinkedAttributeBindings) {
      PageDefDefinition pageDef = getContainer().getPageDefDefinition();
      List attributeValues = pageDef.getBindingsDefinition().getAttributeValuesDefinitions();
      ExecutablesDefinition executables = pageDef.getExecutablesDefinition();
      String iterBinding = metadata.getIterBinding();
      for (Iterator attributeValuesIter = attributeValues.iterator(); attributeValuesIter.hasNext(); ) {
          AttributeValuesDefinition attributeValueDef =
              new AttributeValuesDefinition((XmlAnyDefinition)attributeValuesIter.next());
          String attrIterBinding = (String) attributeValueDef.getAttributeValue("IterBinding");
          ValueAccessor valueAccessor =
              new ValueAccessor(attributeValueDef.getAttrNameItemValue());
          ValueAccessor currentValueAccessor = valueAccessor;
          // trace back the iterBinding hierarchy until we locate the
          // designated iterator
          while ((attrIterBinding != null)) {
              // Reaching the tree's iterator ends the walk whether or not a binding is added, so a
              // matching attribute is linked at most once per attributeValues entry.
              if (attrIterBinding.equals(iterBinding)) {
                  // this attributeValue might be a valid linked attribute
                  // binding
                  List declaredAttrs = getAttrNamesDef().getItemDefinitions();
                  if (declaredAttrs.contains(attributeValueDef.getAttrNameItemValue())) {
                      String id = attributeValueDef.getId();
                      Object attrBinding = getContainer().get(id);
                      TreeLinkedAttributeBinding linkedBinding =
                          new TreeLinkedAttributeBinding(id, valueAccessor,
                                                         (AmxAttributeBinding)attrBinding);
                      // Stored under the attributeValues binding id, not the attribute name, so it
                      // does not overwrite the AmxTreeAttributeBinding already put under that
                      // name.
                      m_rootAccessor.put(linkedBinding.getAttributeId(), linkedBinding);
                  }
                  break;
              } else {
                  List declaredAccessorAttrs =
                      getAccessorsDef().getItemDefinitions();
                  // Continues only for attributes whose name appears in the root Accessors list
                  // and whose iterator is a known accessor iterator; any other case stops without
                  // linking.
                  if (declaredAccessorAttrs.contains(attributeValueDef.getAttrNameItemValue())) {
                      AccessorIteratorDefinition iteratorDef =
                          executables.getAccessorIteratorDefinition(attrIterBinding);
                      if (iteratorDef == null) {
                          // no accessor iterator with this id; stop tracing
                          break;
                      }
                      // add another level to the value accessor
                      attrIterBinding = iteratorDef.getMasterBinding();
                      // The new base is evaluated before the current accessor, so each step up the
                      // master chain adds one property read in front of the chain, with the
                      // outermost master's Binds read first.
                      ValueAccessor base =
                          new ValueAccessor(iteratorDef.getBinds());
                      currentValueAccessor.setBase(base);
                      currentValueAccessor = base;
                  } else
                      break;
              }
          }
      }
    }
  }

  /**
   * Fills attrs with an AmxTreeAttributeBinding for each attribute name of nodeDef and then
   * resolves each accessor's element class. It tries deriveAccessorChildType on a
   * ConcreteJavaBeanObjectBase first, then the provider's attribute type or the bean class
   * getter's return type, and for arrays the component type. A node definition whose defName
   * equals that class's full name becomes a nested map, filled recursively with the child
   * provider, or null with the class only.
   */
  private void extractAttrNames(TreeNodeDefinition nodeDef, Map attrs,
                                GenericType genericType, Class beanClass) {
    try {
      // Registered before the accessors are walked, so a child accessor whose type leads back to
      // this node finds the map still being filled.
      accessorNodesCurrentlyProcessing.put(nodeDef.getDefName(), attrs);
      for (Iterator nameIter = nodeDef.getAttrNames().iterator();
         nameIter.hasNext(); ) {
        String attrname = (String)nameIter.next();
        AmxTreeAttributeBinding treeAttr =
          new AmxTreeAttributeBinding(attrname, this, nodeDef.getDefName());
        attrs.put(attrname, treeAttr);
      }

      // Without a provider instance (e.g. an empty collection in the current row) the nested
      // accessors are found from the bean class; with neither, no further attributes are found.
      if (genericType == null && beanClass == null) {
        // no further attributes can be found
        return;
      }

      for (Iterator accessorIter = nodeDef.getAccessors().iterator();
         accessorIter.hasNext(); ) {
        String accessor = (String)accessorIter.next();

        Class type = null;
        // check for nested tree nodes first
        if (genericType instanceof ConcreteJavaBeanObjectBase) {
          type =
              ConcreteJavaBeanObjectBase.deriveAccessorChildType((ConcreteJavaBeanObjectBase)genericType,
                                                                 accessor);

        }
        if (type == null) {
          // otherwise use the child element type for 
          // the accessed bean 
          type = genericType != null ? genericType.getAttributeType(accessor) : _getterType(beanClass, accessor);
          // An accessor typed as an array, say Emp[], is resolved to Emp so that the node
          // definition named after the element class is found.
          if ((type != null) && type.isArray())
            type = type.getComponentType();
        }

        if (type != null) {
          TreeNodeDefinition accessorNodeDef =
            metadata.getNodeDefinitionByDefName(type.getName());

          if (accessorNodeDef != null) {
            Map nodeAccessor;
            // Recursive hierarchies such as an Emp node with an accessor of type Emp would
            // otherwise recurse forever. Instead the in-progress map is shallow-copied with only
            // the entries put so far and stored as the child, and no further recursion happens.
            if (accessorNodesCurrentlyProcessing.containsKey(accessorNodeDef.getDefName())) {
              // recursive node hierarchy; reuse a copy of the node being processed
              nodeAccessor =
                  (Map)accessorNodesCurrentlyProcessing.get(accessorNodeDef.getDefName());
              nodeAccessor =
                  (Map)((AmxTreeNodeDefinitionAccessor)nodeAccessor).clone();
            } else {
              nodeAccessor = new AmxTreeNodeDefinitionAccessor();
              // the accessed data provider may be null if this genericType represents a list
              extractAttrNames(accessorNodeDef, nodeAccessor,
                               genericType == null ? null : (GenericType)genericType.getAttribute(accessor), type);
            }

            attrs.put(accessor, nodeAccessor);
          }
        }
      }
    } finally {
      // Removing the entry in finally means that sibling accessors of the same type that are not
      // ancestors are expanded normally, and that an exception leaves no stale marker behind.
      accessorNodesCurrentlyProcessing.remove(nodeDef.getDefName());
    }
  }

  /** The return type of the bean class's getter of the property, or null when it has none. */
  private static Class _getterType(Class beanClass, String property) {
    // Scans the public methods, including inherited ones, for one whose getter variable name per
    // Utility.getGetterVariable equals the property, and returns its return type.
    for (Method m : beanClass.getMethods()) {
      if (property.equals(Utility.getGetterVariable(m)))
        return m.getReturnType();
    }
    return null;
  }

  /**
   * Built once from a root accessor without linked bindings and then cached; the setters below
   * write into this copy, so getHintsMap, which returns a freshly built root accessor, never shows
   * their values.
   */
  public Object getHints() {
    if (m_hints == null) {
      m_hints = new Hints();
      m_hints.putAll(getRootAccessor(false));
    }

    return m_hints;
  }

  /**
   * Returns the underlying Hints Map for this binding
   * @return a Java Map instance
   */
  public Map getHintsMap() {
    return getRootAccessor(false);
  }

  /**
   * Clears the model under the same lock getCollectionModel uses, then unregisters whichever
   * listener was registered, using the same page-definition id and key as at registration, and
   * removes the key mapping; with dpmRef null nothing is unregistered.
   */
  public void release() {
    synchronized (this) {

      collectionModelRef = null;
    }

    if (this.dpmRef != null) {
      String pageDefId = this.getContainer().getName();
      String listenerId = this.getName();
      if (this.masterDpmListener != null) {
        String listenerKey = this.masterDpmListener.getListenerKey();
        this.dpmRef.removeIteratorProviderChangeListener(pageDefId,
                                                         listenerKey,
                                                         this.masterDpmListener);
        this.dpmRef.removeIteratorPropertyChangeListener(pageDefId,
                                                         listenerKey,
                                                         this.masterDpmListener);
        this.dpmRef.removeIteratorKey(pageDefId, listenerKey);
        this.masterDpmListener = null;
      }
      if (this.providerDpmListener != null) {
        this.dpmRef.removeIteratorProviderChangeListener(pageDefId,
                                                         listenerId,
                                                         this.providerDpmListener);
        this.dpmRef.removeIteratorKey(pageDefId, listenerId);
        this.providerDpmListener = null;
      }
      this.dpmRef = null;
    }
  }

  /**
   * One link of a property-read chain. getValue resolves the base first and then reads this
   * property from that result. For a chain "employees" then "ename", the result is
   * provider.getAttribute("employees").getAttribute("ename"). A null intermediate value is logged
   * at INFO and yields null instead of being dereferenced.
   */
  public class ValueAccessor {
    protected ValueAccessor base;
    protected String property;

    public ValueAccessor(String property) {
      this.property = property;
    }

    public void setBase(ValueAccessor base) {
      this.base = base;
    }

    public Object getValue(GenericType dataProvider) {
      if (base == null) {
        return dataProvider.getAttribute(property);
      }

      // The base result is cast to GenericType, so every intermediate property in a chain must
      // yield a GenericType or null.
      GenericType parentProvider = (GenericType)base.getValue(dataProvider);
      if (parentProvider == null && Utility.FrameworkLogger.isLoggable(Level.INFO)) {
        Trace.logInfo(Utility.FrameworkLogger, AmxTreeBinding.class,
                      "getValue", "unable to locate attribute " + property);
      }
      return (parentProvider == null) ?
             null :
             parentProvider.getAttribute(property);
    }
  }

  /**
   * Entry put into the root accessor for an attributeValues binding linked to the tree. Values are
   * read per row through its ValueAccessor chain. Only the label and format of the linked
   * AmxAttributeBinding are serialized; a JSONException leaves whatever was already put.
   */
  public class TreeLinkedAttributeBinding implements JSONSerializable {
    protected String attributeId;
    protected ValueAccessor valueAccessor;
    protected AmxAttributeBinding attributeBinding;

    public TreeLinkedAttributeBinding(String id,
                                      ValueAccessor valueAccessor,
                                      AmxAttributeBinding attributeBinding) {
      this.attributeId = id;
      this.valueAccessor = valueAccessor;
      this.attributeBinding = attributeBinding;
    }

    public Object getValue(GenericType dataProvider) {
      return valueAccessor.getValue(dataProvider);
    }

    public String getAttributeId() {
      return attributeId;
    }

    public Object toJSON() {
      JSONObject json = new JSONObject();
      try {
        json.put("label", attributeBinding.getLabel());
        json.put("format", attributeBinding.getFormat());
      } catch (JSONException e) {
        // ignored
      }

      return json;
    }
  }

  /**
   * Node of the column-attribute tree. Values are AmxTreeAttributeBinding, nested accessors or
   * TreeLinkedAttributeBinding, and getAttributes and getAccessors filter by value type. HashMap
   * iteration gives no defined order for either list or for the JSON keys.
   */
  public class AmxTreeNodeDefinitionAccessor extends HashMap implements JSONSerializable {
    private static final long serialVersionUID = 7056926501634028671L;

    public AmxTreeNodeDefinitionAccessor() {
      super();
    }

    /**
     * Linked bindings and nested accessors are excluded, so only the node's declared attributes
     * are returned.
     */
    public List getAttributes() {
      ArrayList attributes = new ArrayList();
      Iterator iter = entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry)iter.next();
        Object value = entry.getValue();
        if (value instanceof AmxTreeAttributeBinding)
          attributes.add(value);
      }

      return attributes;
    }

    public List getAccessors() {
      ArrayList accessors = new ArrayList();
      Iterator iter = entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry)iter.next();
        Object value = entry.getValue();
        if (value instanceof AmxTreeNodeDefinitionAccessor) {
          accessors.add(value);
        }
      }

      return accessors;
    }

    /**
     * Each value is cast to JSONSerializable and its own JSON nested under the string key, so
     * nested accessors serialize recursively. A JSONException ends the loop and returns the
     * entries added so far.
     */
    public Object toJSON() throws Exception {
      JSONObject json = new JSONObject();
      try {
        // keys are always strings
        Iterator iter = entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry)iter.next();
          json.put((String)entry.getKey(),
                   ((JSONSerializable)entry.getValue()).toJSON());
        }
      } catch (JSONException e) {
        // ignored
      }

      return json;
    }
  }

  /**
   * Serializes the binding's collection model. The global lock is held only while the model is
   * fetched or rebuilt; it is released in finally even if that throws, and the model's own toJSON
   * runs after the release.
   */
  private static class CollectionModelAccessor implements JSONSerializable {
    private AmxTreeBinding tbRef;

    public CollectionModelAccessor(AmxTreeBinding tbRef) {
      this.tbRef = tbRef;
    }

    public Object toJSON() throws Exception {
      AmxCollectionModel cm = null;
      try {
        GlobalLocks.getLock("ELandDCEGlobalLock");
        cm = (AmxCollectionModel)tbRef.getCollectionModel();
      } finally {
        GlobalLocks.releaseLock("ELandDCEGlobalLock");
      }
      return cm.toJSON();
    }
  }

  /**
   * Base for the filters that turn data-provider events into events addressed to
   * "bindings.<binding id>". attrNames holds the Value of every Item in both the root AttrNames
   * and Accessors, and providerName is the iterator's Binds attribute, which the provider events
   * are matched against.
   */
  private abstract static class EventFilter implements DataChangeFilter {
    protected final String bindingsId;
    protected final String providerName;
    protected final Set attrNames;
    protected final BasicIterator iterator;

    EventFilter(String bindingsId, String providerName,
                AttrNamesDefinition attrNames,
                AccessorsDefinition accessors,
                BasicIterator iterator) {
      // A binding id "empTree" becomes "bindings.empTree"; the filters later recover the plain id
      // by skipping "bindings".length() + 1, i.e. 9 characters.
      this.bindingsId =
        "bindings." + bindingsId;
      this.providerName = providerName;
      this.attrNames = new HashSet();
      List columnNameDefs = attrNames.getChildDefinitions("Item");
      for (Iterator attrIter = columnNameDefs.iterator();
         attrIter.hasNext(); ) {
        XmlAnyDefinition columnNameDef =
          (XmlAnyDefinition)attrIter.next();
        String columnName =
          (String)columnNameDef.getAttributeValue("Value");
        this.attrNames.add(columnName);
      }

      columnNameDefs = accessors.getChildDefinitions("Item");
      for (Iterator accessorIter = columnNameDefs.iterator();
         accessorIter.hasNext(); ) {
        XmlAnyDefinition columnNameDef =
          (XmlAnyDefinition)accessorIter.next();
        String columnName =
          (String)columnNameDef.getAttributeValue("Value");
        this.attrNames.add(columnName);
      }

      this.iterator = iterator;
    }

    /**
     * Moves this filter's iterator to the row key, reads every name in attrNames from the passed
     * iterator, then restores the old index. The only caller passes the same iterator, so the
     * values come from the keyed row. The result looks like {".type": "row", "bindings": {name:
     * {"inputValue": value}}}; with no names there is no "bindings" entry.
     */
    protected Map getValues(BasicIterator iterator, Object currentRowKey) {
      int lastIndex = iterator.getCurrentIndex();
      this.iterator.setCurrentIndexWithKey(currentRowKey);

      Map newValue = new HashMap();

      newValue.put(".type", "row");
      for (Iterator attrIter = attrNames.iterator();
         attrIter.hasNext(); ) {
        String attrName = (String)attrIter.next();

        Object value = iterator.getAttributeValue(attrName);
        Map bindings = (Map)newValue.get("bindings");
        if (bindings == null) {
          bindings = new HashMap();
          newValue.put("bindings", bindings);
        }

        Map attributeMap = new HashMap();
        attributeMap.put("inputValue", value);
        bindings.put(attrName, attributeMap);
      }

      this.iterator.setCurrentIndex(lastIndex);

      return newValue;
    }

    /**
     * Multi-valued attributes go to the top level as arrays, others under "bindings" with an
     * inputValue. For a provider with one "name" and two "phones" values the result is {".type":
     * "row", "phones": [p0, p1], "bindings": {"name": {"inputValue": ...}}}.
     */
    protected Map getValues(GenericType provider) {
      Map newValue = new HashMap();

      newValue.put(".type", "row");
      for (Iterator attrIter = attrNames.iterator();
         attrIter.hasNext(); ) {
        String attrName = (String)attrIter.next();

        if (isAttributeCollection(provider, attrName)) {
          int attributeCount = provider.getAttributeCount(attrName);
          Object[] attrs = new Object[attributeCount];
          for (int index = 0; index < attributeCount; index++) {
            attrs[index] = provider.getAttribute(attrName, index);
          }
          newValue.put(attrName, (Object)attrs);
        } else {
          Map bindings = (Map)newValue.get("bindings");
          if (bindings == null) {
            bindings = new HashMap();
            newValue.put("bindings", bindings);
          }

          Object value = provider.getAttribute(attrName);
          Map attributeMap = new HashMap();
          attributeMap.put("inputValue", value);
          bindings.put(attrName, attributeMap);
        }
      }

      return newValue;
    }

    private static boolean isAttributeCollection(GenericType dataProvider,
                                                 String attrName) {
      if (dataProvider instanceof JavaBeanObject)
        return ((JavaBeanObject)dataProvider).isAttributeCollection(attrName);
      else {
        // fall back to counting the attribute values
        if (Utility.FrameworkLogger.isLoggable(Level.FINE))
          Trace.log(Utility.FrameworkLogger, Level.FINE, EventFilter.class,
                    "isAttributeCollection",
                    "Cannot determine if provider is a collection or a singleton - serialization may not be reliable");
        // Without JavaBeanObject information an attribute counts as a collection only when it has
        // more than one value, so a list with zero or one element is serialized as a single value.
        return (dataProvider.getAttributeCount(attrName) > 1);
      }
    }


    /**
     * Called by filterEvent for events whose provider key is not this filter's providerName;
     * returning null or an empty map drops the event.
     */
    protected abstract Map processOtherProviderNames(ProviderChangeEvent event);

    /**
     * For events from this provider, a full refresh marks the binding dirty, rebuilds its model,
     * enqueues a readdressed copy of the event and returns a collectionModel property change.
     * "update" with a row key and "create" turn a GenericType value into a row map and readdress
     * other values unchanged. "remove" is readdressed with no value. Anything else yields null.
     * Other providers go to processOtherProviderNames, and any non-empty map is sent as a
     * readdressed event.
     */
    public Object filterEvent(final ProviderChangeEvent event) {
        return MonitorUtil.monitorFunction("Filter provider change event", 
          Level.FINER, 
          "Bindings.Providers.FilterEvents",
          () -> {
        Map newValue = null;
        if (providerName.equals(event.getProviderKey())) {
          if (event.isFullRefresh()) {
            // Mark the collection model as dirty.
            AmxTreeBinding tb =
                (AmxTreeBinding)iterator.getBindingContainer().get(bindingsId.substring("bindings".length() +
                                                                                        1));
            tb._markCollectionModelDirty();
            // hasMoreKeys is reset to true before the rebuild; _updateCollectionModel then sets it
            // to false again when fewer keys than the range size arrive or the parent reports no
            // more children.
            if (tb.collectionModelRef != null) {
                // assume for now that there could be more
                tb.collectionModelRef.setHasMoreKeys(true);
            }

            // get the updated collection model.
            String newId =
                bindingsId + "." + "collectionModel";

            // getCollectionModel runs the rebuild here because the dirty flag was just set, or
            // does a full build if no model existed yet, so the event carries the refreshed model.
            PropertyChangeEvent pce =
                new PropertyChangeEvent(this, newId, null,
                                        tb.getCollectionModel(),
                                        event.getTimestamp());

            DataChangeManager dcm =
                ((EmbeddedFeatureContext)AdfmfJavaUtilities.getFeatureContext()).getDataChangeManager();
            dcm.enqueueContextEvent(iterator.getBindingContainer().getName(),
                                    new ProviderChangeEvent(event.getOperation(),
                                                            this.bindingsId,
                                                            event.getCurrentRowKey(),
                                                            event.getNewValue(),
                                                            event.getTimestamp()));

            return pce;
          }

          // <bindings.name>.collectionModel.update, value : keyset
          if ("update".equals(event.getOperation())) {

            if (event.getCurrentRowKey() != null) {
                // check if the newValue is a GenericType or a regular Map

                if (!(event.getNewValue() instanceof GenericType)) {
                    // we cannot use it, so forward it under the bindings id as is
                    ProviderChangeEvent pce =
                        new ProviderChangeEvent(event.getOperation(),
                                                this.bindingsId,
                                                event.getCurrentRowKey(),
                                                event.getNewValue(),
                                                event.getTimestamp());
                    return pce;
                }

                newValue = getValues((GenericType)event.getNewValue());

            } else if (event.getColumnAttribute() != null) {
              // column-level updates are not handled
            }
          }
          // <bindings.name>.collectionModel.create, value : row
          else if ("create".equals(event.getOperation())) {
              // check if the newValue is a GenericType or a regular Map

              if (!(event.getNewValue() instanceof GenericType)) {
                  // we cannot use it, so forward it under the bindings id as is
                  ProviderChangeEvent pce =
                      new ProviderChangeEvent(event.getOperation(),
                                              this.bindingsId,
                                              event.getCurrentRowKey(),
                                              event.getNewValue(),
                                              event.getTimestamp());
                  return pce;
              }
            newValue = getValues((GenericType)event.getNewValue());
          }
          // <bindings.name>.collectionModel.remove, value : rowKey
          else if ("remove".equals(event.getOperation())) {
            ProviderChangeEvent pce =
              new ProviderChangeEvent(event.getOperation(), this.bindingsId,
                                      event.getCurrentRowKey(), null,
                                      event.getTimestamp());
            return pce;
          }
        }
        else {
          newValue = processOtherProviderNames(event);
        }

        // A map from getValues always holds ".type", so it is sent whenever getValues ran; an
        // update without a row key leaves newValue null and the event is dropped.
        if ((newValue != null) && !newValue.isEmpty()) {
          ProviderChangeEvent pce =
            new ProviderChangeEvent(event.getOperation(), this.bindingsId,
                                    event.getCurrentRowKey(), newValue,
                                    event.getTimestamp());
          return pce;
        }

        return null;
      });
    }


    /**
     * Handles only property names starting with providerName. A name ending in "_keys" is
     * forwarded as "bindings.<id>.collectionModel.treeNodeBindings.keys" with the keys converted
     * to strings. Otherwise a name ending in ".hasMoreKeys" first updates the model's flag and is
     * then forwarded under the matching hasMoreKeys id. All other names return null.
     */
    public Object filterEvent(final PropertyChangeEvent event) {
        return MonitorUtil.monitorFunction("Filter property change event", 
          Level.FINER, 
          "Bindings.Providers.FilterEvents",
          () -> {
        if (event.getPropertyName().startsWith(providerName)) {
          if (event.getPropertyName().endsWith("_keys")) {
            String newId =
              bindingsId + "." + "collectionModel" + "." + "treeNodeBindings" +
              "." + "keys";

            // stringify the key
            String[] stringifiedKeys =
              toStringArray((Object[])event.getNewValue());

            // create the event
            PropertyChangeEvent pce =
                     new PropertyChangeEvent(this, newId, event.getOldValue(),
                                             stringifiedKeys, event.getTimestamp());
            return pce;
          }
          // hasMoreKeys changed
          else if (event.getPropertyName().endsWith(".hasMoreKeys")) {
            // also update the collection model value for hasMoreKeys
            AmxTreeBinding tb = (AmxTreeBinding)iterator.getBindingContainer().get(bindingsId.substring("bindings".length()+1));
            // Fetching the model here can also trigger a pending rebuild when the binding is
            // dirty, before the flag from the event is applied.
            AmxCollectionModel cmRef = (AmxCollectionModel)tb.getCollectionModel();
            cmRef.setHasMoreKeys((Boolean)event.getNewValue());

            String newId = bindingsId + "." + "collectionModel" + "." +
                           "treeNodeBindings" + "." + "hasMoreKeys";

            // create the event
           PropertyChangeEvent pce =
                     new PropertyChangeEvent(this, newId, event.getOldValue(),
                                             event.getNewValue(), event.getTimestamp());
           return pce;
          }
        } 

        return null;
      });                              
    }

    /**
     * Any failure converting the keys is rethrown as an AdfException carrying the bindings id as
     * its message argument.
     */
    private final String[] toStringArray(Object[] array) {
      String[] stringArray = null;

      try {
        stringArray = Utility.toStringArray(array, false);        
      }
      catch (Exception ex) {
        throw new AdfException("ERROR",
                               "oracle.adfmf.resource.CDCErrorBundle",
                               "ADF-MF-11089",
                               new Object[] { this.bindingsId });
      }              

      return stringArray;
    }
  }

  /**
   * Filter on the tree's own iterator. For an "update" whose provider key is one of the tree's
   * attribute or accessor names, it reads the whole row at the event's row key and then overwrites
   * that attribute's inputValue with the value carried by the event.
   */
  private final static class ProviderEventFilter extends EventFilter {
    ProviderEventFilter(String bindingsId, String providerName,
                        AttrNamesDefinition attrNames, AccessorsDefinition accessors,
                        BasicIterator iterator) {
      super(bindingsId, providerName, attrNames, accessors, iterator);
    }

    protected Map processOtherProviderNames(ProviderChangeEvent event) {
      if (attrNames.contains(event.getProviderKey()) &&
          "update".equals(event.getOperation())) {
        // update the newValue to add the bindings information
        Map newValue = getValues(iterator, event.getCurrentRowKey());
        Map bindings = (Map)newValue.get("bindings");
        if (bindings == null) {
          bindings = new HashMap();
          newValue.put("bindings", bindings);
        }
        // replace the bindings inputValue with the value provided
        // by the event
        Map attrMap = (Map)bindings.get(event.getProviderKey());
        // The key is always in attrNames here, so getValues put an entry for it; the null check
        // covers only a map without that entry.
        if (attrMap != null) {
          attrMap.put("inputValue", event.getNewValue());
        }
        return newValue;
      }

      return null;
    }
  }

  /**
   * Filter registered on the master iterator. The base filterEvent already handles events from its
   * providerName, the child iterator's Binds, and all other provider keys are dropped.
   */
  private final static class ParentEventFilter extends EventFilter {
    ParentEventFilter(String bindingsId, String providerName,
                      AttrNamesDefinition attrNames, AccessorsDefinition accessors,
                      BasicIterator iterator) {
      super(bindingsId, providerName, attrNames, accessors, iterator);
    }

    protected Map processOtherProviderNames(ProviderChangeEvent event) {
      // we don't care about this attribute
      return null;
    }
  }

  /**
   * Listener registered with the data provider manager for master-iterator setups. It marks the
   * binding dirty on structural changes and relays matching events, renamed "collectionModel", to
   * listeners added through the binding's add*Listener methods.
   */
  private class MasterDataChangeListener implements DataChangeListener {
    private String listenerKey;
    private ProviderChangeSupport providerChangeSupport =
      new ProviderChangeSupport(this);
    private PropertyChangeSupport propertyChangeSupport =
      new PropertyChangeSupport(this);

    MasterDataChangeListener(String listenerKey) {
      this.listenerKey = listenerKey;
    }

    public String getListenerKey() {
      return listenerKey;
    }

    public void addProviderChangeListener(ProviderChangeListener listener) {
      providerChangeSupport.addProviderChangeListener(listener);
    }

    public void removeProviderChangeListener(ProviderChangeListener listener) {
      providerChangeSupport.removeProviderChangeListener(listener);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
      propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
      propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Reacts only to events keyed by this binding's name. "create", "remove", "propagated update",
     * "batch" and full refresh mark the model dirty. A plain "update" on an already built model
     * removes the updated row's entry from the cached provider map and, if one was present, reads
     * that key again. Every matching event, whatever its operation, is relayed.
     */
    public void providerChange(ProviderChangeEvent event) {
      String operation = event.getOperation();

      if (AmxTreeBinding.this.getName().equals(event.getProviderKey())) {
        if (operation.equals("create") || operation.equals("remove") ||
            operation.equals("propagated update") ||
            operation.equals("batch") || event.isFullRefresh()) {
          AmxTreeBinding.this._markCollectionModelDirty();
        }
        else if (operation.equals("update")) {
          // The null check keeps an "update" from creating the model here, since
          // getCollectionModel would build it when it does not exist yet.
          if (AmxTreeBinding.this.collectionModelRef != null) {
            AmxCollectionModel collectionModel =
              (AmxCollectionModel)AmxTreeBinding.this.getCollectionModel();
            Map providers = collectionModel.getProviderMap();
            Object rowKey = event.getCurrentRowKey();

            if ((providers != null) && (providers.remove(rowKey) != null)) {
              providers.get(rowKey);
            }
          }
        }
        if (providerChangeSupport.hasListeners()) {
          ProviderChangeEvent collectionModelEvent =
            new ProviderChangeEvent(event.getOperation(), "collectionModel",
                                    event.getCurrentRowKey(),
                                    event.getNewValue(), event.getTimestamp());
          providerChangeSupport.fireProviderChange(collectionModelEvent);
        }
      }
    }

    /**
     * Only a property named after the iterator's Binds attribute, i.e. the child collection
     * itself, counts; it marks the model dirty and is relayed with this binding as the event
     * source.
     */
    public void propertyChange(PropertyChangeEvent evt) {
      String accessorAttrName =
        AmxTreeBinding.this.getIteratorBinding().getBinds();

      if (accessorAttrName.equals(evt.getPropertyName())) {
        AmxTreeBinding.this._markCollectionModelDirty();

        if (propertyChangeSupport.hasListeners()) {
          PropertyChangeEvent collectionModelEvent =
            new PropertyChangeEvent(AmxTreeBinding.this, "collectionModel",
                                    evt.getOldValue(), evt.getNewValue());

          propertyChangeSupport.firePropertyChange(collectionModelEvent);
        }
      }
    }
  }


  /**
   * Null when the page definition declares no resource bundle.
   */
  public ResourceBundle getResourceBundle() {
    PageDefDefinition pageDef = parentContainer.getPageDefDefinition();
    PageDefResourceBundleDefinition resBundleDef = pageDef.getResourceBundle();
    if (resBundleDef != null)
      return resBundleDef.getResourceBundle();
    return null;
  }


  /**
   * Each hint getter reads the cached Hints map from getHints, which starts as a copy of the root
   * accessor's entries; a key that was never set returns null, and getFieldOrder and setFieldOrder
   * both use the lowercase key "fieldorder".
   */
  public String getAutoSubmit() {
    return (String)((Map)getHints()).get("autoSubmit");
  }

  public String getCategory() {
    return (String)((Map)getHints()).get("category");
  }

  public String getControlType() {
    return (String)((Map)getHints()).get("controlType");
  }

  public String getDisplayHeight() {
    return (String)((Map)getHints()).get("displayHeight");
  }

  public String getDisplayHint() {
    return (String)((Map)getHints()).get("displayHint");
  }

  public String getDisplayWidth() {
    return (String)((Map)getHints()).get("displayWidth");
  }

  public String getFieldOrder() {
    return (String)((Map)getHints()).get("fieldorder");
  }

  public String getFormat() {
    return (String)((Map)getHints()).get("format");
  }

  public String getFormatter() {
    return (String)((Map)getHints()).get("formatter");
  }

  public String getLabel() {
    return (String)((Map)getHints()).get("label");
  }

  public String getMandatory() {
    return (String)((Map)getHints()).get("mandatory");
  }

  public String getPrecision() {
    return (String)((Map)getHints()).get("precision");
  }

  public String getTooltip() {
    return (String)((Map)getHints()).get("tooltip");
  }

  public String getUpdateable() {
    return (String)((Map)getHints()).get("updateable");
  }

  /**
   * Setters write into the cached Hints map only; they change what the hint getters return but not
   * getHintsMap or the collection model's column attributes.
   */
  public void setAutoSubmit(String autoSubmit) {
    Map hints = (Map)(getHints());
    hints.put("autoSubmit", autoSubmit);
  }

  public void setCategory(String categoryName) {
    Map hints = (Map)(getHints());
    hints.put("category", categoryName);
  }

  public void setControlType(String controlType) {
    Map hints = (Map)(getHints());
    hints.put("controlType", controlType);
  }

  public void setDisplayHeight(String displayHeight) {
    Map hints = (Map)(getHints());
    hints.put("displayHeight", displayHeight);
  }

  public void setDisplayHint(String displayHint) {
    Map hints = (Map)(getHints());
    hints.put("displayHint", displayHint);
  }

  public void setDisplayWidth(String displayWidth) {
    Map hints = (Map)(getHints());
    hints.put("displayWidth", displayWidth);
  }

  public void setFieldOrder(String fieldOrder) {
    Map hints = (Map)(getHints());
    hints.put("fieldorder", fieldOrder);
  }

  public void setFormat(String format) {
    Map hints = (Map)(getHints());
    hints.put("format", format);
  }

  public void setFormatter(String formatter) {
    Map hints = (Map)(getHints());
    hints.put("formatter", formatter);
  }

  public void setLabel(String label) {
    Map hints = (Map)(getHints());
    hints.put("label", label);
  }

  public void setMandatory(String mandatory) {
    Map hints = (Map)(getHints());
    hints.put("mandatory", mandatory);
  }

  public void setPrecision(String precision) {
    Map hints = (Map)(getHints());
    hints.put("precision", precision);
  }

  public void setTooltip(String tooltip) {
    Map hints = (Map)(getHints());
    hints.put("tooltip", tooltip);
  }

  /**
   * Only marks the model dirty and keeps the model object, so the next getCollectionModel call
   * rebuilds it in place rather than creating a new one.
   */
  public synchronized void clearCollectionModelRef() {
    _markCollectionModelDirty();
  }

  private void _markCollectionModelDirty() {
    collectionModelNeedsUpdate = true;
  }

  /**
   * Does nothing until a model exists. The dirty flag is cleared first, so a dirty mark that
   * arrives during the rebuild stays set and causes another rebuild next time. The method sets the
   * hasMoreKeys flag, builds the root accessor with linked bindings, and computes providers for
   * the iterator's current set. It then installs keys, providers, column attributes, id and a back
   * reference, and selects the current row if nothing is selected yet.
   */
  private void _updateCollectionModel() {
    if (collectionModelRef != null) {
      collectionModelNeedsUpdate = false;
      BasicIterator iterator = getIterator();
      Object[] keysArray = iterator.getKeys();
      // With a range size of 25 and 10 keys there can be no more rows, so the flag is set to
      // false; with 25 keys the parent provider decides, and without a parent the flag keeps its
      // value.
      if (keysArray.length < iterator.getRangeSize()) {
          // fewer keys than the range size means there are no more rows
          collectionModelRef.setHasMoreKeys(false);
      } else {
          // if the parent reports no more children, set the hasMoreKeys
          // flag to false; without a parent the current value is kept
          Object dataProvider = iterator.getDataProvider();
          if (dataProvider instanceof GenericType) {
              GenericType parent = ((GenericType)dataProvider).getParent();
              if (parent != null) {
                  boolean hasMore =
                      parent.hasMoreChildren(((GenericType)dataProvider).getName());
                  if (!hasMore) {
                      collectionModelRef.setHasMoreKeys(false);
                  }
              }
          }
      }
      AmxTreeNodeDefinitionAccessor rootAccessor = getRootAccessor(true);
      Map filteredProviders =
        AmxCollectionModel.getFilteredKeyedProviders(iterator, this,
                                                     iterator.currentSet(),
                                                     rootAccessor,
                                                     iterator.getCurrentIndex(),
                                                     collectionModelRef.getFid());
      collectionModelRef.setProviderMap(filteredProviders);
      collectionModelRef.setKeys(keysArray);
      collectionModelRef.setColumnAttributes(rootAccessor);
      collectionModelRef.setId("bindings." + metadata.getId());
      collectionModelRef.setAmxTreeBinding(this); // set self reference
      int currIndex = iterator.getCurrentIndex();
      Object[] cmSelectedRows = collectionModelRef.getSelectedRow();
      // Selection is set only when the iterator has a current index and the model has none. With
      // index 2 and keys [k0, k1, k2], the selected row becomes [k2], and makeCurrent receives
      // ["k2"] unless the key is null.
      if ((currIndex != -1) && (cmSelectedRows == null)) {
        Object[] keys = iterator.getKeys();
        if ((keys != null) && (currIndex < keys.length)) {
          Object key = keys[currIndex];
          String stringKey = key != null ? key.toString() : null;
          collectionModelRef.setSelectedRow(new Object[]{ key });
          if (stringKey != null) {
              collectionModelRef.makeCurrent(new String[]{ stringKey });
          }
        }
      }
    }
  }

}
