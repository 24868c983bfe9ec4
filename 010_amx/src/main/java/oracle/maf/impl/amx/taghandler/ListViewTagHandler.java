/*
 * Manages a listView node whose rows are stamped from a collection value. When the node is
 * rendered, attribute initialization defaults fetchSize to -1, restores maxRows from per-view
 * client state unless preserveState is "none", turns selectedRowKeys and initialScrollRowKeys into
 * stamp keys, and registers two listeners: one for selection changes on the iterator's data
 * control and one for hasMoreKeys changes on the collection model. Both listeners are stored as
 * node attributes and removed when the node stops being rendered or is removed. A range change
 * event grows maxRows by the fetch size, positions the iterator and queues a runnable that stamps
 * only the rows not yet created. A selection event is converted from stamp keys to model keys and
 * written back through the selectedRowKeys expression.
 */
package oracle.maf.impl.amx.taghandler;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.el.ValueExpression;

import oracle.adfmf.amx.event.AMXEvent;
import oracle.adfmf.amx.event.RangeChangeEvent;
import oracle.adfmf.amx.event.SelectionEvent;
import oracle.adfmf.bindings.dbf.AmxCollectionModel;
import oracle.adfmf.bindings.dbf.AmxTreeBinding;
import oracle.adfmf.bindings.event.SelectedRowKeysChangeEvent;
import oracle.adfmf.bindings.event.SelectedRowKeysSelectionListener;
import oracle.adfmf.bindings.iterator.BasicIterator;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.UtilityFactory;
import oracle.maf.api.amx.View;
import oracle.maf.api.amx.metadata.CollectionDefinition;
import oracle.maf.api.amx.taghandler.StampingUITagHandler;
import oracle.maf.impl.amx.SafeDbfReference;
import oracle.maf.impl.amx.ViewImpl;

public class ListViewTagHandler extends StampingUITagHandler {

    /**
     * Holds the node and the model weakly, so registering on the model does not keep the node
     * reachable; after the node has been collected, the next event unregisters the listener.
     */
    private class HasMoreKeysListener implements PropertyChangeListener {
        private final WeakReference<Node> _nodeRef;
        private final WeakReference<AmxCollectionModel> _collectionModelRef;

        @SuppressWarnings("unchecked")
        private HasMoreKeysListener(final Node node, final AmxCollectionModel collectionModel) {
            _nodeRef = new WeakReference<>(node);
            _collectionModelRef = new WeakReference( collectionModel);
        }

        @Override
        public void propertyChange(final PropertyChangeEvent evt) {
            final AmxCollectionModel collectionModel = _collectionModelRef.get();
            final Node node = _nodeRef.get();

            // A collected node means the listView is gone, so the listener detaches itself instead
            // of acting.
            if (node == null) {
                removeListener();
            } else if ((collectionModel == evt.getSource()) && 
                       "hasMoreKeys".equals(evt.getPropertyName())) {
                // Only a hasMoreKeys change from the exact model instance it was registered on
                // marks value as changed; other properties and other sources are ignored.
                node.markAttributeAsChanged("value");
            }
        }

        public void removeListener() {
            final AmxCollectionModel collectionModel = _collectionModelRef.get();
            if (collectionModel != null) {
                collectionModel.removePropertyChangeListener(this);
            }
        }
    }

    /**
     * Kept by the view for each node through getClientState and setClientState, so the maxRows
     * reached by range loading survives a re-initialization of the node.
     */
    private static class ClientState {
        private int _maxRows;

        private ClientState() {
            super();
        }

        public void setMaxRows(final int maxRows) {
            _maxRows = maxRows;
        }

        public int getMaxRows() {
            return _maxRows;
        }
    }
    /**
     * Both attribute names hold live listener objects on the node; shouldSerializeAttribute keeps
     * them out of serialized output.
     */
    private static final String _SELECTION_LISTENER_ATTRIBUTE = 
        "_selectedKeysListener";
    private static final String _HAS_MORE_KEYS_LISTENER_ATTRIBUTE = 
        "_hasMoreKeysListener";

    public ListViewTagHandler() {
        super();
    }

    @Override
    public boolean shouldSerializeAttribute(final Node node, 
                                            final String attributeName) {
        return !_SELECTION_LISTENER_ATTRIBUTE.equals(attributeName) && !_HAS_MORE_KEYS_LISTENER_ATTRIBUTE.equals(attributeName) && 
            super.shouldSerializeAttribute(node, attributeName);
    }

