/*
 * Builds and serializes the row data a collection component reads from a tree binding. The static
 * getFilteredKeyedProviders turns raw providers into ProviderExtendedAttrMap rows that keep only
 * the attributes named by a node accessor definition, recursing into nested accessors, and keys
 * them by the iterator's provider key. The rows go into a SparseProviderMap that builds rows for
 * unseen keys when they are first requested. Writes to a row's bound attribute pass through an
 * AttributeMap back to the provider. Each lookup that needs the binding container first attaches
 * the feature context recorded as fid, if a different one is current, and reattaches the previous
 * one in a finally block.
 */
package oracle.adfmf.bindings.dbf;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.amx.event.SelectionEvent;
import oracle.adfmf.bindings.DataControl;
import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.dc.JavaBeanObject;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.api.JSONSerializable;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.PropertyChangeSupport;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.GenericType;
import oracle.adfmf.util.GenericTypeIteratorAdapter;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Besides the provider map, an instance holds the ordered keys, range and total sizes, the
 * has-more-keys flag, column attribute definitions and the tree binding whose iterator and data
 * control back makeCurrent and the selected-row accessors.
 */
public class AmxCollectionModel implements JSONSerializable
{
    /**
     * JSON and map keys used by toJSON and the row maps; BINDINGS_KEY, ROW_KEY and INPUT_VALUE_KEY
     * match the literal strings "bindings", "row" and "inputValue" used in the extraction helpers,
     * so the literals and constants have to change together.
     */
    public static final String COLLECTION_MODEL_NAME = "collectionModel";
    public static final String PROVIDER_MAP_KEY = "providers";
    public static final String KEYS_KEY = "keys";
    public static final String TREE_BINDING_KEY = "bindingsDefinition";
    public static final String RANGE_SIZE_KEY = "rangeSize";
    public static final String TOTAL_SIZE_KEY = "totalSize";
    
    public static final String TREE_BINDINGS_KEY = "treeNodeBindings";
    public static final String COLUMN_ATTRIBUTES_KEY = "columnAttributes";
    public static final String ID_KEY = "id";
    public static final String DOT_TYPE_KEY = ".type";
    public static final String TREE_BINDINGS_TYPE = "TreeBindings";
    public static final String TREE_NODE_BINDINGS_TYPE = "TreeNodeBindings";    
    
    public static final String SELECTEDROW_KEY = "selectedRow";
    public static final String HASMOREKEYS_KEY = "hasMoreKeys";
    
    public static final String BINDINGS_KEY = "bindings";
    public static final String ROW_KEY = "row";
    public static final String INPUT_VALUE_KEY = "inputValue";
    
    /**
     * Appended to the model id to name selection events, so id "list1" gives
     * "list1.collectionModel.selectedRow", and the default empty id gives
     * ".collectionModel.selectedRow".
     */
    private static final String COLLECTION_MODEL_SELECTED_ROW = ".collectionModel.selectedRow";
    
    /**
     * Maps row key to a filtered row map; getProviderMap and getProviders both return this same
     * instance.
     */
    protected Map providerMap = new HashMap();
    protected Map treeBinding;
    protected AmxTreeBinding.AmxTreeNodeDefinitionAccessor columnAttributes;
    /**
     * Row order for the client; toJSON converts every key to a string and fails the whole
     * tree-bindings block if any key cannot be converted.
     */
    protected Object[] orderedKeys;
    protected int rangeSize;
    protected int totalSize;
    protected String id = "";
    protected AmxTreeBinding amxTreeBinding;
    /**
     * Starts true, so the client assumes more rows can be fetched until told otherwise.
     */
    protected boolean hasMoreKeys = true;
    
