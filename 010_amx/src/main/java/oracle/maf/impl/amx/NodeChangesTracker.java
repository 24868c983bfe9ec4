/*
 * Collects the changes made to a view's node tree and reports them to the device as one JSON
 * batch. It tracks added and removed node IDs, changed attribute names, pending data-change
 * attributes and provider change events, and queued runnables. The first change in a batch posts
 * this tracker once to the data change manager as an "amxChanges" property change event for its
 * context. The _queued flag stops further posts until toJSON runs. toJSON first visits, round by
 * round, the nodes with pending attribute or provider changes, then runs the queued runnables,
 * then serializes the removed, added and changed-attribute data and clears the per-batch state.
 */
package oracle.maf.impl.amx;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Stream;

import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.api.JSONSerializable;
import oracle.adfmf.framework.event.DataChangeManager;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.NodeVisitContext;
import oracle.maf.api.amx.TaskExecutor;
import oracle.maf.api.amx.VisitResult;

/**
 * Tracks changes to the Nodes in a View and sends a JSON describing the changes in the tree to the device
 */

/* package protected */ class NodeChangesTracker implements JSONSerializable, TaskExecutor {

  /* package protected */ NodeChangesTracker(String contextId, String featureId) {
    _contextId = contextId;
    _featureId = featureId;
    // The manager is looked up once, from the embedded feature context that is current at
    // construction, and every later post goes to that instance.
    _dataChangeManager = 
        EmbeddedFeatureContext.getInstance().getDataChangeManager();
    if (Utility.AMXLogger.isLoggable(Level.FINEST)) {
      Trace.log(Utility.AMXLogger, Level.FINEST, NodeChangesTracker.class, "constructor", "New tracker created. Context ID: {0}, feature ID: {1}", new Object[]{contextId, featureId});
    }
  }

  /**
   * Removes this change tracker
   */
  /* package protected */ void __remove() {
    // The event's new value is null here, while the event posted by _queue carries this tracker;
    // _queued is left untouched.
    PropertyChangeEvent pce =
      new PropertyChangeEvent(this, "amxChanges", null, null);
    _dataChangeManager.enqueueContextEvent(_contextId, pce);
    if (Utility.AMXLogger.isLoggable(Level.FINEST)) {
      Trace.log(Utility.AMXLogger, Level.FINEST, NodeChangesTracker.class, "__remove", "Remove called for context {0}", new Object[]{_contextId});
    }
  }

  @Override
  public synchronized void queueRunnable(Runnable runnable) {
    // Runnables wait until toJSON, which runs them in insertion order after the pending node
    // changes are processed.
    _runnableQueue.add(runnable);
    _queue();
  }
  
  public synchronized void queueAttributeChanges(String nodeId, Set<String> attributes) {
    // While paused, the attribute names are dropped rather than deferred, and resumeTracking does
    // not replay them.
    if (_paused) {
      return;
    }
    
    // Names accumulate in one set per node ID, so repeated calls for the same node merge and
    // duplicate names collapse.
    Set<String> nodeAttributes = _unprocessedAffectedAttributes.get(nodeId);
    if (nodeAttributes == null) {
      nodeAttributes = new HashSet<String>();
      _unprocessedAffectedAttributes.put(nodeId, nodeAttributes);
    }
    
    nodeAttributes.addAll(attributes);
    _queue();
  }

  /**
   * Pushes a provider changed event change to be sent down to the device
   * @param nodeId ID of the node that fired the provider change event
   * @param event the provider changed event to send to the device
   */
  public synchronized void queueProviderChange(String nodeId,
                                               ProviderChangeEvent event) {
    if (_paused) {
      return;
    }
    
    List<ProviderChangeEvent> providerChanges = _providerChanges.get(nodeId);
    if (providerChanges == null) {
      providerChanges = new ArrayList<ProviderChangeEvent>();
      _providerChanges.put(nodeId, providerChanges);
    }

    // A batch event is stored as its individual events, so each node visit receives a flat list.
    providerChanges.addAll(_flattenProviderChangeEvent(event));
    
    _queue();
  }

  /**
   * Marks the node as added
   * @param node added node
   */
  public void nodeAdded(NodeImpl node) {
    String id = node.getId();
    // Set.add returns false for an ID already recorded, so adding the same node twice does not
    // list it twice as a root. A node is a root only if its parent is not already recorded. If A
    // is added and then its child B, only A is a root. If B is added first, both become roots. A
    // node with no parent is recorded but never listed as a root.
    if (_nodesAdded.add(id)) {
      // If the added node's parent was added, then do not add the node as a "root node".
      Node parent = node.getParent();
      if (parent != null) {
        String parentId = parent.getId();
        if (!_nodesAdded.contains(parentId)) {
          _rootNodesAdded.add(node);
        } 
      } 
    }
    
    _queue();
  }

  /**
   * Marks the node as removed
   * @param node removed node
   */
  public void nodeRemoved(NodeImpl node) {
    // _changesToJson skips attribute changes for any ID recorded here.
    _nodesRemoved.add(node.getId());
    _queue();
  }

  /**
   * Attribute and provider changes are not queued until {@link #resumeTracking} is called 
   */
  public void pauseTracking() {
    // Only queueAttributeChanges and queueProviderChange check this flag; added nodes, removed
    // nodes and attributeValueChanged are still recorded while paused.
    _paused = true;
  }

  /**
   * Tracking resumed.
   */
  public void resumeTracking() {
    _paused = false;
  }

  /**
   * Called to indicate that an attribute value was changed
   * @param node node that the attribute change is for
   * @param attributeName name of the attribute that changed
   */
  public void attributeValueChanged(NodeImpl node, String attributeName) {
    String id = node.getId();
    // A node added in the current batch is skipped, because _addedToJson serializes the whole node
    // when toJSON runs.
    if (!_nodesAdded.contains(id)) {
      Set<String> attributesChanged = _attributesChanged.get(id);
      if (attributesChanged == null) {
        attributesChanged = new HashSet<String>();
        _attributesChanged.put(id, attributesChanged);
      }
      attributesChanged.add(attributeName);
      // The node is kept so that _changesToJson can read the attribute values at serialization
      // time; a later call for the same ID replaces it.
      _nodesChanged.put(id, node);

      _queue();
    }
  }

  /**
   * Converts the collected changes into a JSON stream
   * @return JSONObject listing all collected changes
   * @throws Exception if serialization to JSON failed
   */
  public Object toJSON() throws Exception {
    // All of the work, including the node visits and the runnables, runs inside this tracker's
    // feature context.
    return AmxUtils.invokeWithFeatureContext(_featureId, featureContext -> {
        AdfException exception = null;
    
        try {
          // Processing runs before serialization, so any changes recorded during processing land
          // in this same batch.
          if (!_unprocessedAffectedAttributes.isEmpty() || !_providerChanges.isEmpty()) {
            _processChanges();
          }
          
          if (!_runnableQueue.isEmpty()) {
            _processRunnableQueue();
          }
        } catch (Exception ex) {
          // The failure is not rethrown. It is wrapped and sent as the "exception" entry, and the
          // collected changes are still serialized.
          exception =
              new AdfException(Utility.getResourceString("oracle.adfmf.resource.AMXErrorBundle",
                                                 "ADF-MF-15031"), "ERROR",
                               ex);
          Trace.log(Utility.AMXLogger, Level.FINE,
                           NodeChangesTracker.class, "toJSON", ex);
        }
        
        JSONObject changes = new JSONObject();
        try {
          changes.put("removed", new ArrayList<>(_nodesRemoved));
          _addedToJson (changes);
          changes.put("changedAttributes", _changesToJson());

          if (exception != null) {
            changes.put("exception", JSONBeanSerializationHelper.toJSON(exception));
          }
        } catch (Exception ex) {
          // A serialization failure is rethrown as an AdfException; the finally block still resets
          // the batch.
          throw Utility.getOrCreateAdfException(ex);        
        } finally {
          // Resetting _queued lets the next recorded change post a new event. The
          // pending-processing maps and the runnable queue are not cleared here, because
          // processing drains them.
          _queued = false;
          _nodesRemoved.clear();
          _nodesAdded.clear();
          _rootNodesAdded.clear();
          _attributesChanged.clear();
          _nodesChanged.clear();
        }
        return changes;
    }); // AmxUtils.invokeWithFeatureContext
  } // toJSON

  /**
   * Flattens batch-generated provider changed events
   * @param event the ProviderChangedEvent to flatten
   * @return list of individual ProviderChangedEvents or an empty list if the {@code event} was a
   *  batch-event, but contained no individual operations
   * @see ProviderChangeEvent#getOperation()
   */
  private List<ProviderChangeEvent> _flattenProviderChangeEvent(ProviderChangeEvent event) {
    // Batch handling is recursive and skips elements that are not ProviderChangeEvents. For
    // example, a batch of [e1, batch[e2, e3]] gives [e1, e2, e3]. A batch whose new value is not a
    // Collection is kept as a single event.
    if ("batch".equals(event.getOperation()) &&
        event.getNewValue() instanceof Collection)  {
      Collection<?> collection = (Collection<?>)event.getNewValue();
      List<ProviderChangeEvent> events =
        new ArrayList<ProviderChangeEvent>(collection.size());
      for (Object obj : collection) {
        if (obj instanceof ProviderChangeEvent) {
          events.addAll(_flattenProviderChangeEvent((ProviderChangeEvent)obj));
        }
      }
      return events;
    } else {
      return Collections.singletonList(event);
    }
  }

  /**
   * Returns the ID of the node right after this one among its siblings, using the facet list if
   * the node has a facet or the child list otherwise, for the node's stamp key. The result is null
   * when the node has no parent, is last, or is not found. The result is used as the "before"
   * insertion point.
   */
  private String _getSubsequentNodeId(Node node) {
    Node parent = node.getParent();
    String siblingId = null;
    if (parent != null) {
      Object key = node.getKey();
      
      String facet = node.getFacetName();
      Stream<Node> childrenStream;
      if (facet == null) {
        childrenStream = parent.getChildren(key);
      } else {
        childrenStream = parent.getFacetNodes(facet, key);
      }
      Node previous = null;
      // Siblings are compared by identity, and previous trails the loop by one, so the child seen
      // just after the node is its successor.
      for (Node child : (Iterable<Node>) childrenStream::iterator) {
        if (previous == node) {
          siblingId = child.getId();
          break;
        }
        previous = child;
      }
    }
    
    return siblingId;
  }

  private void _queue() {
    // Only the first change of a batch posts an event; the flag stays set until toJSON clears it.
    if (!_queued) {
      if (Utility.AMXLogger.isLoggable(Level.FINEST)) {
        Trace.log(Utility.AMXLogger, Level.FINEST, NodeChangesTracker.class, "constructor", "Tracker is being queued onto the data change manager. Context ID: {0}, feature ID: {1}", new Object[]{_contextId, _featureId});
      }
      AmxUtils.invokeWithFeatureContext(_featureId, featureContext -> {
          PropertyChangeEvent pce =
            new PropertyChangeEvent(this, "amxChanges", null, this);
          _dataChangeManager.enqueueContextEvent(_contextId, pce);
          return null;
      });
      _queued = true;
    }
  }
  
  private void _addedToJson(JSONObject changes) throws JSONException {
    // When there are no root nodes, the "added" and "addedTags" keys are left out entirely.
    if (_rootNodesAdded.isEmpty()) {
      return;
    }
    
    ViewImpl view = ViewImpl.getInstance(_featureId);
            
    JSONArray added = new JSONArray();
    JSONArray addedTags = new JSONArray();
    changes.put("added", added);
    changes.put("addedTags", addedTags);

    for (NodeImpl node : _rootNodesAdded) {
      JSONObject nodeAdded = new JSONObject();
      added.put(nodeAdded);            

      nodeAdded.put("node", node.toJSON());
      nodeAdded.put("before", _getSubsequentNodeId(node));
      // Tag data for every root node goes into the single shared addedTags array.
      AmxUtils.serializeTags(addedTags, view, node);
    }
  }
  
  private JSONArray _changesToJson() throws Exception {
    JSONArray attrChanges = new JSONArray();
    for (Map.Entry<String, Set<String>> entry :
         _attributesChanged.entrySet()) {
      String id = entry.getKey();
      Node node = _nodesChanged.get(id);
      if (node == null) {
        continue;
      }
      // Nodes removed or added in this batch get no attribute entry.
      if (!_nodesRemoved.contains(id) && !_nodesAdded.contains(id)) {
        JSONArray changesArray = new JSONArray();
        JSONObject nodeAttrChanges = new JSONObject();
        attrChanges.put(nodeAttrChanges);
        nodeAttrChanges.put("nodeId", id);
        nodeAttrChanges.put("changes", changesArray);
        for (String attribute : entry.getValue()) {
          // _UNDEFINED separates an attribute with no value, sent as "undefined": true, from one
          // whose value is null, sent as JSONObject.NULL.
          boolean hasAttribute = node.attributeHasValue(attribute);
          JSONObject attrValues = new JSONObject();
          Object value;
          if (hasAttribute) {
            value = node.getTagHandler().getAttributeValueToSerialize (node,
                                                                       attribute
                                                                    );
          } else {
            value = _UNDEFINED;
          }
          changesArray.put(attrValues);
          attrValues.put("attribute", attribute);
          if (value == _UNDEFINED) {
            attrValues.put("undefined", true);
          } else {
            attrValues.put("value", value == null ? JSONObject.NULL :
                JSONBeanSerializationHelper.toJSON(value));
          }
        }
      }
    }
    return attrChanges;
  }

  /**
   * Processes both attribute changes and provider changes. Nodes with pending changes are visited and
   * notified of their changes.
   * <br> Processing is done in a loop until no further changes have been queued while visiting the nodes.
   */
  private void _processChanges() {
    ViewImpl view = ViewImpl.getInstance(_featureId);
    
    // Each round snapshots and clears the pending maps, so the loop ends only after a round in
    // which the visits queue nothing new.
    while(!_unprocessedAffectedAttributes.isEmpty() || !_providerChanges.isEmpty()) {
      NodeVisitContext<NodeData> visitContext = _createNodeVisitContext();
      // If none of the IDs resolve to a node, no visit happens, and those changes are dropped
      // because the maps were already cleared.
      if (!visitContext.getNodesToVisit().isEmpty()) {
        Node rootNode = view.getRootNode();
        rootNode.visit(visitContext, new ApplyChangesCallback());
      }
    }
  }
  
  private NodeVisitContext<NodeData> _createNodeVisitContext() {
    // The maps are copied and then cleared, so changes queued during this round's visits go to the
    // next round instead of into maps being read.
    final Map<String, Set<String>> affectedAttributes = new HashMap<String, Set<String>>(_unprocessedAffectedAttributes);
    final Map<String, List<ProviderChangeEvent>> providerChanges = new HashMap<String, List<ProviderChangeEvent>>(_providerChanges);
    final NodeData data = new NodeData (affectedAttributes, providerChanges);
    _unprocessedAffectedAttributes.clear();
    _providerChanges.clear();
    
    final Set<String> nodeIds = new HashSet<String>(affectedAttributes.keySet());
    nodeIds.addAll(providerChanges.keySet());
    final Set<Node> nodesToVisit = new HashSet<Node>(nodeIds.size());
    ViewImpl view = ViewImpl.getInstance(_featureId);
    for (String nodeId : nodeIds) {
      // IDs that the view no longer resolves are skipped.
      Node node = view.getNodeById(nodeId);
      if (node != null) {
        nodesToVisit.add(node);
      }
    }
    return new NodeVisitContext<NodeData>(data, nodesToVisit);
  }

  /**
   * Iterates over runnables to execute as part of the NodeChangesTracker loop
   */
  private void _processRunnableQueue() {
    while (!_runnableQueue.isEmpty()) {
      // Items are removed from the head, so a runnable queued by another runnable also runs in
      // this loop. After a failure the exception is logged and rethrown, and the remaining
      // runnables stay queued.
      Runnable runnable =  _runnableQueue.remove(0);
      try {
        runnable.run();
      } catch (Exception ex) {
        Trace.log(Utility.AMXLogger, NodeChangesTracker.class, "_processRunnableQueue", ex);
        throw ex;
      }
    }

  }
  
  /**
   * True from the posting of the event until the next toJSON.
   */
  private boolean _queued = false;
  private final List<Runnable> _runnableQueue = new ArrayList<>();
  
  /**
   * Maps node id to set of attribute names whose data change events have not been processed yet.
   */
  private final Map<String, Set<String>> _unprocessedAffectedAttributes = new HashMap<String, Set<String>>();
  
  /**
   * Maps node id to a list of provider changes.
   */
  private final Map<String, List<ProviderChangeEvent>> _providerChanges = new HashMap<String, List<ProviderChangeEvent>>();
  
  /**
   * Root nodes in the order they were added; only these are serialized, each one whole.
   */
  private final List<NodeImpl> _rootNodesAdded = new ArrayList<NodeImpl>();
  private final Map<String, NodeImpl> _nodesChanged = new HashMap<String, NodeImpl>();
  private final Set<String> _nodesAdded = new HashSet<String>();
  private final Set<String> _nodesRemoved = new HashSet<String>();
  private final Map<String, Set<String>> _attributesChanged = new HashMap<String, Set<String>>();
  
  private final DataChangeManager _dataChangeManager;
  private final String _contextId;
  private final String _featureId;
  /**
   * A sentinel that is compared only by identity in _changesToJson.
   */
  private static final Object _UNDEFINED = new Object();
  
  /**
   * @see #pauseTracking()
   * @see #resumeTracking()
   */
  private boolean _paused = false;
  
  /**
   * Holds one round's snapshot of pending changes, shared by every node visited in that round.
   */
  private static class NodeData {
    private NodeData (Map<String, Set<String>> affectedAttributes, Map<String, List<ProviderChangeEvent>> providerChanges) {
      _affectedAttributes = affectedAttributes;
      _providerChanges = providerChanges;
    }
    
    public Map<String, Set<String>> getAffectedAttributes() {
      return _affectedAttributes;
    }
    
    public Map<String, List<ProviderChangeEvent>> getProviderChanges() {
      return _providerChanges;
    }
    
    private final Map<String, Set<String>> _affectedAttributes;
    private final Map<String, List<ProviderChangeEvent>> _providerChanges;
  }
  
  private static class ApplyChangesCallback implements Node.VisitCallback<NodeData> {
    @Override
    public VisitResult visit(NodeVisitContext<NodeData> visitContext, Node node) {
      String nodeId = node.getId();
      NodeData nodeData = visitContext.getData();
      List<ProviderChangeEvent> providerChangeEvents = nodeData.getProviderChanges().get(nodeId);
      // The node receives only its own entries, and empty collections stand in when it has none.
      Set<String> attributesAffected = nodeData.getAffectedAttributes().get(nodeId);
      ((NodeImpl)node).__attributesChanged(attributesAffected == null ? Collections.emptySet() : attributesAffected,
                              providerChangeEvents == null ? Collections.emptyList() : providerChangeEvents);
      return VisitResult.ACCEPT;
    }
  }
}