    @Override
    protected void initializeAttributes(final Node node, final boolean renderedAttributeChanged) {
        super.initializeAttributes(node, renderedAttributeChanged);

        if (node.isRendered()) {
            // A missing fetchSize is stored as -1; _handleRangeChangeEvent clamps it with
            // Math.max(0, ...), so -1 counts there as 0.
            Integer fetchSize = getAttributeAsInteger(node, "fetchSize");

            if (fetchSize == null) {
                fetchSize = -1;
            }
            node.setAttribute("fetchSize", fetchSize);

            ClientState state = _getClientState(node, false);
            String preserveState = (String)node.getAttribute("preserveState");
            // A null preserveState also restores maxRows; only the literal "none" skips it, and
            // nothing is restored when no client state exists yet.
            if (state != null && !"none".equals(preserveState)) {
                node.setAttribute("maxRows", state.getMaxRows());
            }

            _initializeRowKeys(node, "selectedRowKeys");

            _initializeRowKeys(node, "initialScrollRowKeys");

            // _listenForHasMoreKeysChanges drops any earlier hasMoreKeys listener before adding a
            // new one.
            _listenForSelectionChanges(node);
            _listenForHasMoreKeysChanges(node);
        } else if (renderedAttributeChanged) {
            _removeSelectionListener(node);
            _removeHasMoreKeysListener(node);
        }
    }

    /**
     * A null attribute is left as is; any other value is replaced by the stamp-key array from
     * _toStampKeys.
     */
    private static void _initializeRowKeys(final Node node, final String attribute) {
        final Object value = node.getAttribute(attribute);
        if (value != null) {
            node.setAttribute(attribute, _toStampKeys(node, value));
        }
    }

    /**
     * @param node who's feature id will be used to get the proper view.
     * @param value
     * @return stamp key(s) if value not null; otherwise, null.
     */
    private static Object[] _toStampKeys(final Node node, 
                                         final Object value) {
        if (null == value) {
            return null;
        }
        // Strings are only split, not mapped through the view: "a, b ,c" gives ["a","b","c"], and
        // "a b  c" also gives ["a","b","c"].
        if (value instanceof String) {
            final String strVal = (String)value;
            //depending on whether the string contains comma delimiters,
            //we split against whitespace or on the comma details
            if (strVal.contains(",")) {
                return ((String)value).split("\\s*,\\s*");
            }
            //otherwise, split on whitespace entries.
            return ((String)value).split("\\s+");
        }
        // A Number becomes one stamp key; each element of an Iterable or array is mapped
        // separately; any other type yields an empty array.
        final ArrayList<Object> keys = new ArrayList<Object>();
        if (value instanceof Number) {
            keys.add(ViewImpl.getInstance(node.getFeatureId()).getStampKey(value));
        } else if (value instanceof Iterable<?>) {
            final View view = UtilityFactory.getInstance().getView(node.getFeatureId());
            for (final Object key: (Iterable<?>)value) { // could be any object
                keys.add(view.getStampKey(key));
            }
        } else if (value != null && value.getClass().isArray()) {
            final View view = UtilityFactory.getInstance().getView(node.getFeatureId());
            for (int i = 0, count = Array.getLength(value); i != count; ++i) {
                final Object key = Array.get(value, i);
                keys.add(view.getStampKey(key));
            }
        }
        return keys.toArray(new Object[keys.size()]);
    }


    /**
     * With create false this returns null when the view has no state for the node; with create
     * true a new state is stored first.
     */
    private ClientState _getClientState(final Node node, final boolean create) {

        final ViewImpl view = ViewImpl.getInstance(node.getFeatureId());
        ClientState state = (ClientState)view.getClientState(node);
        if (create && state == null) {
            state = new ClientState();
            view.setClientState(node, state);
        }
        return state;
    }

    @Override
    public void attributesAffected(final Node node, 
                                   final Map<String, Object> attributes, 
                                   final List<ProviderChangeEvent> providerChanges) {
        super.attributesAffected(node, attributes, providerChanges);

        // A rendered change re-runs the conversion, since re-initialization can put the raw
        // attribute value back.
        if (attributes.containsKey("selectedRowKeys") || attributes.containsKey("rendered")) {
            _initializeRowKeys(node, "selectedRowKeys");
        }
        if (attributes.containsKey("initialScrollRowKeys") || attributes.containsKey("rendered")) {
            _initializeRowKeys(node, "initialScrollRowKeys");
        }
        // A refreshed collection value can be a different model instance, so the hasMoreKeys
        // listener is moved to it.
        if (isCollectionRefresh("value", attributes.keySet(), providerChanges)) {
            _listenForHasMoreKeysChanges(node);
        }
        // Saving maxRows into the client state lets initializeAttributes restore it later.
        if (attributes.containsKey("maxRows")) {

            //Update the client state's maxRow value.
            _getClientState(node, true).setMaxRows(getAttributeAsInteger(node, 
                                                                         "maxRows"));

        }
        // Divider settings are read by each listItem during its own initialization, so the
        // children are rebuilt to recompute their divider values.
        if (attributes.containsKey("dividerAttribute") || attributes.containsKey("dividerMode")) {
            rebuildChildren(node);
        }
    }


