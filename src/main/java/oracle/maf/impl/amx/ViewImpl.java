package oracle.maf.impl.amx;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.Tag;
import oracle.maf.api.amx.View;
import oracle.maf.api.amx.VisitResult;

/**
 * The AMX page loaded in a feature: its root node, the nodes by id, the tags already sent to the
 * web view, the stamp keys given to model row keys and the client state of the page.
 * There is at most one view per feature; a new view replaces the previous one.
 */
public class ViewImpl implements View {

    public ViewImpl(String viewId, String lang, String dir, String featureId, Map<String, Object> clientState) {
        _viewId = viewId;
        _dir = dir;
        _featureId = featureId;
        _clientState = clientState;
        synchronized (_VIEWS) {
            _VIEWS.put(featureId, this);
        }
    }

    /**
     * @return The current view of the feature, or null
     */
    public static ViewImpl getInstance(String featureId) {
        synchronized (_VIEWS) {
            return _VIEWS.get(featureId);
        }
    }

    /**
     * @return The change tracker of the feature's current view, or null
     */
    static NodeChangesTracker getNodeChangesTracker(String featureId) {
        ViewImpl view = getInstance(featureId);
        return view == null ? null : view._tracker;
    }

    /**
     * Removes the tracker and the nodes (so their bean listeners go) and forgets this view.
     */
    public void tearDown() {
        NodeChangesTracker tracker = _tracker;
        _tracker = null;
        if (tracker != null) {
            tracker.__remove();
        }
        if (_rootNode != null) {
            _rootNode.__nodeRemoved();
            _rootNode = null;
        }
        _nodes.clear();
        synchronized (_VIEWS) {
            _VIEWS.remove(_featureId, this);
        }
    }

    public String getViewId() {
        return _viewId;
    }

    public Node getRootNode() {
        return _rootNode;
    }

    public Node getNodeById(String id) {
        return _nodes.get(id);
    }

    public boolean isRightToLeft() {
        return "rtl".equalsIgnoreCase(_dir);
    }

    /**
     * Marks the tag and all its descendants as sent, as its JSON holds them all.
     *
     * @return true if the tag was not sent yet
     */
    public boolean registerTag(TagImpl tag) {
        if (_tags.contains(tag)) {
            return false;
        }
        tag.visit(t -> {
            _tags.add(t);
            return VisitResult.ACCEPT;
        });
        return true;
    }

    /**
     * Parses a page (a fragment definition) once per view.
     *
     * @return The root tag of the page, or null if it cannot be read
     */
    public Tag getTagForViewId(String viewId) {
        TagImpl tag = _pages.get(viewId);
        if (tag == null) {
            tag = PageFactory.getAmxPage(viewId);
            if (tag != null) {
                _pages.put(viewId, tag);
            }
        }
        return tag;
    }

    /**
     * The stamp key is the text sent to the web view for a row key; the same row key always gets
     * the same stamp key within the view. A null row key has no stamp key.
     */
    @Override
    public Object getStampKey(Object rowKey) {
        if (rowKey == null) {
            return null;
        }
        String stampKey = _stampKeys.get(rowKey);
        if (stampKey == null) {
            stampKey = String.valueOf(_stampKeys.size());
            _stampKeys.put(rowKey, stampKey);
            _rowKeys.put(stampKey, rowKey);
        }
        return stampKey;
    }

    /**
     * @return The row key of a stamp key sent back by the web view (text or number), or null
     */
    public Object getKey(Object stampKey) {
        return stampKey == null ? null : _rowKeys.get(String.valueOf(stampKey));
    }

    /**
     * Stamp keys are numbers, so they can be used in node ids as they are.
     */
    public String getStampForId(String stampKey) {
        return stampKey;
    }

    public Object getClientState(Node node) {
        return _clientState.get(node.getId());
    }

    public void setClientState(Node node, Object state) {
        _clientState.put(node.getId(), state);
    }

    void setRootNode(NodeImpl node) {
        _rootNode = node;
        _nodes.put(node.getId(), node);
    }

    void nodeAdded(NodeImpl node) {
        _nodes.put(node.getId(), node);
    }

    void nodeRemoved(NodeImpl node) {
        _nodes.remove(node.getId(), node);
    }

    void __setNodeChangesTracker(NodeChangesTracker tracker) {
        _tracker = tracker;
    }

    NodeChangesTracker __getNodeChangesTracker() {
        return _tracker;
    }

    private final String _viewId;
    private final String _dir;
    private final String _featureId;
    private final Map<String, Object> _clientState;
    private final Map<String, Node> _nodes = new HashMap<>();
    private final Set<Tag> _tags = new HashSet<>();
    private final Map<String, TagImpl> _pages = new HashMap<>();
    private final Map<Object, String> _stampKeys = new HashMap<>();
    private final Map<String, Object> _rowKeys = new HashMap<>();
    private NodeChangesTracker _tracker;
    private NodeImpl _rootNode;

    private static final Map<String, ViewImpl> _VIEWS = new HashMap<>();
}