    /**
     * Only setHasMoreKeys fires through this support; selection changes are queued elsewhere.
     */
    private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * Captured from whichever feature context is current when the model is constructed; the nested
     * maps receive the same id so later lookups can reattach to this context from another thread
     * or feature.
     */
    private String _fid = EmbeddedFeatureContext.getInstance().getId();
    
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }
    
    public String getFid()
    {
        return _fid;
    }
    
    /**
     * Returns -1 for a null key and for a key the adapter rejects with IllegalArgumentException,
     * so callers only need to test for a negative index.
     */
    private static int getActualIndexFromKey(GenericTypeIteratorAdapter gia, Object key) 
    {
        int childIndex = 0;
        try {
            childIndex = key == null ? -1 : gia.getIndexFromKey(key);
        }
        catch (IllegalArgumentException ex) {
            // A stale key may refer to a child that no longer exists in the provider;
            // treat it as not found rather than failing.
            childIndex = -1;
        }
        return childIndex;
    }
    
    /**
     * Resolves a row key to its child provider, returning null when the iterator is not a
     * GenericTypeIteratorAdapter or the key is not found; SparseProviderMap.get relies on this
     * null to skip caching.
     */
    private static GenericType getActualProviderFromKey(AmxTreeBinding tb, Object key) 
    {
        BasicIterator bi = tb.getIteratorBinding().getIterator();
        if (bi instanceof GenericTypeIteratorAdapter) {
            GenericTypeIteratorAdapter gia = (GenericTypeIteratorAdapter)bi;
            int childIndex = getActualIndexFromKey(gia, key);
            if (childIndex < 0) {
                return null;
            }
            GenericType actualProvider = gia.getChildProvider(childIndex);
            return actualProvider;
        }
        return null;
    }
    
    /**
     * A JavaBeanObject answers directly; any other provider is treated as a collection only when
     * it reports more than one value, so a count of 3 gives true while a count of 1 or 0 gives
     * false.
     */
    private static boolean isAttributeCollection(GenericType dataProvider, String attrName) 
    {     
        if (dataProvider instanceof JavaBeanObject) {
            return ((JavaBeanObject)dataProvider).isAttributeCollection(attrName);
        }
        
        //FIXME, this may be incorrect!!!!
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, AmxCollectionModel.class, "isAttributeCollection",
            "Cannot determine if provider is a collection or a singleton - serialization may not be reliable");
        }
        
        return (dataProvider.getAttributeCount(attrName) > 1);
    }
    
    /**
     * Stores one attribute into the row map: a collection becomes an Object[] of each indexed
     * value; a single value becomes an AttributeMap under the row's "bindings" map when that map
     * exists, or a plain entry otherwise.
     */
    private static void extractAttributeValuesForItem(Map filteredAttributes, 
                                                      GenericType dataProvider, 
                                                      String attrName, 
                                                      String treeBindingId,
                                                      String fid) 
    {
        if (isAttributeCollection(dataProvider, attrName)) {
            int ac = dataProvider.getAttributeCount(attrName);
            Object[] attrs = new Object[ac];
            for (int j=0; j < ac; j++) {
                attrs[j] = dataProvider.getAttribute(attrName,j);
            }
            
            filteredAttributes.put(attrName, attrs);
        }
        else {
            // Every ProviderExtendedAttrMap creates its "bindings" map in its constructor, so the
            // plain-value branch is taken only for maps of another type.
            Map bindings = (Map)filteredAttributes.get("bindings");
            if (bindings != null) {
                // On a ProviderExtendedAttrMap with no stored "rowKey", this get returns the row's
                // outer key, so the AttributeMap learns which provider row it writes back to.
                AttributeMap attribute = new AttributeMap(attrName, filteredAttributes.get(ProviderExtendedAttrMap.ROWKEY_PROPERTY), fid);
                // The initial value is put before the tree binding id is set, so this put only
                // stores it locally and does not write it back to the provider.
                attribute.put("inputValue", dataProvider.getAttribute(attrName));
                attribute.setTreeBindingWeakReference(treeBindingId);
                bindings.put(attrName, attribute);
                
                // Marks the row as holding bound attributes; it is written on each bound
                // attribute, which leaves the same value.
                filteredAttributes.put(".type", "row");
            }
            else {
                filteredAttributes.put(attrName, dataProvider.getAttribute(attrName));
            }
        }
    }
    
    /**
     * For a collection accessor, builds one nested row map per element, keyed by its index j;
     * elements that are not GenericType leave a map holding only "bindings", and null elements
     * become null slots. A single nested value is stored only when it is a GenericType.
     */
    private static void extractAttributeValuesForAccessor(Map filteredAttributes, 
                                                           GenericType dataProvider, 
                                                           String attrName, 
                                                           AmxTreeBinding.AmxTreeNodeDefinitionAccessor attrAccessorNode,
                                                           String treeBindingId,
                                                           String fid) 
    {
        if (isAttributeCollection(dataProvider, attrName)) {
            int ac = dataProvider.getAttributeCount(attrName);
            // The array is typed HashMap[], which holds the ProviderExtendedAttrMap elements since
            // they extend HashMap.
            Map[] nestedAttributesCollection = new HashMap[ac];
            for (int j=0; j < ac; j++) {
                nestedAttributesCollection[j] = new ProviderExtendedAttrMap(j, fid);
                Object o = dataProvider.getAttribute(attrName, j);
                if (o instanceof GenericType) {
                    // Recursion follows the nested accessor definition, so nesting depth is
                    // bounded by the accessor tree, not by the data.
                    extractAttributeValues(nestedAttributesCollection[j], attrAccessorNode, (GenericType)o, treeBindingId, fid);
                }
                else if (o == null)
                {
                    nestedAttributesCollection[j] = null;
                }
            }
            filteredAttributes.put(attrName, nestedAttributesCollection);
        }
        else {
            Object o = dataProvider.getAttribute(attrName);
            if (o instanceof GenericType) {
                Map nestedAttributes = new ProviderExtendedAttrMap(null, fid);
                extractAttributeValues(nestedAttributes, attrAccessorNode, (GenericType)o, treeBindingId, fid);
                filteredAttributes.put(attrName, nestedAttributes);
            }
        }
    }

    /**
     * Fill the given map with only the attributes of the data provider that are
     * defined by the node accessor.
     */
    private static void extractAttributeValues(Map filteredAttributes,
                                        AmxTreeBinding.AmxTreeNodeDefinitionAccessor nodeAccessor,
                                        GenericType dataProvider,
                                        String treeBindingId,
                                        String fid)
    {
        // 1. Iterate over nodeAccessor entries
        Iterator i = nodeAccessor.entrySet().iterator();
        // Each accessor entry is dispatched on its value type; entries of any other type add
        // nothing to the row.
        while (i.hasNext())
        {
            Map.Entry e = (Map.Entry)i.next();
            String attrName = (String) e.getKey();
            Object value = e.getValue();
            
            // AmxTreeAttributeBinding has the path to an attribute on the provider bean,
            // so now we need to find the actual value of the attribute and store it in the
            // filteredAttributes map.
            if (value instanceof AmxTreeAttributeBinding)
            {
                // Note: AmxTreeAttributeBinding could be a collection,
                // so pass 'attrName' as well.
                extractAttributeValuesForItem(filteredAttributes, dataProvider, attrName, treeBindingId, fid);
            }
            // Nested accessor: a collection of items or a singleton item.
            else if (value instanceof AmxTreeBinding.AmxTreeNodeDefinitionAccessor)
            {
                extractAttributeValuesForAccessor(filteredAttributes, dataProvider, attrName, (AmxTreeBinding.AmxTreeNodeDefinitionAccessor)value, treeBindingId, fid);
            }
            else if (value instanceof AmxTreeBinding.TreeLinkedAttributeBinding)
            {
                // A linked attribute is stored under its own attribute id rather than the accessor
                // entry's key, with the value it computes from this provider.
                filteredAttributes.put(((AmxTreeBinding.TreeLinkedAttributeBinding)value).getAttributeId(), ((AmxTreeBinding.TreeLinkedAttributeBinding)value).getValue(dataProvider));
            }
        }
    }
    
    /**
     * For each provider the iterator supplies a key, passing i + fallbackIndexStart as the
     * fallback index; with fallbackIndexStart 25 the third provider gets 27. GenericType providers
     * are replaced in the caller's array by their filtered row map, other values are stored as
     * they are, and a repeated key keeps the later provider.
     */
    public static Map getFilteredKeyedProviders(BasicIterator bi, 
                                         AmxTreeBinding tb, // Needed to ensure sparse generation properly generates fragment. 
                                         Object[] providers, 
                                         AmxTreeBinding.AmxTreeNodeDefinitionAccessor rootAccessor, 
                                         int fallbackIndexStart, 
                                         String fid)
    {
        Object key = null;
        // A SparseProviderMap rather than a plain HashMap, so keys outside this batch can still be
        // resolved later through the binding named by tb.
        Map keyedProviders = new SparseProviderMap(tb.getName(), fid);
        for (int i = 0; i < providers.length; i++) {
            key = bi.getProviderKey(providers[i], i + fallbackIndexStart);
            if (providers[i] instanceof GenericType) {
                ProviderExtendedAttrMap filteredAttributes = new ProviderExtendedAttrMap(key, fid);
                extractAttributeValues(filteredAttributes, rootAccessor, (GenericType)providers[i], tb.getName(), fid);
                // Set after extraction so that the initial values put into each AttributeMap are
                // not written back; from here on, row index lookups and listener forwarding can
                // find the binding.
                filteredAttributes.setTreeBindingWeakReference(tb.getName());
                providers[i] = filteredAttributes;
            }
            
            keyedProviders.put(key, providers[i]);
        }
        return keyedProviders;
    }

    public String getId()
    {
        return id;
    }
    
    public void setId(String id)
    {
        this.id = id;
    }
    
    public Map getProviderMap()
    {
        return providerMap;
    }
    
    public void setProviderMap(Map providerMap)
    {
        this.providerMap = providerMap;
    }

    public Map getProviders()
    {
        return providerMap;
    }
    
    public Object[] getKeys()
    {
        return orderedKeys;
    }
    
    public void setKeys(Object[] keys)
    {
        orderedKeys = keys;
    }
    
    /**
     * Reads the selected keys from the data control under the iterator's id; null whenever the
     * binding, its iterator or the data control is absent.
     */
    public Object[] getSelectedRow()
    {
        if (amxTreeBinding != null)
        {
            BasicIterator iter = amxTreeBinding.getIterator();
            if(iter != null)
            {
                DataControl dc = iter.getDataControl();
                if(dc != null)
                {
                    Object[] keys = dc.getSelectedRowKeyForIterator(iter.getId());
                    return keys;
                }
            }
        }
        
        return null;    
    }
    
    /**
     * The new keys are stored on the data control before the event is built, and the old keys are
     * read first so the event carries both; nothing is stored or queued when the binding, iterator
     * or data control is missing.
     */
    public void setSelectedRow(Object[] keys)
    {
        if (amxTreeBinding != null)
        {
            BasicIterator iter = amxTreeBinding.getIterator();
            if(iter != null)
            {
                DataControl dc = iter.getDataControl();
                if(dc != null)
                {
                    String amxTreeBindingId = iter.getId();
                    Object[] oldKeys = dc.getSelectedRowKeyForIterator(amxTreeBindingId);
                    dc.setSelectedRowKeyForIterator(amxTreeBindingId, keys);
                    
                    StringBuilder propertyName = new StringBuilder(getId());
                    propertyName.append(COLLECTION_MODEL_SELECTED_ROW);
                    PropertyChangeEvent pce = new PropertyChangeEvent(this, propertyName.toString(),
                                                                      oldKeys, keys);
                    
                    // Queue the change against the binding container's context.
                    String contextId = iter.getBindingContainer().getName();
                    ((EmbeddedFeatureContext)AdfmfJavaUtilities.getFeatureContext())
                          .getDataChangeManager().enqueueContextEvent(contextId, pce);
                }
            }
        }
    }
    
    public Map getTreeBinding()
    {
        return treeBinding;
    }
    
    public void setTreeBinding(Map treeBinding)
    {
        this.treeBinding = treeBinding;
    }
    
    public int getRangeSize()
    {
        return rangeSize;
    }
    
    public void setRangeSize(int size)
    {
        this.rangeSize = size;
    }
    
    public int getTotalSize()
    {
        return totalSize;
    }
    
    public void setTotalSize(int size)
    {
        this.totalSize = size;
    }

    public boolean getHasMoreKeys() 
    {
        return hasMoreKeys;
    }
    
    /**
     * Fires only on a real change: setting true while already true does nothing, while true to
     * false fires "hasMoreKeys" with old true and new false.
     */
    public void setHasMoreKeys(boolean hasMoreKeys) 
    {
        if (hasMoreKeys != this.hasMoreKeys) {
            boolean oldValue = this.hasMoreKeys;
            this.hasMoreKeys = hasMoreKeys;
            _propertyChangeSupport.firePropertyChange(HASMOREKEYS_KEY, oldValue, this.hasMoreKeys);
        }   
    }
    
    public AmxTreeBinding.AmxTreeNodeDefinitionAccessor getColumnAttributes()
    {
        return columnAttributes;
    }
    
    public void setColumnAttributes(AmxTreeBinding.AmxTreeNodeDefinitionAccessor columnAttributes)
    {
        this.columnAttributes = columnAttributes;
    }
    
    /**
     * Returns the model itself, so "treeNodeBindings" and the model resolve to the same object.
     */
    public Object getTreeNodeBindings()
    {
        return this;
    }
    
    public void makeCurrent(SelectionEvent evt) 
    {
        String[] selectedKeys = evt.getSelectedRowKeys();
        makeCurrent(selectedKeys);
    }
    
    /**
     * Only a single key moves the iterator's current row, which needs amxTreeBinding to be set; a
     * null array is ignored, and zero or several keys are only logged.
     */
    public void makeCurrent(String[] selectedKeys) 
    {
        if(selectedKeys != null) {
            if(selectedKeys.length==1) {
                amxTreeBinding.getIterator().setCurrentRowWithKey(selectedKeys[0]); 
            }
            else if(selectedKeys.length==0) {
                if(Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logInfo(Utility.FrameworkLogger, AmxCollectionModel.class,
                                   "makeCurrent", "Trying to call collectionModel.makeCurrent with 0 keys.");
                }
            }
            else if(selectedKeys.length > 1) {
                if(Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logInfo(Utility.FrameworkLogger, AmxCollectionModel.class,
                                   "makeCurrent", "Trying to call collectionModel.makeCurrent with multiple keys.");
                }
            }
        }
    }
    
    /**
     * Any failure during conversion becomes an AdfException that carries this model's id, so the
     * caller sees which collection had unconvertible keys.
     */
    private final String[] toStringArray(Object[] array) {
        String[] stringArray = null;
        try {
            stringArray = Utility.toStringArray(array, false);
        } catch (Exception ex) {
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", 
                                "ADF-MF-11089", 
                                new Object[]{id});
        }
        
        return stringArray;
    }
    
    /**
     * Produces {"treeNodeBindings": {providers, keys, ".type", hasMoreKeys}, optional
     * columnAttributes, id, ".type", selectedRow}. An exception is logged and whatever was built
     * so far is returned; if key conversion fails, the result is empty, because the inner object
     * is attached only after all four of its entries.
     */
    public Object toJSON()
    {
        JSONObject jsonObj = new JSONObject();
        
        try 
        {
            JSONObject treeNodeBindingsJSON = new JSONObject();
            treeNodeBindingsJSON.put(PROVIDER_MAP_KEY, 
                                     JSONBeanSerializationHelper.toJSON(providerMap));
        
            treeNodeBindingsJSON.put(KEYS_KEY, 
                                     JSONBeanSerializationHelper.toJSON(toStringArray(orderedKeys)));
        
            treeNodeBindingsJSON.put(DOT_TYPE_KEY, TREE_NODE_BINDINGS_TYPE);
            treeNodeBindingsJSON.put(HASMOREKEYS_KEY, hasMoreKeys);
            jsonObj.put(TREE_BINDINGS_KEY, treeNodeBindingsJSON);
                
            if (columnAttributes != null) 
            {
                jsonObj.put(COLUMN_ATTRIBUTES_KEY, columnAttributes.toJSON());
            }
        
            jsonObj.put(ID_KEY, id);
            jsonObj.put(DOT_TYPE_KEY, TREE_BINDINGS_TYPE); 
        
            jsonObj.put(SELECTEDROW_KEY, JSONBeanSerializationHelper.toJSON(getSelectedRow()));
        }
        catch(Exception e)
        {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE))
            {
                Trace.log(Utility.FrameworkLogger, getClass(), "toJSON", e);
            }
        }
        return jsonObj;
    }
    
    public AmxTreeBinding getAmxTreeBinding()
    {
        return amxTreeBinding;
    }
    
    public void setAmxTreeBinding(AmxTreeBinding amxTreeBinding)
    {
        this.amxTreeBinding = amxTreeBinding;
    }
    
    /**
     * Holds one bound attribute of a row under "inputValue". Once a tree binding id is set, each
     * put of "inputValue" also writes the value to the provider at the index found for the row's
     * outer key.
     */
    private static class AttributeMap extends HashMap
    {
        private Object outerKey;
        private String treeBindingId;
        private String attrName;
        
        /**
         * The fid this data corresponds to, so that we can thread-attach
         * to the right context.
         */
        private String _fid;

        public AttributeMap(String attrName, Object outerKey, String fid)
        {
            this.attrName = attrName;
            this.outerKey = outerKey;
            this._fid = fid;
        }

        public Object put(Object key, Object value)
        {
            // The local value is stored first, so it changes even when the write-back finds no row
            // or throws.
            Object returnValue = super.put(key, value);
            
            try
            {
                if ((treeBindingId != null) && (INPUT_VALUE_KEY.equals(key)))
                {
                    
                    FeatureContext currentFeatureCtx = EmbeddedFeatureContext.getInstance();
                    
                    boolean differentContexts = false;
                    
                    try
                    {
                        
                        // Attaches the feature context the data came from, because the binding
                        // container is looked up through whichever context is current on this
                        // thread.
                        if (!currentFeatureCtx.getId().equals(_fid))
                        {
                            differentContexts = true;
                            FeatureContext collectionContext =
                                EmbeddedFeatureContextManager.getInstance().getFeatureContext(_fid);
                            collectionContext.threadAttach();
                        }
                        
                        Map container = AdfmfJavaUtilities.getBindingContainer();
                        // The binding is found by name in the attached context's container, so a
                        // renamed or removed binding cannot be resolved here.
                        AmxTreeBinding tb = (AmxTreeBinding)container.get(treeBindingId);

                        BasicIterator bi = tb.getIteratorBinding().getIterator();
                        if (bi instanceof GenericTypeIteratorAdapter) 
                        {
                            GenericTypeIteratorAdapter gia = (GenericTypeIteratorAdapter)bi;
                            int index = AmxCollectionModel.getActualIndexFromKey(gia, outerKey);
                            // A key that no longer maps to a row gives -1, and the write-back is
                            // skipped without an error.
                            if (index > -1) 
                            {
                                gia.setAttributeValueAtIndex(index, attrName, value);
                            }
                        }
                    }
                    finally
                    {
                        // Reattaches the caller's context even when the write-back throws.
                        if (differentContexts) 
                        {                        
                            currentFeatureCtx.threadAttach();                     
                        }
                    }
                }
                
                return returnValue;
            }
            catch (AdfException ex) 
            {
                // The provider map may be out of sync with the provider, for example
                // after a refresh; log that the attribute could not be set.
                if (Utility.FrameworkLogger.isLoggable(Level.INFO))
                {
                    Trace.logInfo(Utility.FrameworkLogger, AmxCollectionModel.class, "put",
                                  "Failed to set a provider attribute - {0}, on provider keyed with - {1}", 
                                  new Object[] { key, outerKey });
                }
                               
                // The exception is rethrown after logging, while the local map already holds the
                // new value.
                throw ex;
            }
        }
        
        public void setTreeBindingWeakReference(String treeBindingId)
        {
            this.treeBindingId = treeBindingId;
        }
    }
    
    /**
     * A row map whose "bindings" entry holds the AttributeMaps for bound attributes; get and put
     * route plain attribute names through those so readers and writers see the bound value. It
     * also answers "rowKey" and "index" when they are not stored.
     */
    public static class ProviderExtendedAttrMap extends HashMap
    {
        public static final String ROWKEY_PROPERTY = "rowKey";
        public static final String INDEX_PROPERTY = "index";
        
        private final Object outerKey;
        private String treeBindingId = null;
        private Map bindings;
        private String _fid;
        
        public ProviderExtendedAttrMap(Object outerKey, String fid) 
        {
            this.outerKey = outerKey;
            this.bindings = new HashMap();
            // Stored through super.put so the "bindings" entry exists from construction on;
            // extractAttributeValuesForItem checks for it to decide whether to wrap values.
            super.put(BINDINGS_KEY, bindings);
            this._fid = fid;
        }
        
        public Object get(Object key) 
        {
            Object value = null;
            // Try bindings first, since it could contain data
            Map attr = (Map)bindings.get(key);
            if (attr != null) {
                value = attr.get("inputValue");
            }
            else {
                value = super.get(key);
            }
            
            // A stored null counts as missing only for the synthesized keys below; containsKey
            // keeps an explicitly stored "rowKey" or "index", even null, from being replaced.
            if (value == null) 
            {
                // If there's no "rowKey" value stored in our collection, return the value that 
                // was assigned to the attr map.
                if (ROWKEY_PROPERTY.equals(key) && !containsKey(ROWKEY_PROPERTY)) 
                {
                    // Rows built by getFilteredKeyedProviders or SparseProviderMap have the
                    // provider key as their outer key, while nested collection rows have their
                    // element index.
                    value = outerKey;
                }
                // If no index is stored, compute it from the key on every request
                // rather than storing it, since indices may change.
                else if (INDEX_PROPERTY.equals(key) && (!containsKey(INDEX_PROPERTY)) && (Utility.isNotEmpty(treeBindingId)))
                {
                
                    // Index is computed on every request from the key, so a row whose key moved
                    // from position 2 to 0 after a refresh reports 0 on the next read.
                    FeatureContext currentFeatureCtx = EmbeddedFeatureContext.getInstance();

                    boolean differentContexts = false;
        
                    try
                    {
                        if (!currentFeatureCtx.getId().equals(_fid))
                        {
                            differentContexts = true;
                            FeatureContext collectionContext =
                                EmbeddedFeatureContextManager.getInstance().getFeatureContext(_fid);
                            collectionContext.threadAttach();
                        }
                        
                        Map container = AdfmfJavaUtilities.getBindingContainer();
                        AmxTreeBinding tb = (AmxTreeBinding)container.get(treeBindingId);
                        if (tb != null) {
                            // With no binding of that name in the container, value stays null.
                            BasicIterator bi = tb.getIterator();
                            //should we store this value as a sub-attribute? index values may change.... 
                            value = new Integer(bi.getIndexFromKey(outerKey));
                        }
                    }
                    finally
                    {
                        if (differentContexts) 
                        {                        
                            currentFeatureCtx.threadAttach();                     
                        }
                    }
                }
            }
            
            return value;
        }
        
        /**
         * A bound attribute's value goes to its AttributeMap, which may write it back to the
         * provider; the new value is returned rather than the previous one.
         */
        public Object put(Object key, Object value) 
        {
            Map attr = (Map)bindings.get(key);
            if (attr != null) {
                attr.put("inputValue", value);
            }
            else {
                super.put(key, value);
            }
            
            return value;
        }
        
        public void setTreeBindingWeakReference(String treeBindingId) 
        {
            this.treeBindingId = treeBindingId;
        }
        
        /**
         * Returns null when no tree binding id is set, when there is no binding container, when
         * the binding is not in it, or when the list no longer holds the key.
         */
        private Object _getProvider() 
        {
            // Provider lookup needs a tree binding id, so rows without one, such as nested rows,
            // never resolve a provider and listener calls do nothing.
            Object provider = null;
            if (Utility.isNotEmpty(treeBindingId)) {

                FeatureContext currentFeatureCtx = EmbeddedFeatureContext.getInstance();

                boolean differentContexts = false;

                try 
                {
                    if (!currentFeatureCtx.getId().equals(_fid))
                    {
                        FeatureContext collectionContext =
                            EmbeddedFeatureContextManager.getInstance().getFeatureContext(_fid);
                        
                        differentContexts = true;
                        collectionContext.threadAttach();
                    }
                    
                    Map container = AdfmfJavaUtilities.getBindingContainer();
                    if (container == null) {
                        Trace.logInfo(Utility.FrameworkLogger, ProviderExtendedAttrMap.class, 
                        "_getProvider", "Binding container was null");
                        // Returning from inside the try still runs the finally block, so the
                        // caller's context is reattached.
                        return null;
                    }
                    
                    AmxTreeBinding tb = (AmxTreeBinding)container.get(treeBindingId);
                    if (tb != null) {
                        BasicIterator bi = tb.getIterator();

                        // Temporarily move the iterator to this node's key to get its provider,
                        // then restore the previous current index.
                        int prevIndex = bi.getCurrentIndex();
                        // The current index saved before this try is restored after it, so other
                        // users of the iterator do not see the temporary move to this row's key.
                        try {
                            bi.setCurrentIndexWithKey(outerKey);
                            provider = bi.getDataProvider();
                        } catch (IllegalArgumentException e) {
                            // the key's row left the list when it was refreshed: it has no provider now
                        }
                        // Runs after a caught IllegalArgumentException as well, so a stale key
                        // leaves the iterator where it was.
                        bi.setCurrentIndex(prevIndex);
                     }
                } 
                finally 
                {
                    if (differentContexts)
                    {                     
                        currentFeatureCtx.threadAttach();                     
                    }       
                } 
            }
            return provider;
        }
        
        /**
         * Listeners go to the live provider behind this row, passed through
         * Utility.invokeIfPossible with the PropertyChangeListener signature; when no provider is
         * found, nothing is registered.
         */
        public void addPropertyChangeListener(PropertyChangeListener listener)
        {
            Object provider = _getProvider();
            if (provider != null) {
                Utility.invokeIfPossible(provider, "addPropertyChangeListener", 
                                  new Class[]{PropertyChangeListener.class}, 
                                  new Object[]{listener});
            }
        }
        
        /**
         * Resolves the provider again at removal time, so removal reaches a provider only if the
         * row's key still resolves to one.
         */
        public void removePropertyChangeListener(PropertyChangeListener listener)
        {
            Object provider = _getProvider();
            if (provider != null) {
                Utility.invokeIfPossible(provider, "removePropertyChangeListener", 
                                  new Class[]{PropertyChangeListener.class}, 
                                  new Object[]{listener});
            }
        }
    }
    
    /**
     * A Map implementation that supports sparse population: when a get is done with a key
     * that has no entry yet, the provider for that key is looked up through the tree binding's
     * iterator, filtered, and stored on demand.
     */
    private static class SparseProviderMap extends HashMap 
    {
        /**
         * Name of the binding in the binding container, resolved on each miss rather than holding
         * the binding itself.
         */
        private String treeBindingId = null;
        private String _fid = null;
        
        public SparseProviderMap(String treeBindingId, String fid) 
        {
            this.treeBindingId = treeBindingId;
            this._fid = fid;
        }
        
        public Object get(Object key)
        {
            // A key with no entry and a key stored with a null value both trigger the lookup
            // below.
            Object value = super.get(key);
            if (value == null) 
            {
                  FeatureContext currentFeatureCtx = EmbeddedFeatureContext.getInstance();

                  boolean differentContexts = false;

                try 
                {
                    
                    if (!currentFeatureCtx.getId().equals(_fid))
                    {
                        differentContexts = true;
                        FeatureContext collectionContext =
                            EmbeddedFeatureContextManager.getInstance().getFeatureContext(_fid);
                            collectionContext.threadAttach();
                    }
                        
                    Map container = AdfmfJavaUtilities.getBindingContainer();
                    if (container != null) 
                    {
                        // Looked up in the container of the attached context, so entries can be
                        // built even when a different feature is current on this thread.
                        AmxTreeBinding tb = (AmxTreeBinding)container.get(treeBindingId);
                        GenericType provider = AmxCollectionModel.getActualProviderFromKey(tb, key);
                        if (provider != null) {
                            ProviderExtendedAttrMap filteredAttributes = new ProviderExtendedAttrMap(key, _fid);
                            // Uses the binding's root accessor, the same kind of definition
                            // getFilteredKeyedProviders receives, so rows built on demand hold the
                            // same attribute set as rows built in a batch.
                            AmxCollectionModel.extractAttributeValues(filteredAttributes, tb.m_rootAccessor, 
                                                               provider, treeBindingId, _fid);
                            filteredAttributes.setTreeBindingWeakReference(treeBindingId);
                            // Cached with super.put, so a second get for the same key returns this
                            // map without another lookup.
                            super.put(key, filteredAttributes);
                            value = filteredAttributes;
                        }
                        else {
                            if (Utility.FrameworkLogger.isLoggable(Level.FINEST)) {
                                Trace.log(Utility.FrameworkLogger, Level.FINEST, SparseProviderMap.class, "get",
                                          "Request for a provider that does not exist. Key: {0}",
                                          new Object[] { key });
                            }
                        }
                    }
                }
                finally
                {
                    if (differentContexts) 
                    {                        
                        // Reattaches the caller's context whether or not an entry was built.
                        currentFeatureCtx.threadAttach();                     
                    }
                }
            }
  
            return value;
        }
    }
}