    @Override
    public String handleAmxEvent(final Node node, 
                                 final String attributeName, 
                                 final Object newAttributeValue, 
                                 final String eventName, 
                                 final AMXEvent event) {
        // Selection is applied before the superclass handles the event, while a range change is
        // handled after it.
        if (event instanceof SelectionEvent) {
            _handleSelectionEvent(node, (SelectionEvent)event);
        }
        final String action = super.handleAmxEvent(node, attributeName, newAttributeValue, eventName, event);
        if (event instanceof RangeChangeEvent) {
            _handleRangeChangeEvent(node, (RangeChangeEvent)event);
        }

        return action;
    }

    @Override
    public void nodeRemoved(final Node node) {
        super.nodeRemoved(node);
        // Detaches both listeners so the data control and model stop calling back into a removed
        // node.
        _removeSelectionListener(node);
        _removeHasMoreKeysListener(node);
    }

    /**
     * The fetch size is the event's own value unless that is 0, in which case the node's fetchSize
     * is used, floored at 0: event 0 with node -1 gives 0, event 0 with node 25 gives 25, event 10
     * gives 10.
     */
    private void _handleRangeChangeEvent(final Node node, 
                                         final RangeChangeEvent rce) {


     // fetchSize               
        int fetchSize = 
                        (rce.getFetchSize() == 0) ?  Math.max(0, ((Integer)node.getAttribute("fetchSize")).intValue()) : rce.getFetchSize();
        
            

            
            
        final CollectionDefinition collectionDef = 
            getAttributeAsCollection(node, "value");
        final Object value = node.getAttribute("value");
        //how many are rendered so far?
        final int lastNumRowsCreated = getNumberOfStampedKeys(node);
        // Without a last loaded row key from the client, the last key processed while stamping is
        // used; otherwise the client key is mapped to a model key by the view.
        final Object lastRowKey;
        if (rce.getLastLoadedRowKey() == null ) {
         lastRowKey = getLastProcessedKey(node);
        }else {
         lastRowKey = 
                ViewImpl.getInstance(node.getFeatureId()).getKey(rce.getLastLoadedRowKey());
        }
        final int index = getIndexFromRowKey(lastRowKey, value);
        final int lastMaxRows = (Integer)node.getAttribute("maxRows");


        // Infinite load means no fetch size and no row limit; rows are loaded on every range
        // change then.
        final boolean isInfiniteLoad = 
            (fetchSize == 0 && lastMaxRows == -1);
        // a maxRows of -1 means all rows are shown, so it stays -1
        final int maxRows = lastMaxRows == -1 ? -1 : lastMaxRows + fetchSize;

        // The client state is updated even when no load follows: with lastMaxRows 100, index 10
        // and fetchSize 25, 10 + 25 < 100 skips loading, yet 125 is stored.
        _getClientState(node, true).setMaxRows(maxRows);

        // Loads when the last row plus one fetch reaches the limit: index 18, fetchSize 25 and
        // lastMaxRows 25 give 43 >= 25, so maxRows becomes 50.
        if (index + fetchSize >= lastMaxRows || isInfiniteLoad) {
         

            final AmxCollectionModel collectionModel = 
                _getAsCollectionModel(node);

            // Writes the new limit through the maxRows expression when it is writable, so the next
            // read of the attribute sees it.
            _updateMaxRows(node, maxRows);



            // hasMoreKeys is captured before the iterator is moved; the queued runnable compares
            // it to the value at run time and marks value changed if it differs.
            final boolean hasMoreKeysInitial;
            if (collectionModel != null) {
                final BasicIterator iterator = 
                    collectionModel.getAmxTreeBinding().getIterator();
                    hasMoreKeysInitial = collectionModel.getHasMoreKeys();
                

                // The iterator is placed on the first row when no last key is known, otherwise on
                // the last row key.
                if (lastRowKey == null) {
                    iterator.first();
                } else {
                
                    iterator.getSetAt(lastRowKey, false);
                
                }
            } else {
                hasMoreKeysInitial = false;
            }

            // the values captured above are used when the runnable runs later
            final String nodeId = node.getId();
            final String featureId = node.getFeatureId();
            // The runnable runs later, so it first checks that the view still maps nodeId to this
            // same node; a replaced or removed node is skipped.
            queueRunnable(featureId, 
                          () -> {
                              if (ViewImpl.getInstance(featureId).getNodeById(nodeId) == 
                                  node) {
                                  final AmxCollectionModel newCollectionModel = 
                                      _getAsCollectionModel(node);
                                  // The model instance is used when there is one, otherwise the
                                  // raw value attribute.
                                  final Object newValue;
                                  if (newCollectionModel == null) {
                                      newValue = node.getAttribute("value");
                                  } else {
                                      newValue = newCollectionModel;

                                      if (hasMoreKeysInitial != 
                                          newCollectionModel.getHasMoreKeys()) {
                                          node.markAttributeAsChanged("value");
                                      }
                                  }
                                  // maxRows is read again because _updateMaxRows may have stored
                                  // it through an expression.
                                  final int newMaxRows = 
                                      this.getAttributeAsInteger(node, "maxRows");

                                  final Object[] keys = 
                                      getKeys(newMaxRows, newValue);

                                  // -1 means all keys; with 60 keys, newMaxRows 50 and 25 rows
                                  // already created, newRows is 50 and keys[25] to keys[49] are
                                  // stamped.
                                  final int newRows = newMaxRows == -1 ? keys.length :
                                      Math.min(keys.length, newMaxRows);
                                  if (newRows > lastNumRowsCreated) {
                                      // With capacity equal to the number of new keys and load
                                      // factor 1.0, the set holds them all without resizing.
                                      final Set<Object> keysToCreate = 
                                          new HashSet<Object>(newRows - lastNumRowsCreated, 
                                                              1.0f);
                                      for (int i = lastNumRowsCreated; 
                                           i < newRows; ++i) {
                                          keysToCreate.add(keys[i]);
                                      }

                                      createStampedChildren(node, keysToCreate, 
                                                            collectionDef, 
                                                            Collections.emptySet(), 
                                                            null);
                                      // Marking value as changed after stamping sends the newly
                                      // created rows out with the node's update.
                                      node.markAttributeAsChanged("value");
                                  }
                              }
                          });
        }
    }

