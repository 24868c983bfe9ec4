package oracle.maf.api.amx.taghandler;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.el.ELContext;
import javax.el.PropertyNotWritableException;
import javax.el.ValueExpression;

import oracle.adfmf.bindings.dbf.AmxCollectionModel;
import oracle.adfmf.bindings.dbf.AmxTreeBinding;
import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.dc.bean.ConcreteJavaBeanObjectBase;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.util.GenericType;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.Tag;
import oracle.maf.api.amx.UtilityFactory;
import oracle.maf.api.amx.View;
import oracle.maf.api.amx.metadata.AttributeDefinition;
import oracle.maf.api.amx.metadata.CollectionDefinition;
import oracle.maf.api.amx.metadata.TagDefinition;

/**
 * Handler for tags whose definition declares a collection attribute. It stamps one set of children
 * per collection key, up to the limit attribute, and keeps them in step with provider change
 * events instead of rebuilding on every change.
 */
public class StampingUITagHandler extends UITagHandler {
    /**
     * Node attribute holding the List of keys already stamped as children, in collection order. It
     * is bookkeeping only and is never serialized.
     */
    private static final String _PROCESSED_KEYS = "_keys";

    public StampingUITagHandler() {
        super();
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean shouldSerializeAttribute(Node node, String attributeName) {
        return super.shouldSerializeAttribute(node, attributeName) && !_PROCESSED_KEYS.equals(attributeName);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Object getAttributeValueToSerialize(Node node, String attribute) {
        // For a collection attribute the client receives a descriptor map (stamp keys, total
        // count, hasMoreKeys) instead of the collection value itself.
        CollectionDefinition collectionDef = getAttributeAsCollection(node, attribute);
        Object value = super.getAttributeValueToSerialize(node, attribute);
        if (collectionDef != null) {
            final Map<String, Object> obj = new HashMap<>();
            obj.put(".type", "StampingUITagHandlerValue");

            final View view = UtilityFactory.getInstance().getView(node.getFeatureId());
            // Nothing is stamped yet (no keys list) while the collection has no value.
            final List<Object> processedKeys = _getProcessedKeys(node);
            final List<Object> keys = processedKeys == null ? Collections.emptyList() :
                processedKeys.stream().map(key -> view.getStampKey(key)).collect(Collectors.toList());
            obj.put("keys", keys);
            // Counts the whole collection, not the stamps. Example: a 100-element list with limit
            // 25 serializes 25 keys and a total of 100.
            obj.put("total", _getTotalNumberOfKeys(value));
            obj.put("hasMoreKeys", _hasMoreKeys(value));
            return obj;
        }
        return value;
    }

    @Override
    protected void createChildren(Node node) {
        Tag tag = node.getTag();
        TagDefinition tagDef = tag.getTagDefinition();
        CollectionDefinition collectionDef = _getCollectionDefinition(tagDef);
        createStampedChildren(node, null, collectionDef, getNonStampedFacets(node, collectionDef), null);

    }

    @Override
    protected void initializeAttributes(Node node, boolean renderedAttributeChanged) {
        // If rendered changed we clear the processed keys
        if (renderedAttributeChanged) {
            // Dropping the list lets createStampedChildren start a fresh one, so stale keys cannot
            // block re-stamping.
            node.setAttribute(_PROCESSED_KEYS, null);
        }

        // Do the initialization in the super class
        super.initializeAttributes(node, renderedAttributeChanged);

        if (node.isRendered()) {
            // And if the node is rendered we have to initialize the limit
            _initializeLimit(node, _getCollectionDefinition(getTagDefinition(node.getTag())));
        }
    }

    @Override
    public boolean supportsProviderChangeEvents(Node node) {
        return true;
    }

    @Override
    public void attributesAffected(Node node, Map<String, Object> attributes, List<ProviderChangeEvent> providerChanges) {
        // Find the collection definition
        CollectionDefinition collectionDef = _getCollectionDefinition(node.getTag().getTagDefinition());

        String limitAttr = collectionDef == null ? null : collectionDef.getLimitAttribute();
        boolean limitAttributeChanged = limitAttr != null && attributes.containsKey(limitAttr);


        super.attributesAffected(node, attributes, providerChanges);
        if (collectionDef == null) {
            return;
        }

        // If the collection attribute was changed, or a full refresh is requested, then
        // we will treat this as a brand new set of keys. So remove all the children
        String collectionAttribute = collectionDef.getAttributeName();

        // Either a new collection value or any full-refresh event discards every stamp. Per-key
        // events are processed only when neither applies.
        if ((attributes.containsKey(collectionAttribute) &&
             isCollectionRefresh(collectionAttribute, attributes.keySet(), providerChanges)) ||
            providerChanges.stream().anyMatch(ProviderChangeEvent::isFullRefresh)) {
            rebuildChildren(node);
            node.markAttributeAsChanged(collectionAttribute);
            return;
        }

        // Re-initialize an array value from its expression before the partial updates
        Object value = node.getAttribute(collectionAttribute);
        if (value != null && value.getClass().isArray()) {
            node.initializeAttribute(getElContext(), collectionAttribute);
        }

        // Do any updates/deletes/etc for the provider changes
        _processProviderChanges(node, collectionAttribute, collectionDef, providerChanges);

        if (limitAttributeChanged) {
            _handleLimitChanged(node, collectionDef);
        }
    }


    /**
     * Returns keys in collection order: row keys for a collection model, index Integers for a List
     * or array. A limit of -1 means no limit. value must not be null; any other type yields no
     * keys.
     */
    protected Object[] getKeys(int limit, Object value) {
        if (value instanceof AmxCollectionModel) {
            return _getCollectionModelKeys(limit, (AmxCollectionModel)value);
        } else if (value instanceof List) {
            return _buildListKeys(limit, ((List)value).size());
        } else if (value.getClass().isArray()) {
            return _buildListKeys(limit, Array.getLength(value));
        }
        return new Object[0];
    }

    /**
     * See if the collection attribute changed or a full refresh was requested.
     */
    protected boolean isCollectionRefresh(String collectionAttributeName, Set<String> attributes,
                                          List<ProviderChangeEvent> providerChanges) {

        boolean isRefresh = false;
        if (attributes.contains(collectionAttributeName)) {
            isRefresh = true;
        } else if (providerChanges.stream().anyMatch(ProviderChangeEvent::isFullRefresh)) {
            isRefresh = true;
        }

        return isRefresh;
    }

    protected Set<String> getNonStampedFacets(Node node, CollectionDefinition collectionDef) {
        Set<String> stampedFacets = collectionDef.getStampedFacets();
        Set<String> nonStampedFacets = new HashSet<>(getTagDefinition(node.getTag()).getFacetNames());
        nonStampedFacets.removeAll(stampedFacets);
        return nonStampedFacets;
    }


    protected void createStampedChildren(Node node, Set<Object> keysToInclude, CollectionDefinition collectionDef,
                                         Set<String> nonStampedFacets, AbstractTagHandler.NodeFilter nodeFilter) {
        String attributeName = collectionDef.getAttributeName();
        ValueExpression valueExpr = node.getAttributeExpression(attributeName);

        boolean stampChildren = collectionDef.hasStampedChildren();
        Set<String> stampedFacets = collectionDef.getStampedFacets();
        // Add the non stamped children/facets
        if (!stampChildren || valueExpr == null || (nonStampedFacets != null && !nonStampedFacets.isEmpty())) {
            createStampedChildren(node, null, !stampChildren || valueExpr == null, nonStampedFacets, null, nodeFilter);
        }

        if (valueExpr != null) {
            Object value = node.getAttribute(attributeName);

            // If the collection has no value then don't even bother checking for the children
            // and just push them after the EL has actually been evaluated
            if (value != null) {
                // Determine what the limit should be
                int limit = getLimit(node, collectionDef);

                // Cache the item variable name
                String elVariable = node.getTag().getAttribute(collectionDef.getElAttribute());

                // Get the keys of the collection model
                Object[] keys = getKeys(limit, value);
                // Get the processed keys (this is all keys already created as children)
                List<Object> processedKeys = _getProcessedKeys(node);
                if (processedKeys == null) {
                    processedKeys = new ArrayList<>(keys.length);
                    node.setAttribute(_PROCESSED_KEYS, processedKeys);
                }
                // Snapshot of the keys already stamped
                Set<Object> keySet = new HashSet<>(processedKeys);


                int numKeys = keys.length;
                for (int k = 0; k < numKeys; k++) {
                    Object key = keys[k];
                    if ((keysToInclude == null || keysToInclude.contains(key)) && !keySet.contains(key)) {
                        Map<String, ValueExpression> elVariableMap = new HashMap<String, ValueExpression>(1, 1f);
                        // The item variable is bound to an expression that looks up this key in
                        // the items expression on every evaluation, so stamps read the current
                        // item instead of a captured value. Every key must be Serializable or this
                        // cast throws ClassCastException.
                        elVariableMap.put(elVariable, new CollectionValueExpression(valueExpr, (Serializable)key));
                        createStampedChildren(node, key, stampChildren, stampedFacets, elVariableMap, nodeFilter);
                        // Each key is inserted at its position in keys rather than appended, so a
                        // row created in the middle of the collection keeps processedKeys in
                        // collection order. getLastProcessedKey and limit trimming both rely on
                        // that order.
                        processedKeys.add(k, key);
                    }
                }
            }
        } else {
            // Push the stamped children (children with no collection attribute)
            createStampedChildren(node, null, false, stampedFacets, null, nodeFilter);
        }
    }

    protected Object unwrapKey(Object key) {
        // Wrapped bean objects are replaced by their instance so keys compare by the underlying
        // object.
        return key instanceof ConcreteJavaBeanObjectBase ? ((ConcreteJavaBeanObjectBase)key).getInstance() : key;
    }

    protected AmxCollectionModel getValueAsCollectionModel(Object value) {
        if (value instanceof AmxCollectionModel) {
            AmxTreeBinding amxTreeBinding = ((AmxCollectionModel)value).getAmxTreeBinding();
            // Returns the tree binding's collection model, which need not be value itself.
            return amxTreeBinding == null ? null : (AmxCollectionModel)amxTreeBinding.getCollectionModel();
        }

        return null;
    }

    protected Object getLastProcessedKey(Node node) {
        List<Object> processedKeys = _getProcessedKeys(node);
        return processedKeys == null || processedKeys.isEmpty() ? null : processedKeys.get(processedKeys.size() - 1);
    }

    protected int getNumberOfStampedKeys(Node node) {
        List<Object> processedKeys = _getProcessedKeys(node);
        return processedKeys == null ? 0 : processedKeys.size();
    }

    /**
     * The limit attribute wins. The initial limit is used only when the limit attribute is not
     * defined or its value is null, and -1 means unlimited. Values must already be Integer here.
     * Example: limit unset, initialLimit 25 gives 25; neither attribute defined gives -1.
     */
    protected int getLimit(Node node, CollectionDefinition collectionDef) {
        String limitAttr = collectionDef.getLimitAttribute();
        String initialLimitAttr = collectionDef.getInitialLimitAttribute();

        Integer limit = null;
        if (limitAttr == null && initialLimitAttr == null) {
            limit = -1;
        } else if (limitAttr != null) {
            limit = (Integer)node.getAttribute(limitAttr);
        }

        if (limit == null && initialLimitAttr != null) {
            limit = (Integer)node.getAttribute(initialLimitAttr);
        }

        return limit == null ? -1 : limit;
    }

    protected CollectionDefinition getAttributeAsCollection(Node node, String attribute) {
        TagDefinition tagDef = getTagDefinition(node.getTag());
        AttributeDefinition attrDef = tagDef.getAttribute(attribute);
        return attrDef instanceof CollectionDefinition ? (CollectionDefinition)attrDef : null;
    }

    /**
     * For lists and arrays the row key is the index itself, as an Integer or a numeric String ("3"
     * gives 3). A non-numeric String throws NumberFormatException.
     */
    protected int getIndexFromRowKey(Object rowKey, Object value) {
        if (rowKey == null) {
            return -1;
        }

        if (value instanceof AmxCollectionModel) {
            AmxCollectionModel collectionModel = (AmxCollectionModel)value;
            BasicIterator iterator = collectionModel.getAmxTreeBinding().getIterator();
            return iterator.getIndexFromKey(rowKey);
        } else if ((value instanceof List) || (value != null && value.getClass().isArray())) {
            return (rowKey instanceof String) ? Integer.parseInt((String)rowKey) : (Integer)rowKey;
        }
        return -1;
    }

    /**
     * Accepts a String or a Number. A blank string gives null, " 10 " gives 10, and 10.7 gives 10
     * because intValue truncates.
     */
    protected Integer getAttributeAsInteger(Node node, String attribute) {
        if (attribute == null) {
            return null;
        }
        Object rawValue = node.getAttribute(attribute);
        if (rawValue instanceof String) {
            String value = ((String)rawValue).trim();
            return value.isEmpty() ? null : Integer.parseInt(value);
        } else if (rawValue instanceof Number) {
            return ((Number)rawValue).intValue();
        }
        return null;
    }

    protected void rebuildChildren(Node node) {
        // Remove all children and then just recreate them
        List<Object> processedKeys = _getProcessedKeys(node);
        // Children go first, then the list is cleared in place, so the same list object stays
        // stored on the node for createChildren to refill.
        node.removeAllChildren();
        if (processedKeys != null) {
            processedKeys.clear();
        }
        createChildren(node);
    }

    private void _processProviderChanges(Node node, String collectionAttribute, CollectionDefinition collectionDef,
                                         List<ProviderChangeEvent> providerChanges) {
        List<Object> processedKeys = _getProcessedKeys(node);

        boolean changes = false;
        // Works on a copy so the caller's event list is not consumed.
        ArrayList<ProviderChangeEvent> events = new ArrayList<>(providerChanges);
        while (!events.isEmpty()) {
            ProviderChangeEvent currentEvent = events.remove(0);
            Object rowKey = currentEvent.getCurrentRowKey();
            // Handle just adding a new child @ index
            switch (currentEvent.getOperation()) {
            case "create":
                // Stamps only the new row key. The empty facet set keeps non-stamped facets from
                // being created a second time.
                createStampedChildren(node, Collections.singleton(rowKey), collectionDef, Collections.emptySet(), null);
                changes = true;
                break;
            // Handle removing the node @ index
            case "remove":
                // Remove all the children for the given key
                node.removeAllChildrenForKey(rowKey);

                // If we removed the given key, we have to mark the attribute as changed
                if (processedKeys != null && processedKeys.remove(rowKey)) {
                    changes = true;
                }
                break;
            // Rebuild the children for the given key
            case "dirty":
            // An update rebuilds the key's children but leaves changes false, so trimming and
            // marking run only when a create or remove also occurred.
            case "update":
                node.removeAllChildrenForKey(rowKey);
                if (processedKeys != null) {
                    processedKeys.remove(rowKey);
                }
                createStampedChildren(node, Collections.singleton(rowKey), collectionDef, Collections.emptySet(), null);
                break;
            }
        }

        if (changes) {
            // Make sure we dont exceed the limit (regardless if create or update)
            if (!_removeChildrenToTheLimit(node, collectionDef)) {
                // If children were removed, then we don't have the data required to create more.
                // If not, just add any remaining children in the collection to the limit
                createStampedChildren(node, null, collectionDef, Collections.emptySet(), null);
            }
            // Mark the collection attribute as changed so it can be serialized, etc
            node.markAttributeAsChanged(collectionAttribute);
        }

    }

    /**
     * Examples: limit -1, size 4 gives [0,1,2,3]; limit 2, size 4 gives [0,1]; limit 10, size 3
     * gives [0,1,2]. limit must be -1 or at least 0.
     */
    private Integer[] _buildListKeys(int limit, int size) {
        // If the limit is -1 then the limit is the size of the collection
        if (limit == -1) {
            limit = size;
        }

        // Min(size, limit) is the actual number of keys to push. This is determined above with the -1 case as well.
        int count = Math.min(limit, size);
        Integer[] keys = new Integer[count];
        // Set the key based on the index. Since list is NOT sparse we can do this
        for (int i = 0; i < count; i++) {
            keys[i] = i;
        }
        return keys;
    }

    /**
     * Null and unsupported types count as 0. For a collection model this is the iterator's total
     * row count, which can exceed the keys fetched so far.
     */
    private int _getTotalNumberOfKeys(Object value) {

        if (value == null)
            return 0;
        else if (value instanceof AmxCollectionModel) {
            AmxCollectionModel model = (AmxCollectionModel)value;
            AmxTreeBinding amxTreeBinding = model.getAmxTreeBinding();
            BasicIterator iterator = amxTreeBinding == null ? null : amxTreeBinding.getIterator();
            return iterator == null ? 0 : iterator.getTotalRowCount();
        } else if (value instanceof List) {
            return ((List)value).size();
        } else if (value.getClass().isArray()) {
            return Array.getLength(value);
        }

        // not an interface we understand here
        return 0;
    }

    /**
     * Fetches further sets until limit keys are loaded or the model reports no more keys. An empty
     * first set advances with nextSet; otherwise the next set is requested after the last key
     * held. Example: limit 50, set size 25: one extra fetch gives 50 keys and all 50 are returned.
     */
    private Object[] _getCollectionModelKeys(int limit, AmxCollectionModel value) {
        AmxTreeBinding amxTreeBinding = value.getAmxTreeBinding();
        if (amxTreeBinding == null) {
            return new Object[0];
        }

        // Get the first set
        BasicIterator iterator = amxTreeBinding.getIterator();
        if (iterator == null) {
            return new Object[0];
        }

        Object[] keys = iterator.getKeys();

        // No limit return all the keys from the first set
        if (limit == -1) {
            return keys;
        } else {
            // We keep getting more until we have all the keys or we cannot
            // retrieve anymore
            while (keys.length < limit && value.getHasMoreKeys()) {
                if (keys.length == 0) {
                    iterator.nextSet();
                } else {
                    iterator.getSetAt(keys[keys.length - 1], false);
                }

                // Keep track of how many keys we have
                int previousLength = keys.length;
                keys = iterator.getKeys();
                // A fetch that adds no keys ends the loop even while getHasMoreKeys stays true;
                // without this the loop would never end.
                if (keys.length == previousLength) {
                    break;
                }
            }


            // Now return a list of up to limit keys
            return Arrays.stream(keys, 0, Math.min(keys.length, limit)).map(k -> unwrapKey(k)).toArray(Object[]::new);
        }
    }

    /**
     * Returns the first collection attribute in getAttributeNames order, or null if there is none.
     */
    private CollectionDefinition _getCollectionDefinition(TagDefinition tagDef) {
        for (String attr : tagDef.getAttributeNames()) {
            AttributeDefinition attrDef = tagDef.getAttribute(attr);
            if (attrDef instanceof CollectionDefinition) {
                return (CollectionDefinition)attrDef;
            }
        }

        return null;
    }

    /**
     * Setup the initial limit for the collection.
     */
    private int _initializeLimit(Node node, CollectionDefinition collectionDef) {

        Integer value = null;
        if (collectionDef != null && collectionDef.getLimitAttribute() != null) {
            String limitAttribute = collectionDef.getLimitAttribute();
            value = getAttributeAsInteger(node, limitAttribute);
            if (value == null && collectionDef.getInitialLimitAttribute() != null) {
                value = getAttributeAsInteger(node, collectionDef.getInitialLimitAttribute());
                if (value == null) {
                    value = -1;
                }
            } else if (value == null) {
                value = -1;
            }
            node.setAttribute(limitAttribute, value);
        }


        return value == null ? -1 : value;
    }


    /**
     * Drops stamps at positions limit and above, and returns true only if something was removed. A
     * limit of -1 never trims. Example: 30 stamped with limit 25 removes positions 29 down to 25.
     */
    private boolean _removeChildrenToTheLimit(Node node, CollectionDefinition collectionDef) {
        List<Object> processedKeys = _getProcessedKeys(node);
        boolean removed = false;
        if (processedKeys != null) {
            int limit = getLimit(node, collectionDef);
            // only proceed if the limit is set on the attribute
            if (limit >= 0 && limit < processedKeys.size()) {
                // We have to walk backwards since removing a key from
                // the list this way would shift indexes for all the keys above
                for (int k = processedKeys.size() - 1; k >= limit; k--) {
                    Object key = processedKeys.get(k);
                    node.removeAllChildrenForKey(key);
                    processedKeys.remove(key);
                    removed = true;
                }
            }
        }
        return removed;
    }

    private boolean _hasMoreKeys(Object value) {

        if (value instanceof AmxCollectionModel) {
            AmxCollectionModel model = (AmxCollectionModel)value;
            return model.getHasMoreKeys();
        }

        return false;
    }


    /**
     * Reconciles stamps with a new limit. A lower limit trims. A higher or unlimited limit stamps
     * only keys after the last processed one. The last processed key is found by a linear search,
     * so keys need not be ordered or Comparable.
     * Example: 10 stamped (0..9), limit raised to 20: keys are 0..19, the last key 9 is found at
     * 9, index is 10, and keys 10..19 are stamped.
     */
    private void _handleLimitChanged(Node node, CollectionDefinition collectionDef) {
        String collectionAttribute = collectionDef.getAttributeName();

        int limit = getLimit(node, collectionDef);

        int numberOfStamps = getNumberOfStampedKeys(node);


        boolean changes = false;
        // Remove any children if we exceed the limit
        if (numberOfStamps > limit && limit >= 0) {
            _removeChildrenToTheLimit(node, collectionDef);
            changes = true;
            // If we have less children than the limit then we have do add more data
        } else if (numberOfStamps < limit || limit == -1) {

            Object[] keys = getKeys(limit, node.getAttribute(collectionAttribute));

            Object lastProcessedKey = getLastProcessedKey(node);
            // Nothing stamped yet means we start from the first key
            int index = lastProcessedKey == null ? 0 : Arrays.asList(keys).indexOf(lastProcessedKey) + 1;

            // Stamp only the keys after the last one pushed
            int numNewKeys = keys.length - index;
            if (numNewKeys >= 0) {
                Set<Object> newKeys = new HashSet<>(numNewKeys, 1f);
                for (int i = 0; i < numNewKeys; i++) {
                    newKeys.add(keys[index + i]);
                }
                createStampedChildren(node, newKeys, collectionDef, null, null);
                changes = true;
            }
        }

        if (changes) {
            // Mark the collection attribute as changed
            node.markAttributeAsChanged(collectionAttribute);
        }
    }
    /**
     * Unchecked cast. This is null until the first stamping with a non-null collection value, and
     * again after rendered changes.
     */
    private List<Object> _getProcessedKeys(Node node) {
        return (List<Object>)node.getAttribute(_PROCESSED_KEYS);
    }

    /**
     * A simple EL implementation for resolving values in a collection or ADFm collection model.
     */
    private static class CollectionValueExpression extends ValueExpression {
        private final Serializable _key;

        private final ValueExpression _itemsExpression;
        private static final long serialVersionUID = 5867472560627369489L;

        private CollectionValueExpression(ValueExpression itemsExpression, Serializable key) {
            _itemsExpression = itemsExpression;
            _key = key;
        }

        public Class getExpectedType() {
            return Object.class;
        }

        public Class getType(ELContext context) {
            return null;
        }

        public Object getValue(ELContext context) {
            Object items = _itemsExpression.getValue(context);
            Object result;

            if (items == null) {
                result = null;
            } else if (items instanceof AmxCollectionModel) {
                AmxCollectionModel model = (AmxCollectionModel)items;
                result = model.getProviders().get(_key);
            } else if (items instanceof List && _key instanceof Number) {
                List<?> list = (List<?>)items;
                // Convert the key being a number to an index of the list
                int index = ((Number)_key).intValue();
                if (index < 0 || index >= list.size()) {
                    return null;
                }
                result = list.get(index);
            } else if (items.getClass().isArray() && _key instanceof Number) {
                int index = ((Number)_key).intValue();
                if (index < 0 || index >= Array.getLength(items)) {
                    return null;
                }
                result = Array.get(items, index);
            } else {
                // if we cannot handle the items object, just defer to the base EL resolver
                context.setPropertyResolved(false);
                return context.getELResolver().getValue(context, items, _key);
            }

            if (result != null) {
                context.setPropertyResolved(true);
                if (result instanceof GenericType) {
                    return ((GenericType)result).getDataProvider();
                }
            }

            return result;
        }

        public boolean isReadOnly(ELContext context) {
            Object items = _itemsExpression.getValue(context);

            // We can only handle resolving property collections
            if (items == null || items instanceof AmxCollectionModel ||
                items instanceof List || items.getClass().isArray()) {
                // The supported collection types are read-only through a stamp; setValue throws
                // PropertyNotWritableException for them and ignores null items.
                return true;
            } else {
                return context.getELResolver().isReadOnly(context, items, _key);
            }
        }

        public void setValue(ELContext context, Object value) {
            Object items = _itemsExpression.getValue(context);


            // We do NOT alter collection model values
            if (items == null) {
                return;
            } else if (items instanceof AmxCollectionModel || items instanceof List || items.getClass().isArray()) {
                throw new PropertyNotWritableException();
            } else {
                context.setPropertyResolved(false);
                context.getELResolver().setValue(context, items, _key, value);
            }
        }


        /**
         * @inheritDoc
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CollectionValueExpression)) {
                return false;
            }
            CollectionValueExpression other = (CollectionValueExpression)obj;
            return Objects.equals(_itemsExpression, other._itemsExpression) && Objects.equals(_key, other._key);
        }

        /**
         * @inheritDoc
         */
        public String getExpressionString() {
            return _itemsExpression.getExpressionString();
        }

        /**
         * @inheritDoc
         */
        public int hashCode() {
            // The key takes no part in the hash, so all stamps of one collection share it.
            return _itemsExpression.hashCode();
        }

        /**
         * @inheritDoc
         */
        public boolean isLiteralText() {
            return false;
        }
    }


}