    /**
     * A writable maxRows expression gets the value through EL, then the attribute is
     * re-initialized from that expression; with no expression or a read-only one, the attribute is
     * set directly.
     */
    private void _updateMaxRows(final Node node, final int newMaxRows) {
        final ValueExpression vExpr = 
            node.getAttributeExpression("maxRows");
        MafElContext elContext = this.getElContext();

        if (vExpr != null && !vExpr.isReadOnly(elContext)) {
            vExpr.setValue(elContext, newMaxRows);
            node.initializeAttribute(elContext, "maxRows");
        } else {
            node.setAttribute("maxRows", newMaxRows);
        }
    }

    private void _handleSelectionEvent(final Node selected, 
                                       final SelectionEvent selectionEvent) {
        final String[] selection = selectionEvent.getSelectedRowKeys();
        // The node keeps a copy of the client's stamp keys because the array is then rewritten in
        // place as model keys.
        selected.setAttribute("selectedRowKeys", selection == null ? null : selection.clone());

        if (selection != null) {
            final ViewImpl view = ViewImpl.getInstance(selected.getFeatureId());
            for (int k = 0, numKeys = selection.length; k < numKeys; ++k) {
                // Objects.toString turns a key the view cannot resolve into the string "null".
                selection[k] = Objects.toString(view.getKey(selection[k]));
            }
        }

        final ValueExpression selectedRowKeysExpr = 
            selected.getAttributeExpression("selectedRowKeys");
        // The model keys reach the page only when selectedRowKeys is bound to an expression; a
        // literal attribute keeps only the stamp keys set above.
        if (selectedRowKeysExpr != null) {
            selectedRowKeysExpr.setValue(this.getElContext(), selection);
        }
    }


    /**
     * Registration needs both a collection model and its iterator; the listener is stored on the
     * node so _removeSelectionListener can find it.
     */
    private void _listenForSelectionChanges(final Node node) {
        final AmxCollectionModel collectionModel = 
            _getAsCollectionModel(node);
        if (collectionModel != null) {

            final BasicIterator iterator = _getIterator(collectionModel);
            if (iterator != null) {
                final SelectedKeysListener listener = 
                    new SelectedKeysListener(node, collectionModel, 
                                             iterator.getId());
                listener.addSelectionListener(iterator);

                // save the listener on the node
                node.setAttribute(_SELECTION_LISTENER_ATTRIBUTE, listener);
            }
        }
    }

    /**
     * Removing the old listener first keeps at most one hasMoreKeys listener on the node.
     */
    private void _listenForHasMoreKeysChanges(final Node node) {
        _removeHasMoreKeysListener(node);

        final Object value = node.getAttribute("value");
        final AmxCollectionModel collectionModel = 
            this.getValueAsCollectionModel(value);
        if (collectionModel != null) {
            final PropertyChangeListener listener = new HasMoreKeysListener(node, collectionModel);
            node.setAttribute(_HAS_MORE_KEYS_LISTENER_ATTRIBUTE, listener);
            collectionModel.addPropertyChangeListener(listener);
        }
    }

    /**
     * Gets the value as a collectionModel, to ensure we're keeping the exact 
     * same CollectionModel instance. 
     */
    private AmxCollectionModel _getAsCollectionModel(final Node node) {
        final Object value = node.getAttribute("value");
        final AmxCollectionModel collectionModel = 
            getValueAsCollectionModel(value);

        if (value != collectionModel && collectionModel != null) {
            node.setAttribute("value", collectionModel);
            _listenForHasMoreKeysChanges(node);
        }
        return collectionModel;
    }

    /**
     * Returns null when the model or its tree binding is missing.
     */
    private static BasicIterator _getIterator(final AmxCollectionModel model) {
        if (model != null) {
            final AmxTreeBinding amxTreeBinding = model.getAmxTreeBinding();
            if (amxTreeBinding != null) {
                return amxTreeBinding.getIterator();
            }
        }
        return null;
    }

    /**
     * The iterator id is kept because the data control removes selection listeners by id; the node
     * is held weakly like in HasMoreKeysListener.
     */
    private static class SelectedKeysListener implements SelectedRowKeysSelectionListener {

        private final WeakReference<Node> _nodeReference;
        private final String _iteratorId;
        private final SafeDbfReference<AmxCollectionModel> _modelReference;

        @SuppressWarnings("unchecked")
        private SelectedKeysListener(final Node node, 
                                     final AmxCollectionModel model, 
                                     final String iteratorId) {
            _nodeReference = new WeakReference(node);
            _modelReference = new SafeDbfReference<AmxCollectionModel>(model);
            _iteratorId = iteratorId;
        }

        @Override
        public void selectionChange(final SelectedRowKeysChangeEvent evt) {
            final Node node = _nodeReference.get();
            if (node != null) {
                _selectedRowKeysChanged(node, evt);
            } else {
                removeListener();
            }
        }


        public void removeListener() {
            final AmxCollectionModel collectionModel = _modelReference.get();
            if (collectionModel != null) {
                final BasicIterator iterator = _getIterator(collectionModel);
                if (iterator != null) {
                    iterator.getDataControl().removeSelectionListener(_iteratorId, this);
                }
            }

            // Both references are cleared after unregistering, so later calls do nothing.
            _modelReference.clear();
            _nodeReference.clear();
        }

        public void addSelectionListener(final BasicIterator iterator) {
            iterator.getDataControl().addSelectionListener(iterator.getId(), 
                                                           this);

        }
    }

    private static void _selectedRowKeysChanged(final Node listView, 
                                                final SelectedRowKeysChangeEvent evt) {
        // The keys from the event are set first, then turned into stamp keys by
        // _initializeRowKeys.
        listView.setAttribute("selectedRowKeys", evt.getSelectedKeys());
        _initializeRowKeys(listView, "selectedRowKeys");
    }


    /**
     * The attribute is set to null after removal, so a second call finds no listener and does
     * nothing.
     */
    private void _removeSelectionListener(final Node node) {
        final SelectedKeysListener listener = 
            (SelectedKeysListener)node.getAttribute(_SELECTION_LISTENER_ATTRIBUTE);
        if (listener != null) {
            listener.removeListener();
            node.setAttribute(_SELECTION_LISTENER_ATTRIBUTE, null);
        }
    }

    private void _removeHasMoreKeysListener(final Node node) {
        final HasMoreKeysListener listener = 
            (HasMoreKeysListener)node.getAttribute(_HAS_MORE_KEYS_LISTENER_ATTRIBUTE);
        if (listener != null) {
            listener.removeListener();
            node.setAttribute(_HAS_MORE_KEYS_LISTENER_ATTRIBUTE, null);
        }
    }
}
