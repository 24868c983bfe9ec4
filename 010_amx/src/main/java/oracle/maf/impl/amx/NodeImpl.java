/*
 * Holds one node of the AMX view tree: its tag, stamping key, facet name, logical and rendering
 * parents, children and facets grouped by stamping key, and its attribute values. Tag attribute
 * strings become EL value or method expressions, with the node's and its ancestors' EL variables
 * installed in the shared variable mapper while they are built. Value expressions are evaluated
 * under the global EL lock through a wrapping ELContext whose resolver records every base and
 * property it reads. The node then attaches a ChangeListener to those bases that accept one, and
 * that listener queues later bean or provider changes to the feature's NodeChangesTracker by node
 * id. Adding or removing children updates parent pointers and notifies the tracker and view, and
 * toJSON serializes the rendered subtree, using ids that are computed lazily and cached until a
 * parent changes.
 */
package oracle.maf.impl.amx;

import java.beans.FeatureDescriptor;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.el.ELContext;
import javax.el.ELResolver;
import javax.el.ExpressionFactory;
import javax.el.FunctionMapper;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.el.VariableMapper;

import oracle.adf.model.datacontrols.device.PreferenceScope;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.api.JSONBeanSerializationHelper;
import oracle.adfmf.framework.api.JSONSerializable;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.locks.GlobalLocks;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.NodeVisitContext;
import oracle.maf.api.amx.Tag;
import oracle.maf.api.amx.VisitResult;
import oracle.maf.api.amx.metadata.AttributeDefinition;
import oracle.maf.api.amx.metadata.CollectionDefinition;
import oracle.maf.api.amx.metadata.MethodDefinition;
import oracle.maf.api.amx.metadata.TagDefinition;
import oracle.maf.api.amx.taghandler.TagHandler;
import oracle.maf.impl.amx.taghandler.FragmentTagHandler;

/**
 * Node in the AMX view hierarchy
 */
public final class NodeImpl extends Node implements JSONSerializable {
    /**
     * Asks the tag handler once whether the node supports provider change events and the rendered
     * attribute; both answers stay fixed for the node's life and steer listener registration,
     * rendered coercion and serialization. The variable map is kept as a read-only view, so the
     * node cannot change it, but later changes made through the caller's map still show through.
     */
    public NodeImpl(
        Tag tag, Object key, String facet, String featureId, Map<String, ValueExpression> elVariableMap) {
        _tag = tag;
        _key = key;
        _facet = facet;
        _featureId = featureId;
        _elVariableMap = (elVariableMap == null? null : Collections.unmodifiableMap (elVariableMap));
        final TagHandler tagHandler = getTagHandler();
        _supportsProviderChangeEvents = tagHandler.supportsProviderChangeEvents(this);
        _supportsRenderedAttribute = tagHandler.isRenderedAttributeSupported(this);
        // all tags that support the rendered attribute do so implicitly
        // if it's not used in a tag the value should default to true
        if (_supportsRenderedAttribute) {
            // Written straight into the map instead of through setAttribute, so no change is
            // reported to the NodeChangesTracker while the node is being built.
            _attributes.put("rendered", true);
        }
    }
      
    /**
     * Computes the client id on first use and caches it in _id; __setParent and setRenderingParent
     * clear the cache. Scope comes from the rendering parent when one is set, otherwise from the
     * logical parent, and the parent's own getId() is called recursively, so the id reflects the
     * whole chain up to the root. A node without any parent gets its tag's id unchanged.
     */
    @Override
    public String getId() {
        if (_id == null) {
            Tag tag = getTag();
            String id = tag.getAttribute("id");
            Node renderingParent = (_renderingParent == null) ? _parent : _renderingParent;
            if (renderingParent == null) {
                _id = id;
            } else {
                String parentId = renderingParent.getId();
                boolean parentIsNamingContainer =
                    Tag.getTagDefinition(renderingParent.getTag()).isNamingContainer();
                // A stamped node under a parent that is not a naming container gets three
                // segments: if the view maps the key to stamp s, parent "list1" and tag id "txt"
                // give "list1:s:txt". A stamped node under a naming container falls to the next
                // branch, and its key is not used.
                if (_key != null && !parentIsNamingContainer) {
                    ViewImpl view = ViewImpl.getInstance(_featureId);
                    String key = view.getStampForId(view.getStampKey(_key).toString());
                    // Capacity covers the three parts plus the two ':' separators.
                    _id = new StringBuilder(parentId.length() + key.length() + id.length() + 2)
                        .append(parentId)
                        .append(':')
                        .append(key)
                        .append(':')
                        .append(id)
                        .toString();
                } else if (parentIsNamingContainer) {
                    // A naming container starts a new scope, so the parent's whole id becomes the
                    // prefix: parent "form1" and id "txt" give "form1:txt".
                    _id = new StringBuilder(parentId.length() + id.length() + 1)
                        .append(parentId)
                        .append(':')
                        .append(id)
                        .toString();
                } else {
                    // Neither stamped nor under a naming container: the node shares its parent's
                    // scope, so it keeps the parent's id up to and including the last ':' and
                    // replaces the final segment. Parent "form1:0:row" with id "txt" gives
                    // "form1:0:txt"; a parent id with no ':', such as "panel", gives just "txt".
                    int index = parentId.lastIndexOf(':');
                    if (index == -1) {
                        _id = id;
                    } else {
                        _id = new StringBuilder(index + id.length() + 1)
                            .append(parentId, 0, index + 1)
                            .append(id)
                            .toString();
                    }
                }
            }
        }
        return _id;
    }

    @Override
    public Tag getTag() {
        return _tag;
    }

    /**
     * Returns the live key set of the value map, not a copy; it holds every attribute that has a
     * value, including "rendered" when the tag supports it.
     */
    public Iterable<String> getAttributeNames() {
        return _attributes.keySet();
    }

    @Override
    public ValueExpression getAttributeExpression(String name) {
        return _valueExpressions.get(name);
    }

    @Override
    public MethodExpression getMethodExpression(String name) {
        return _methodExpressions.get(name);
    }

    @Override
    public Node getParent() {
        return _parent;
    }

    @Override
    public Node getRenderingParent() {
        return (_renderingParent == null) ? _parent : _renderingParent;
    }

    /**
     * The id depends on the rendering parent, so the cached id is cleared here and rebuilt on the
     * next getId() call.
     */
    public void setRenderingParent(Node renderingParent) {
        _renderingParent = renderingParent;
        _id = null;
    }

    /**
     * Package-local; sets the parent node and resets the cached id.
     * 
     * @param parent
     */
    void __setParent(NodeImpl parent) {
        _parent = parent;
        _id = null;
    }

    @Override
    public String getFeatureId() {
        return _featureId;
    }

    /**
     * Facets are stored first by stamping key and then by facet name, so both must match. A null
     * name yields an empty stream, while a null key is a valid lookup for nodes that were added
     * without a key.
     */
    @Override
    public  Stream<Node> getFacetNodes(String name, Object key) {
        if (name == null) {
            return Stream.empty();
        }
        Map<String, List<NodeImpl>> map = _facets.get(key);
        return map != null && map.containsKey(name) ? map.get(name).stream().map(Node.class::cast) : Stream.empty();
    }

    @Override
    public Stream<Node> getChildren(Object key) {
        return getChildren(key, null, null);
    }

    /**
     * A null namespace or name acts as a wildcard. For example, tagName "outputText" with a null
     * namespace returns every child under the key whose tag has that name, in any namespace.
     * Facets are not included.
     */
    @Override
    public Stream<Node> getChildren(Object key, String tagNamespace, String tagName) {
        List<NodeImpl> children = _children.get(key);
        if (children == null || children.isEmpty()) {
            return Stream.empty();
        }
        return children.stream()
            .filter(child -> {
                    Tag tag = child.getTag();
                    return (tagName == null || tagName.equals(tag.getName()))
                        && (tagNamespace == null || tagNamespace.equals(tag.getNamespace()));
                })
            .map(Node.class::cast);
    }

    /**
     * Follows logical parents only, never the rendering parent, and skips this node itself; with
     * both arguments null the direct parent is returned.
     */
    @Override
    public Node findAncestor(String namespace, String tagName) {
        // walk up the hierarchy, starting with the parent, until we find the specified ancestor
        for (Node n = getParent(); n != null; n = n.getParent()) {
            Tag t = n.getTag();
            if ((tagName == null || tagName.equals(t.getName())) &&
                (namespace == null || namespace.equals(t.getNamespace()))) {
                return n;
            }
        }
        return null;
    }

    /**
     * Resolves a colon-separated path of tag ids, starting at the nearest stamped ancestor or
     * naming container. Only the first segment is searched under that container's stamping key;
     * later segments search with a null key. For "a:b", a is found under the container for its
     * key, then b beneath a. When any segment fails, the search restarts from the container's
     * parent, widening outward until the root or a fragment tag is reached, where null is
     * returned.
     */
    @Override
    public Node findRelativeNode(String idSearchExpression) {
        NamingContainerAndKey namingContainerInfo = _findNamingContainerAndStampKey();
        Node namingContainer = namingContainerInfo.getNamingContainer();
        Node node = namingContainer;
        Object key = namingContainerInfo.getKey();
        StringTokenizer idsToFind = new StringTokenizer(idSearchExpression, ":");
        while (node != null && idsToFind.hasMoreTokens()) {
            String id = idsToFind.nextToken();
            node = _findNodeByTagIdAndKey(node, id, key);
            key = null;
        }
        if (node == null) {
            // The parent works out its own container from scratch, so each retry starts strictly
            // above the previous container.
            Node parent = namingContainer.getParent();
            if (parent != null && !FragmentTagHandler.isFragment(parent.getTag())) {
                return parent.findRelativeNode(idSearchExpression);
            }
            return null;
        }
        return node;
    }

    /**
     * Filters with isRendered, so children whose tags lack rendered support always pass.
     */
    public Stream<Node> getRenderedChildren(Object key) {
        return getChildren(key).filter(child -> child.isRendered());
    }

    /**
     * Only a Boolean TRUE value counts; a missing, null or non-Boolean value means not rendered.
     * Tags that do not support the attribute always report true.
     */
    @Override
    public boolean isRendered() {
        return _supportsRenderedAttribute ?
            Boolean.TRUE.equals(getAttribute("rendered")): true;
    }

    @Override
    public void initializeAttribute(MafElContext elContext, String attributeName) {
        initializeAttributes(elContext, Collections.singleton(attributeName));
    }

    /**
     * Handles each name once per node: the first call builds its expression and records the name
     * in _initializedAttributes, and later calls only re-evaluate. Declared attributes get a value
     * expression when EL is supported. Undeclared names are tried as method expressions first,
     * then as value expressions, and otherwise stored as literal strings. Everything that needs
     * evaluation is gathered and evaluated together at the end, which also registers change
     * listeners for the properties read.
     */
    public void initializeAttributes(MafElContext elContext, Set<String> attributes) {
        Tag tag = getTag();
        TagDefinition tagDef = tag.getTagDefinition();
        Set<String> attributesToEvaluate = new HashSet<>();
        for (String attributeName : attributes) {
            String attributeValue = tag.getAttribute(attributeName);
            AttributeDefinition attrDef = tagDef.getAttribute(attributeName);
            if (_initializedAttributes.contains(attributeName)) {
                // the attribute has already been initialized. we don't
                // need to create/update the value/method expression, but
                // if the property is an evaluated attribute we will need
                // to re-evaluate the attribute to ensure it has the latest value
                if ((attrDef == null && getAttributeExpression(attributeName) != null) 
                    || (attrDef != null && attrDef.isEvaluated())) {
                    attributesToEvaluate.add(attributeName);
                }
            } else if (attrDef != null) {
                // Null when the attribute does not support EL or has no value in the tag.
                ValueExpression vExpr =
                    _createValueExpression(elContext, attrDef, attributeValue);
                // An evaluated attribute with a literal value but no expression is queued without
                // storing anything, and _evaluateAttributes then copies the tag's literal string.
                // In the other branch a null expression may be stored, and evaluation then sets no
                // value. A declared attribute that is not evaluated never receives a value on this
                // path.
                if (vExpr == null && attrDef.isEvaluated() && attributeValue != null) {
                    attributesToEvaluate.add(attributeName);
                } else {
                    _valueExpressions.put(attributeName, vExpr);
                    attributesToEvaluate.add(attributeName);
                }
                _initializedAttributes.add(attributeName);
            } else if (_createMethodExpression(elContext, attributeName, attributeValue, tagDef) == null) {
                ValueExpression vExpr = createValueExpression(elContext, attributeValue);
                if (vExpr == null) {
                    // setAttribute still coerces the value, so "rendered" is stored as a boolean.
                    if (_supportsRenderedAttribute && attributeValue == null &&
                        "rendered".equals(attributeName)) {
                        // no value given for the rendered attribute, so we want
                        // to default its value to true...
                        setAttribute("rendered", true);
                    } else {
                        // A plain string is stored as is; for "rendered", setAttribute converts it
                        // to a boolean and throws AdfException when no boolean can be derived.
                        setAttribute(attributeName, attributeValue);
                    }
                } else {
                    _valueExpressions.put(attributeName, vExpr);
                    attributesToEvaluate.add(attributeName);
                }
                _initializedAttributes.add(attributeName);
            } else {
                // The method expression is already stored; recording the name keeps later calls
                // from rebuilding it.
                _initializedAttributes.add(attributeName);
            }
        }
        if (!attributesToEvaluate.isEmpty()) {
            _evaluateAttributes(elContext, attributesToEvaluate);
        }
    }

    /**
     * Stores the given expression directly and evaluates it, which also re-registers its
     * listeners. The name is not added to _initializedAttributes, so a later initializeAttributes
     * call for a declared attribute with the same name builds a new expression from the tag and
     * replaces this one.
     */
    @Override
    public void initializeAttribute(MafElContext elContext,
                                    String attributeName,
                                    ValueExpression expression) {
        _valueExpressions.put(attributeName, expression);
        _evaluateAttributes(elContext, Collections.singleton(attributeName));
    }

    /**
     * Counts only children stored under the key, not facets; the stream's long count is cast to
     * int.
     */
    public int getChildrenCount(Object key) {
        return (int) getChildren(key).count();
    }

    /**
     * Stores the child under its own stamping key and the given facet name, then sets its parent
     * and reports it to the tracker. removeChildOrFacet finds facets by the child's own facet
     * name, so the name passed here has to match it for the child to be removable later.
     */
    @Override
    public void addFacet(Node child, String facetName) {
        Object key = child.getKey();
        Map<String, List<NodeImpl>> map = _facets.get(key);
        if (map == null) {
            map = new HashMap<>();
            _facets.put(key, map);
        }

        List<NodeImpl> nodes = map.get(facetName);
        if (nodes == null) {
            nodes = new  ArrayList<>(5);
            map.put(facetName, nodes);
        }

        // The child must be a NodeImpl; any other Node fails with ClassCastException.
        nodes.add((NodeImpl) child);
        _childAdded((NodeImpl) child);
    }

    /**
     * A root has no parent, so the call does nothing.
     */
    @Override
    public void remove() {
        if (_parent != null) {
            _parent.removeChildOrFacet(this);
        }
    }

    /**
     * The child's own facet name decides whether the facet map or the children list is searched,
     * both under the child's stamping key. Removal callbacks run only when the node was actually
     * in the list, so removing an absent node has no effect. An emptied facet list is dropped from
     * its map; an emptied children list stays.
     */
    @Override
    public void removeChildOrFacet(Node child) {
        NodeImpl node = (NodeImpl) child;
        String facet = node._facet;
        Object key = node.getKey();
        if (facet == null) {
            // remove from children list
            List<NodeImpl> children = _children.get(key);
            if (children != null) {
                if (children.remove(node)) {
                    _childRemoved(node);
                }
            }
        } else {
            // remove from facet list
            Map<String, List<NodeImpl>> facets = _facets.get(key);
            if (facets != null) {
                List<NodeImpl> nodes = facets.get(facet);
                if (nodes != null) {
                    if (nodes.remove(node)) {
                        _childRemoved(node);
                        if (nodes.isEmpty()) {
                            facets.remove(facet);
                        }
                    }
                }
            }
        }
    }

    /**
     * getChildrenKeys returns a new set, so the maps can be changed while it is iterated.
     */
    @Override
    public void removeAllChildren() {
        for (Object stampKey : getChildrenKeys()) {
            removeAllChildrenForKey(stampKey);
        }
    }

    /**
     * Both maps lose the key before any callback runs; each removed node then goes through
     * _childRemoved, which in turn clears that node's own subtree.
     */
    public void removeAllChildrenForKey(Object key) {
        List<NodeImpl> children = _children.remove(key);
        Map<String, List<NodeImpl>> facets = _facets.remove(key);
        if (children != null) {
            for (NodeImpl child : children) {
                _childRemoved(child);
            }
        }
        if (facets != null) {
            for (List<NodeImpl> nodes : facets.values()) {
                for (NodeImpl facet : nodes) {
                    _childRemoved(facet);
                }
            }
        }
    }

    @Override
    public String getFacetName() {
        return _facet;
    }

    /**
     * Returns the stamping key under which this node is stored in its parent.
     */
    @Override
    public Object getKey() {
        return _key;
    }

    /**
     * Return the value of the named attribute, unwrapping binding framework references.
     *
     * @param name
     * @return
     */
    @Override
    public Object getAttribute(String name) {
        Object value = _attributes.get(name);
        // Values read from binding framework objects are kept wrapped in SafeDbfReference and are
        // unwrapped here, so callers never see the wrapper.
        if (value instanceof SafeDbfReference) {
            value = ((SafeDbfReference) value).get();
        }
        return value;
    }

    /**
     * Children are grouped by the child's own stamping key, and a null key is allowed. No
     * duplicate check is made, and the child is not removed from any earlier parent's lists before
     * its parent pointer is replaced.
     */
    @Override
    public void appendChild(Node child) {
        NodeImpl node = (NodeImpl) child;
        Object key = child.getKey();
        List<NodeImpl> children = _children.get(key);
        if (children == null) {
            children = new ArrayList<>();
            _children.put(key, children);
        }
        children.add(node);
        _childAdded(node);
    }

    /**
     * The index is a position within the list for the child's key only, not among all children.
     * ArrayList.add throws IndexOutOfBoundsException past the end, so when no list exists yet for
     * the key only 0 is valid.
     */
    public void insertChild(int index, Node child) {
        NodeImpl node = (NodeImpl) child;
        Object key = child.getKey();
        List<NodeImpl> children = _children.get(key);
        if (children == null) {
            children = new ArrayList<>();
            _children.put(key, children);
        }
        children.add(index, node);
        _childAdded(node);
    }

    /**
     * Depth-first walk. A node goes to the callback when every node is visited or it is in the
     * visit set; a node only on the walk set passes through as ACCEPT without the callback; any
     * other node is skipped with its whole subtree. A true return means COMPLETE was reached
     * somewhere below, and every caller up the chain returns at once.
     */
    @Override
    public <T> boolean visit(NodeVisitContext<T> visitContext, VisitCallback<T> callback) {
        VisitResult visitResult;
        if (visitContext.isVisitAll() || visitContext.getNodesToVisit().contains(this)) {
            visitResult = callback.visit(visitContext, this);
        } else if (visitContext.getNodesToWalk().contains(this)) {
            visitResult = VisitResult.ACCEPT;
        } else {
            return false;
        }

        switch (visitResult) {
        case COMPLETE:
            return true;
        // Children of every stamping key are visited before any facet; the order among keys
        // follows HashMap iteration and is not fixed.
        case ACCEPT:
            for (List<NodeImpl> nodes : _children.values()) {
                for (NodeImpl node : nodes) {
                    if (node.visit(visitContext, callback)) {
                        return true;
                    }
                }
            }
            for (Map<String, List<NodeImpl>> map : _facets.values()) {
                for (List<NodeImpl> nodes : map.values()) {
                    for (NodeImpl node : nodes) {
                        if (node.visit(visitContext, callback)) {
                            return true;
                        }
                    }
                }
            }
            break;
        // Any other result skips this node's subtree; returning false lets the parent go on with
        // the next sibling.
        default:
            break;
        }
        return false;
    }

    /**
     * Returns the live key set of the facet map for the key, or an empty list when the key has no
     * facets.
     */
    @Override
    public Iterable<String> getFacetNames(Object key) {
        Map<String, List<NodeImpl>> facets = _facets.get(key);
        return (facets == null) ? Collections.<String>emptyList() : facets.keySet();
    }

    /**
     * Union of the keys used by children and by facets, copied into a new set. Capacity is the
     * larger map size with a load factor of 1.0; the set can still grow when the two maps hold
     * different keys.
     */
    public Iterable<Object> getChildrenKeys() {
        HashSet<Object> keys = new HashSet<>(
            Math.max(_children.size(), _facets.size()), 1.0f);
        keys.addAll(_children.keySet());
        keys.addAll(_facets.keySet());
        return keys;
    }

    /**
     * @param attributeName
     * @param value
     */
    @Override
    public void setAttribute(String attributeName, Object value) {
        // When rendered is supported, its value is coerced through _asBoolean with false as the
        // default, which throws AdfException when no boolean can be derived.
        if (_supportsRenderedAttribute &&
            "rendered".equals(attributeName)) {
            value = _asBoolean(attributeName, value, false);
        }
        Object oldValue = _attributes.put(attributeName, value);
        // skip marking as changed if the value didn't change
        // or this type isn't serialized
        NodeChangesTracker changeTracker = ViewImpl.getNodeChangesTracker(_featureId);
        // A change is reported only when the value differs by Objects.equals and the tag handler
        // serializes the attribute, so setting the same value twice reports once.
        if (changeTracker != null && !Objects.equals(oldValue, value) &&
            getTagHandler().shouldSerializeAttribute(this, attributeName)) {
            changeTracker.attributeValueChanged(this, attributeName);
        }
    }

    /**
     * Also drops every listener registered for the attribute. The change is reported without
     * comparing values, but only if the attribute had a value. Removing "rendered" makes
     * isRendered return false, while attributeHasValue still reports it.
     */
    @Override
    public void removeAttributeValue(String attributeName) {
        if (_attributes.containsKey(attributeName)) {
            _attributes.remove(attributeName);
            _unregisterListeners(attributeName);
            NodeChangesTracker changeTracker = ViewImpl.getNodeChangesTracker(_featureId);
            if (changeTracker != null && getTagHandler().shouldSerializeAttribute(this, attributeName)) {
                changeTracker.attributeValueChanged(this, attributeName);
            }
        }
    }

    /**
     * Reports the change unconditionally, without the value comparison or serialization check that
     * setAttribute applies.
     */
    @Override
    public void markAttributeAsChanged(String name) {
        NodeChangesTracker changeTracker = ViewImpl.getNodeChangesTracker(_featureId);
        if (changeTracker != null) {
            changeTracker.attributeValueChanged(this, name);
        }
    }

    /**
     * Produces the client JSON for this node and, when rendered, its serializable subtree. The
     * object always carries id, parentId, attrs.rendered, key, facet and tag; renderingParentId
     * appears only when it differs from the logical parent. An unrendered node is still emitted
     * with rendered false but without its other attributes or children.
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        TagImpl tag = (TagImpl) getTag();
        TagDefinition tagDef = getTag().getTagDefinition();
        TagHandler tagHandler = tagDef.getTagHandler();
        json.put("id", getId());
        // Uses the logical parent; a root gets JSON null.
        _putJsonValue(json, "parentId", _parent == null ? null : _parent.getId());
        Node renderingParent = getRenderingParent();
        if (renderingParent != null && renderingParent != getParent()) {
            _putJsonValue(json, "renderingParentId", renderingParent.getId());
        }
        JSONObject attrs = new JSONObject();
        json.put("attrs", attrs);
        boolean rendered = isRendered();
        attrs.put("rendered", rendered);
        json.put("key", ViewImpl.getInstance(_featureId)
                .getStampKey(_key));
        json.put("facet", _facet);
        if (rendered) {
            // we only need to serialize the attributes and serialize the
            // children if the node is currently rendered...
            for (String attribute : getAttributeNames()) {
                // Values come from the tag handler rather than straight from the map, so the
                // handler can transform them before _putJsonValue converts them.
                if (_shouldSerialize(tagDef, attribute)) {
                    Object value = tagHandler.getAttributeValueToSerialize(this, attribute);
                    _putJsonValue(attrs, attribute, value);
                }
            }
            json.put("children", _chidrenToJson(tagHandler));
        }
        json.put("tag", tag.__getUniqueId());
        return json;
    }

    @Override
    public Map<String, ValueExpression> getElVariableMap() {
        return _elVariableMap;
    }

    /**
     * Returns null for a null string. A string with "#{" before its last '}' is parsed against the
     * context, with this node's and its ancestors' variables installed in the shared mapper, under
     * the global EL lock. Any other string becomes a literal expression created without the
     * context. The nested finally blocks restore the mapper and release the lock even when parsing
     * fails.
     */
    @Override
    public ValueExpression createValueExpression(MafElContext elContext, String expression) {
        ValueExpression vExpr = null;
        ExpressionFactory exprFactory = elContext.getExpressionFactory();
        if (expression != null) {
            if (_isValueExpression(expression)) {
                // Acquired before the try, so the finally only releases a lock that was taken.
                GlobalLocks.getLock("ELandDCEGlobalLock");
                try {
                    VariableMapper mapper = elContext.getVariableMapper();
                    Map<String, ValueExpression> originalVariables = _setupVariables(mapper);
                    try {
                        vExpr = exprFactory.createValueExpression(elContext, expression, Object.class);
                    } finally {
                        _restoreVariables(mapper, originalVariables);
                    }
                } finally {
                    GlobalLocks.releaseLock("ELandDCEGlobalLock");
                }
            } else {
                vExpr = exprFactory.createValueExpression(expression, Object.class);
            }
        }
        return vExpr;
    }

    /**
     * "rendered" always counts as having a value when the handler supports it, even after
     * removeAttributeValue; the handler is asked again instead of using the cached flag.
     */
    @Override
    public boolean attributeHasValue(String name) {
        return _attributes.containsKey(name) ||
            ("rendered".equals(name) &&
                getTagHandler().isRenderedAttributeSupported(this));
    }

    /**
     * Holds the global EL lock and the node's installed variables while the expression is built. A
     * bare variable reference is first replaced by the expression string it maps to, and a null or
     * empty result returns null without calling the factory. Failures while restoring the mapper
     * are logged, not thrown, so the lock is still released and the result returned.
     */
    @Override
    public MethodExpression  createMethodExpression(MafElContext elContext,
                                                     String expression,
                                                     Class expectedReturnType,
                                                     Class[] expectedParamTypes) {
        GlobalLocks.getLock("ELandDCEGlobalLock");
        VariableMapper mapper = elContext.getVariableMapper();
        Map<String, ValueExpression> originalVariables = _setupVariables(mapper);
        MethodExpression methodExpr = null;
        ExpressionFactory exprFactory = elContext.getExpressionFactory();
        try {
            // If "act" is mapped to an expression whose string is "#{bean.doIt}", the expression
            // "#{act}" becomes "#{bean.doIt}" before parsing.
            expression = _replaceVariablesForMethod(mapper, expression);
            if (expression != null && !expression.isEmpty()) {
                methodExpr = exprFactory.createMethodExpression(elContext, expression, expectedReturnType, expectedParamTypes);
            }
        } finally {
            try {
                _restoreVariables(mapper, originalVariables);
            } catch (Exception ex) {
                Trace.log(Utility.AMXLogger, Level.SEVERE, NodeImpl.class, "createMethodExpression",
                          ex);
            }
            GlobalLocks.releaseLock("ELandDCEGlobalLock");
        }
        return methodExpr;
    }

    @Override
    public void validate() throws AdfException {
        getTagHandler().validate(this);
    }

    /**
     * Takes the current values first, unwrapped by getAttribute, because _evaluateAttributes
     * overwrites them. The tag handler then gets both the old values and the provider events.
     * Evaluation uses the current feature context's EL context rather than one supplied by the
     * caller.
     */
    void __attributesChanged(Set<String> attributes,
            List<ProviderChangeEvent> providerChanges) {
        
        Map<String, Object> initialValues = new HashMap<>(attributes.size(), 1.0f);
        for (String attribute : attributes) {
            initialValues.put(attribute, getAttribute(attribute));
        }
        
        // re-evaluate the attributes first, then notify the tag handler
        // with the values they had before
        _evaluateAttributes(_getElContext(), attributes);
        getTagHandler().attributesAffected(this, initialValues, providerChanges);
    }

    /**
     * removeAllChildren reaches each child through _childRemoved, which calls that child's
     * __nodeRemoved, so the whole subtree is torn down depth-first before this node's own
     * listeners are released. A null attribute unregisters every listener.
     */
    void __nodeRemoved() {
        // clear any facets and children of the node,
        // unregister any listeners on dependent objects
        removeAllChildren();
        _unregisterListeners(null);
        getTagHandler().nodeRemoved(this);
    }
    
    /**
     * Returns null when the attribute does not allow EL, which leaves the value to the literal
     * path in initializeAttributes.
     */
    private ValueExpression _createValueExpression(MafElContext elContext,
                                                      AttributeDefinition attrDef,
                                                      String tagAttributeValue) {
        ValueExpression vExpr = null;
        if (attrDef.isElSupported()) {
            vExpr = createValueExpression(elContext, tagAttributeValue);
        }
        return vExpr;
    }
    
    private MethodExpression _createMethodExpression(MafElContext elContext, String attributeName,
                                                     String attributeValue, TagDefinition tagDef) {
        MethodExpression mExpr = null;
        if (attributeValue != null) {
            MethodDefinition methodDef = tagDef.getMethod(attributeName);
            if (methodDef != null) {
                mExpr =
                        createMethodExpression(elContext, attributeValue, methodDef.getReturnType(),
                                               methodDef.getParameterTypes());
                // Stored even when null, which happens when the expression is empty after variable
                // replacement.
                _methodExpressions.put(attributeName, mExpr);
            }
        }
        return mExpr;
    }

    private String _replaceVariablesForMethod(VariableMapper variableMapper, String expression) {
        // while the expression is a bare variable reference such as #{var},
        // replace it with the expression string the variable is mapped to
        String value = expression;
        while (value != null) {
            // _WORD_EXPRESSION matches only a whole-string reference to one identifier, so
            // "#{row.name}" is kept as is and ends the loop.
            Matcher matcher = _WORD_EXPRESSION.matcher(value);
            if (matcher.matches()) {
                String variable = matcher.group(1);
                ValueExpression vExpr = variableMapper.resolveVariable(variable);
                if (vExpr != null) {
                    value = vExpr.getExpressionString();
                } else {
                    // unknown variable, leave the expression as it is
                    break;
                }
            } else {
                break;
            }
        }
        return value;
    }

    /**
     * Walks from this node up the logical parents and pushes each EL variable into the shared
     * mapper. The first definition found wins, so inner scopes hide outer ones. The returned map
     * holds, per variable, what the mapper held before, possibly null, for _restoreVariables.
     * Example: this node defines row and the grandparent defines row and status; row takes this
     * node's expression and status the grandparent's.
     */
    private Map<String, ValueExpression> _setupVariables(VariableMapper mapper) {
        Map<String, ValueExpression> originalVariables = new HashMap<>();
        // walk our parents and collect the variable expressions, inner 
        // scope overriding outer scope
        for (Node n = this; n != null; n = n.getParent()) {
            Map<String, ValueExpression> nodeMap = n.getElVariableMap();
            if (nodeMap != null) {
                for (Map.Entry<String, ValueExpression> entry : nodeMap.entrySet()) {
                    String variable = entry.getKey();
                    if (!originalVariables.containsKey(variable)) {
                        // setVariable returns the mapping it replaced, which is what must be put
                        // back later.
                        originalVariables.put(variable, mapper.setVariable(variable, nodeMap.get(variable)));
                    }
                }
            }
        }
        return originalVariables;
    }

    /**
     * Writes each saved prior mapping back, including null for variables the mapper did not hold
     * before.
     */
    private void _restoreVariables(VariableMapper mapper, 
            Map<String, ValueExpression> originalVariables) {
        for (Map.Entry<String, ValueExpression> entry : originalVariables.entrySet()) {
            mapper.setVariable(entry.getKey(), entry.getValue());
        }
    }

    /**
     * True when "#{" occurs before the last '}' in the string. "Hi #{name}" is true; "a}#{b" is
     * false because its only '}' comes first; "plain" is false.
     */
    private boolean _isValueExpression(String value) {
        boolean valueExpression = false;
        if (value != null) {
            int start = value.indexOf("#{");
            if (start >= 0) {
                final int end = value.lastIndexOf('}');
                valueExpression = end >= 0 && start < end;
            }
        }
        return valueExpression;
    }

    /**
     * Whether this node should be serialized, as decided by its tag definition.
     */
    private boolean _shouldSerialize() {
        return getTag().getTagDefinition().shouldSerialize();
    }

    /**
     * "rendered" is written separately by toJSON, so it is excluded here. An attribute with no
     * definition is serialized unless the tag handler says no; a declared one needs both its
     * definition and the handler to agree.
     */
    private boolean _shouldSerialize(TagDefinition tagDef, String attribute) {
        if ("rendered".equals(attribute)) {
            return false;
        }
        AttributeDefinition attrDef = tagDef.getAttribute(attribute);
        boolean serialize = attrDef == null ? true : attrDef.shouldSerialize();
        if (serialize) {
            serialize = tagDef.getTagHandler().shouldSerializeAttribute(this, attribute);
        }
        return serialize;
    }

    /**
     * Null becomes JSONObject.NULL; anything else goes through JSONBeanSerializationHelper, and
     * any exception it throws is rethrown as JSONException. A null conversion result is also
     * stored as JSONObject.NULL.
     */
    private void _putJsonValue(JSONObject obj,
                               String key, Object value) throws JSONException {
        if (value == null) {
            value = JSONObject.NULL;
        } else {
            try {
                value = JSONBeanSerializationHelper.toJSON(value);
            } catch (Exception e) {
                throw new JSONException(e);
            }
        }
        obj.put(key, (value == null)? JSONObject.NULL: value);
    }

    /**
     * Notifies the view and the NodeChangesTracker that a child was removed
     * and lets the child clean up after itself
     */
    private void _childRemoved(NodeImpl child) {
        ViewImpl view = ViewImpl.getInstance(_featureId);
        // When no view is found for the feature, nothing is notified and the child does not clean
        // up its listeners or subtree.
        if (view != null) {
            NodeChangesTracker changeTracker = view.__getNodeChangesTracker();
            // The view and the tracker hear of the removal before the child tears down, while its
            // subtree is still attached.
            view.nodeRemoved(child);
            if (changeTracker != null) {
                changeTracker.nodeRemoved(child);
            }
            // now notify the child that it has been removed so that
            // it can clean up itself including removing any attribute-level
            // listeners, etc
            child.__nodeRemoved();
        }
    }

    /**
     * Sets this node as the parent of the child and
     * adds the child to the NodeChangesTracker
     *
     * @param child
     */
    private void _childAdded(NodeImpl child) {
        // Set the parent of the child to current node
        child.__setParent(this);
        // The parent is set first, which also clears the child's cached id, before the tracker
        // learns of the child.
        NodeChangesTracker changeTracker = ViewImpl.getNodeChangesTracker(_featureId);
        if (changeTracker != null) {
            changeTracker.nodeAdded(child);
        }
    }
    
    /**
     * For each base object the resolver saw during evaluation, registers a property listener for
     * every property read from it. A provider listener is added as well only when the node
     * supports provider events and the attribute is declared as a CollectionDefinition.
     */
    private void _attributeEvaluated(String attribute,
                                     Map<Object, Set<String>> propertyMap) {
        // pause change tracking while we register the listeners
        // for the properties the attribute depends on
        NodeChangesTracker nodeChangesTracker = ViewImpl.getNodeChangesTracker(_featureId);
        if (nodeChangesTracker != null) {
            nodeChangesTracker.pauseTracking();
        }
        try {
            for (Map.Entry<Object, Set<String>> entry : propertyMap.entrySet()) {
                Object base = entry.getKey();
                // A PreferenceScope base is replaced by the object it returns for the
                // "_preferences" key, and listeners are registered on that object instead.
                if (base instanceof PreferenceScope) {
                    base =((PreferenceScope) base).get(PREFERENCE_SCOPE);
                }
                for (String property : entry.getValue()) {
                    _addPropertyChangeListener(base, property, attribute);
                    if (_supportsProviderChangeEvents && getTag().getTagDefinition().getAttribute(attribute) instanceof CollectionDefinition) {
                        _addProviderChangeListener(base, property, attribute);
                    }
                }
            }
        } finally {
            // Resumed in finally, so tracking restarts even when a registration throws.
            if (nodeChangesTracker != null) {
                nodeChangesTracker.resumeTracking();
            }
        }
    }

    /**
     * Evaluates the given attributes to update the node
     */
    private void _evaluateAttributes(MafElContext elContext, Set<String> attributes) {
        // Handles four cases per attribute. Without an expression, an evaluated attribute copies
        // the tag's literal string. A declared attribute that is not evaluated is skipped. Literal
        // or stringless expressions are read under the global EL lock with no listeners. Any other
        // expression is read through a tracking context, stored, and followed by listener
        // registration for every base and property it touched.
        Tag tag = getTag();
        TagDefinition tagDefinition = getTag().getTagDefinition();
        for (String attribute : attributes) {
            ValueExpression vExpr = getAttributeExpression(attribute);
            AttributeDefinition attrDef = tagDefinition.getAttribute(attribute);
            if (vExpr == null) {
                // no expression; use the literal tag attribute value
                String attributeValue = tag.getAttribute(attribute);
                if (attrDef != null && attrDef.isEvaluated() &&  attributeValue != null) {
                    setAttribute(attribute, attributeValue);
                }
                continue;
            }
            if (attrDef != null && !attrDef.isEvaluated()) {
                continue;
            }
            if (vExpr.isLiteralText() || vExpr.getExpressionString() == null) {
                GlobalLocks.getLock("ELandDCEGlobalLock");
                try {
                    setAttribute(attribute, vExpr.getValue(elContext));
                } finally {
                    GlobalLocks.releaseLock("ELandDCEGlobalLock");
                }
            } else {
                // Old listeners for the attribute are removed first so only the dependencies of
                // this evaluation remain. For "#{flag ? a.x : b.y}", once flag flips, a.x is no
                // longer watched and b.y is.
                _unregisterListeners(attribute);
                GlobalLocks.getLock("ELandDCEGlobalLock");
                // The wrapper records every base and property the resolver reads during getValue.
                ElContextWrapper elContextWrapper = new ElContextWrapper(elContext);
                ElResolverWrapper resolver = elContextWrapper.getELResolver();
                Object newValue;
                try {
                    newValue = _getAttributeValue(elContextWrapper, vExpr);
                } finally {
                    GlobalLocks.releaseLock("ELandDCEGlobalLock");
                }
                // Stored outside the lock; setAttribute may report the change to the tracker.
                setAttribute(attribute, newValue);
                _attributeEvaluated(attribute, resolver.getPropertyMap());
            }
        }
    }

    /**
     * Walks up from this node itself. The first node with a stamping key is returned with that
     * key; otherwise the walk stops at the first naming container or at the root, returned with a
     * null key. For example, an unkeyed node inside a row stamped with key k returns the row and
     * k.
     */
    private NamingContainerAndKey _findNamingContainerAndStampKey() {
        Node n = this;
        while (true) {
            Object key = n.getKey();
            if (key != null) {
                return new NamingContainerAndKey(n, key);
            } else if (n.getParent() == null ||
                       Tag.getTagDefinition(n.getTag()).isNamingContainer()) {
                return new NamingContainerAndKey(n, null);
            }
            n = n.getParent();
        }
    }

    /**
     * Looks among the children and facets stored under the key for a tag whose own id attribute,
     * not its computed client id, equals id. If none matches on this level, it searches below each
     * child that is not a naming container, with a null key, so ids inside nested naming
     * containers need their own path segment. Children come before facets, and the first match
     * wins.
     */
    private static Node _findNodeByTagIdAndKey(Node node, String id, Object key) {
        // collect the children and facets of the node for the key
        Stream<Node> children = node.getChildren(key);
        for (String facet : node.getFacetNames(key)) {
            children = Stream.concat(children, node.getFacetNodes(facet, key));
        }
        List<Node> allChildren = children.collect(Collectors.toList());
        int size = allChildren.size();
        for (int c = 0; c < size; c++) {
            Node child = allChildren.get(c);
            if (id.equals(child.getTag().getAttribute("id"))) {
                return child;
            }
        }

        // not found directly; search below children that are not naming containers
        int count = allChildren.size();
        for (int c = 0; c < count; c++) {
            Node child = allChildren.get(c);
            if (!Tag.getTagDefinition(child.getTag()).isNamingContainer()) {
                Node found = _findNodeByTagIdAndKey(child, id, null);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
    
    /**
     * Get the attribute value from the ValueExpression -> EL
     * Wrap the value if it is a BindingFramework object
     *
     * @param valueExpression
     */
    private Object _getAttributeValue(ELContext elContext, ValueExpression valueExpression) {
        Object value = valueExpression.getValue(elContext);
        if (_isBindingFrameworkObject(value)) {
            value = new SafeDbfReference<>(value);
        }
        return value;
    }

    private boolean _asBoolean(String attributeName, Object value, boolean defaultValue) {
        Boolean boolValue = AmxUtils.asBoolean(value, defaultValue);
        // A null result from AmxUtils.asBoolean raises AdfException with a message from the error
        // bundle naming the attribute.
        if (boolValue == null) {
            throw new AdfException(Utility.getResourceString("oracle.adfmf.resource.AMXErrorBundle", "ADF-MF-15001",
                    new Object[] { attributeName }), "ERROR");
        }
        return boolValue;
    }
    
    /**
     * Takes the EL context of the current embedded feature context, not one tied to this node.
     */
    private MafElContext _getElContext() {
        return EmbeddedFeatureContextManager.getInstance().getMafELContext();
    }

    /**
     * Objects without an addPropertyChangeListener(PropertyChangeListener) method, looked up by
     * reflection, are skipped silently. The node keeps one ChangeListener per observed object,
     * matched by identity.
     */
    private void _addPropertyChangeListener(Object object, String property, String attribute) {
        Method addPropertyChangeListener = Utility.getMethod(object, "addPropertyChangeListener",
                new Class[] { PropertyChangeListener.class });
        if (addPropertyChangeListener != null) {
            ChangeListener listener = _getListener(object);
            if (listener == null) {
                listener = new ChangeListener(this, object);
                _listeners.add(listener);
            }
            // The listener is attached to the object only while its property map is empty;
            // _unregisterListener detaches it once that map empties again, so attachment tracks
            // whether any property entries exist. Later calls only add a property-to-attribute
            // entry.
            if (!listener.hasPropertyListeners()) {
                if (Utility.AMXLogger.isLoggable(Level.FINEST)) {
                    Trace.log(Utility.AMXLogger, Level.FINEST, ChangeListener.class,
                              "_addPropertyChangeListener",
                              "Adding property change listener on {0} for node {1} for attribute {2}",
                              new Object[] { object.getClass(), getId(), attribute });
                }
                Utility.invokeIfPossible(object, addPropertyChangeListener, new Object[] { listener });
            }
            listener.registerPropertyChangeListener(property, attribute);
        }
    }

    /**
     * Same pattern as _addPropertyChangeListener, using addProviderChangeListener and the
     * listener's separate provider map; one ChangeListener serves both kinds.
     */
    private void _addProviderChangeListener(Object object, String property, String attribute) {
        Method addProviderChangeListener = Utility.getMethod(object, "addProviderChangeListener",
                new Class[] { ProviderChangeListener.class });
        if (addProviderChangeListener != null) {
            ChangeListener listener = _getListener(object);
            if (listener == null) {
                listener = new ChangeListener(this, object);
                _listeners.add(listener);
            }
            if (!listener.hasProviderListeners()) {
                if (Utility.AMXLogger.isLoggable(Level.FINEST)) {
                    Trace.log(Utility.AMXLogger, Level.FINEST, ChangeListener.class,
                              "_addProviderChangeListener",
                              "Adding provider change listener on {0} for node {1} for attribute {2}",
                              new Object[] { object.getClass(), getId(), attribute });
                }
                Utility.invokeIfPossible(object, addProviderChangeListener, new Object[] { listener });
            }
            listener.registerProviderChangeListener(property, attribute);
        }
    }

    private ChangeListener _getListener(Object object) {
        for (ChangeListener listener : _listeners) {
            // Compared by identity against getObject(), which unwraps a SafeDbfReference.
            if (listener.getObject() == object) {
                return listener;
            }
        }
        return null;
    }
    
    /**
     * A null attribute releases every listener; otherwise only entries for that attribute.
     * Tracking is paused around the removal and resumed in finally, and a ChangeListener left with
     * no entries is dropped from _listeners.
     */
    private void _unregisterListeners(String attribute) {
        NodeChangesTracker nodeChangesTracker = ViewImpl.getNodeChangesTracker(_featureId);
        if (nodeChangesTracker != null) {
            nodeChangesTracker.pauseTracking();
        }
        try {
            Iterator<ChangeListener> iter = _listeners.iterator();
            while (iter.hasNext()) {
                ChangeListener listener = iter.next() ;
                listener.unregisterListeners(attribute);
                if (!listener.hasListeners()) {
                    iter.remove();
                }
            }
        } finally {
            if (nodeChangesTracker != null) {
                nodeChangesTracker.resumeTracking();
            }
        }
    }
    
    /**
     * Goes key by key through the union of child and facet keys, and for each key emits children
     * before facets. A child is included only when its own tag definition allows serialization and
     * this node's tag handler agrees. Order across keys follows HashSet iteration.
     */
    private JSONArray _chidrenToJson(TagHandler tagHandler) throws JSONException {
        JSONArray children = new JSONArray();
        for (Object key : getChildrenKeys()) {
            List<NodeImpl> childrenForKey = _children.get(key);
            if (childrenForKey != null && !childrenForKey.isEmpty()) {
                for (NodeImpl child : childrenForKey) {
                    // check both that the child's tag definition allows it
                    // to be serialized and that the tag handler agrees
                    if (child._shouldSerialize() && tagHandler.shouldSerializeNode(child)) {
                        children.put(child.toJSON());
                    }
                }
            }
            Map<String, List<NodeImpl>> map = _facets.get(key);
            if (map != null && !map.isEmpty()) {
                for (List<NodeImpl> nodes : map.values()) {
                    for (NodeImpl child : nodes) {
                        if (child._shouldSerialize() && tagHandler.shouldSerializeNode(child)) {
                            children.put(child.toJSON());
                        }
                    }
                }
            }
        }
        return children;
    }

    /**
     * Determine if the value expression value references a data binding proxy object.
     *
     * @param value
     * @return
     */
    private static boolean _isBindingFrameworkObject(Object value) {
        // Compares the exact package name of the value's class, so classes in subpackages do not
        // match.
        return (value != null && _BINDINGS_PACKAGE.equals(value.getClass().getPackageName()));
    }
    
    /**
     * Pair returned by _findNamingContainerAndStampKey; a null key means the container was reached
     * without passing a stamped node.
     */
    private static class NamingContainerAndKey {
        private final Node _namingContainer;
        private final Object _key;
        
        public NamingContainerAndKey(Node namingContainer, Object key) {
            _namingContainer = namingContainer;
            _key = key;
        }
        
        public final Node getNamingContainer() {
            return _namingContainer;
        }
        
        public final Object getKey() {
            return _key;
        }
    }

    /**
     * Wraps an ELResolver
     * Keeps track of the Property Resolution
     */
    private static class ElResolverWrapper extends ELResolver {
        private final ELResolver _wrapped;
        
        private ElResolverWrapper(ELResolver wrapped) {
            _wrapped = wrapped;
        }
        
        @Override
        public Class getCommonPropertyType(ELContext context, Object base) {
            return _wrapped.getCommonPropertyType(context, base);
        }

        @Override
        public Class getType(ELContext context, Object base, Object property) {
            return _wrapped.getType(context, base, property);
        }

        @Override
        public Object getValue(ELContext context, Object base, Object property) {
            Object value = _wrapped.getValue(context, base, property);
            // Records a base and property only when resolution succeeded, the base is non-null and
            // the property is a String. For "#{bean.user.name}", the top-level lookup of bean has
            // a null base and is skipped, while (bean, "user") and (user object, "name") are
            // recorded. Non-String properties such as numeric indexes are not recorded.
            if (context.isPropertyResolved() &&  base != null && property instanceof String) {
                Set<String> properties = _propertyMap.get(base);
                if (properties == null) {
                    properties = new HashSet<>();
                    _propertyMap.put(base, properties);
                }
                properties.add((String) property);
            }
            return value;
        }

        @Override
        public boolean isReadOnly(ELContext context, Object base, Object property) {
            return _wrapped.isReadOnly(context, base, property);
        }

        @Override
        public void setValue(ELContext context, Object base, Object property, Object value) {
            _wrapped.setValue(context, base, property, value);
        }

        public Map<Object, Set<String>> getPropertyMap() {
            return _propertyMap;
        }

        @Override
        public Object invoke(ELContext context, Object base, Object method, Class[] paramTypes, Object[] params) {
            return _wrapped.invoke(context, base, method, paramTypes, params);
        }

        @Override
        public Iterator<FeatureDescriptor> getFeatureDescriptors(ELContext context, Object base) {
            return _wrapped.getFeatureDescriptors(context, base);
        }
        
        /**
         * Keyed by base object through its equals and hashCode; filled by getValue and read once
         * after evaluation.
         */
        private final Map<Object, Set<String>> _propertyMap = new HashMap<>();
    }

    /**
     * Wraps an ELContext so that its resolver
     * keeps track of the Property Resolution
     */
    private static class ElContextWrapper extends ELContext {

        private final ELContext _wrapped;
        private final ElResolverWrapper _resolver;

        /**
         * One resolver wrapper per context, so all reads of a single evaluation collect in one
         * property map.
         */
        private ElContextWrapper(ELContext wrapped) {
            _wrapped = wrapped;
            _resolver = new ElResolverWrapper(wrapped.getELResolver());
        }

        @Override
        public ElResolverWrapper getELResolver() {
            return _resolver;
        }

        @Override
        public FunctionMapper getFunctionMapper() {
            return _wrapped.getFunctionMapper();
        }

        @Override
        public VariableMapper getVariableMapper() {
            return _wrapped.getVariableMapper();
        }

        @Override
        public Locale getLocale() {
            return _wrapped.getLocale();
        }

        @Override
        public boolean isPropertyResolved() {
            return _wrapped.isPropertyResolved();
        }

        @Override
        public void putContext(Class key, Object contextObject) {
            _wrapped.putContext(key, contextObject);
        }

        @Override
        public Object getContext(Class key) {
            return _wrapped.getContext(key);
        }

        @Override
        public void setLocale(Locale locale) {
            _wrapped.setLocale(locale);
        }

        /**
         * Resolution state lives on the wrapped context, so the flag the wrapped resolver sets
         * through this wrapper is the one ElResolverWrapper.getValue reads back.
         */
        @Override
        public void setPropertyResolved(boolean resolved) {
            _wrapped.setPropertyResolved(resolved);
        }
    }
    
    /**
     * ChangeListener for the attributes of a node against a bean
     */
    private static class ChangeListener implements PropertyChangeListener,
            ProviderChangeListener {
        /**
         * Node id and feature id are captured once at construction and address the queued changes;
         * the node itself is held only weakly, so the listener does not keep it alive.
         */
        private final String _nodeId;
        private final String _featureId;
        private final WeakReference<NodeImpl> _nodeReference;
        
        // the observed bean, wrapped if it is a binding framework object
        private final Object _object;
        
        /**
         * Create a change listener for the given node and bean(object)
         */
        public ChangeListener(NodeImpl node, Object object) {
            _featureId = node.getFeatureId();
            _nodeId = node.getId();
            _nodeReference = new WeakReference<>(node);
            // Binding framework objects are kept wrapped, and getObject unwraps them.
            if (_isBindingFrameworkObject(object)) {
                _object = new SafeDbfReference<>(object);
            } else {
                _object = object;
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Looks up attributes by the last dot-separated segment of the event's property name;
            // a change to a property with no registered attributes is only logged.
            Set<String> attributes = _propertyListeners.get(_getEffectivePropertyName(evt.getPropertyName()));
            if (attributes != null) {
                if (Utility.AMXLogger.isLoggable(Level.FINE)) {
                    Trace.log(Utility.AMXLogger, Level.FINE, ChangeListener.class,
                              "propertyChange",
                              "Node: {0}, attributes: {1}, event: {2}",
                              new Object[] { _nodeId, attributes, evt });
                }
                _handlePropertyChange(attributes);
            } else {
                if (Utility.AMXLogger.isLoggable(Level.FINEST)) {
                    Trace.log(Utility.AMXLogger, Level.FINEST, ChangeListener.class,
                              "propertyChange",
                              "No attributes found for change. Node: {0}, event: {1}",
                              new Object[] { _nodeId, evt });
                }
            }
        }

        @Override
        public void providerChange(ProviderChangeEvent evt) {
            // updates that have already been propagated are not processed
            if (!"propagated update".equals(evt.getOperation())) {
                // Matched the same way as property changes, but the event itself is queued rather
                // than attribute names.
                Set<String> attributes = _providerListeners.get(_getEffectivePropertyName(evt.getProviderKey()));
                if (attributes != null) {
                    if (Utility.AMXLogger.isLoggable(Level.FINE)) {
                        Trace.log(Utility.AMXLogger, Level.FINE, ChangeListener.class,
                                  "providerChange",
                                  "Attributes found. Node: {0}, attributes: {1}, event: {2}",
                                  new Object[] { _nodeId, attributes, evt });    
                    }
                    _handleProviderChangeEvent(evt);
                } else {
                    if (Utility.AMXLogger.isLoggable(Level.FINEST)) {
                        Trace.log(Utility.AMXLogger, Level.FINEST, ChangeListener.class,
                                  "providerChange",
                                  "No attributes found for change. Node: {0}, event: {1}",
                                  new Object[] { _nodeId, evt });                        
                    } 
                }
            } 
        }

        /**
         * Returns true when the attribute was not yet mapped for the property.
         */
        public boolean registerPropertyChangeListener(String property, String attribute) {
            return _registerListener(_propertyListeners, property, attribute);
        }

        public boolean registerProviderChangeListener(String property, String attribute) {
            return _registerListener(_providerListeners, property, attribute);
        }
        
        /**
         * Clears both maps for the attribute, detaching from the object when either map becomes
         * empty; a null attribute clears everything.
         */
        public void unregisterListeners(String attribute) {
            _unregisterListener(_propertyListeners, attribute, "removePropertyChangeListener",
                    PropertyChangeListener.class);
            _unregisterListener(_providerListeners, attribute, "removeProviderChangeListener",
                    ProviderChangeListener.class);
        }
        
        public boolean hasListeners() {
            return !_propertyListeners.isEmpty() || !_providerListeners.isEmpty();
        }
        
        public boolean hasPropertyListeners() {
            return !_propertyListeners.isEmpty();
        }

        public boolean hasProviderListeners() {
            return !_providerListeners.isEmpty();
        }

        /**
         * Returns the Bean(Object) passed to the constructor
         *
         * @return
         */
        public Object getObject() {
            if (_object instanceof SafeDbfReference) {
                return ((SafeDbfReference) _object).get();
            }
            return _object;
        }

        /**
         * Creates the attribute set for a property on first use; one property may feed several
         * attributes.
         */
        private boolean _registerListener(Map<String, Set<String>> map, String property, String attribute) {
            Set<String> attributes = map.get(property);
            if (attributes == null) {
                attributes = new HashSet<>();
                map.put(property, attributes);
            }
            return attributes.add(attribute);
        }
        
        /**
         * Keeps only the text after the last '.': "employee.name" gives "name", while ".name" has
         * its dot at index 0 and is returned unchanged, as is a name without a dot.
         */
        private String _getEffectivePropertyName(String eventPropertyName) {
            if (eventPropertyName.contains(".")) {
                int index = eventPropertyName.lastIndexOf('.');
                if (index > 0) {
                    return eventPropertyName.substring(index + 1);
                }
            }
            return eventPropertyName;
        }

        /**
         * If the observed object is no longer available, the map is cleared without calling its
         * remove method. Otherwise a null attribute drops every entry, and a named attribute is
         * removed from every property's set, dropping properties left empty. The remove method is
         * invoked by reflection when this pass empties the map. Example: {name:[value],
         * title:[value,label]} with "value" leaves {title:[label]} and calls nothing.
         */
        private void _unregisterListener(Map<String, Set<String>> map, String attribute,
                String removeMethodName, Class<?> argumentType) {
            Object obj = getObject();
            if (obj == null)  {
                if (Utility.AMXLogger.isLoggable(Level.FINEST)) {
                    Trace.log(Utility.AMXLogger, Level.FINEST, ChangeListener.class,
                              "_unregisterListener",
                              "Object was null, clearing listeners for node {0}", new Object[] { _nodeId });
                }
                map.clear();
            } else {
                Iterator<Set<String>> iter = map.values().iterator();
                while (iter.hasNext()) {
                    Set<String> attributes = iter.next();
                    if (attribute == null || (attributes.remove(attribute) && attributes.isEmpty())) {
                        iter.remove();
                        if (map.isEmpty()) {
                            if (Utility.AMXLogger.isLoggable(Level.FINEST)) {
                                Trace.log(Utility.AMXLogger, Level.FINEST, ChangeListener.class,
                                          "_unregisterListener",
                                          "Invoking method {0} on {1} for node {2}",
                                          new Object[] { removeMethodName, obj.getClass(), _nodeId });
                            }
                            Utility.invokeIfPossible(obj, removeMethodName,
                                                     new Class[] { argumentType }, new Object[] { this });
                        }
                    }
                    
                }
            }
        }

        /**
         * If the node still exists, queue the provider change
         * in the NodeChangesTracker
         */
        private void _handleProviderChangeEvent(ProviderChangeEvent evt) {
            if (_checkNodeExists()) {
                NodeChangesTracker nodeChangesTracker = ViewImpl.getNodeChangesTracker(_featureId);
                if (nodeChangesTracker != null) {
                    nodeChangesTracker.queueProviderChange(_nodeId, evt);
                }
            }
        }

        private void _handlePropertyChange( Set<String> attributes) {
            if (_checkNodeExists()) {
                NodeChangesTracker nodeChangesTracker = ViewImpl.getNodeChangesTracker(_featureId);
                if (nodeChangesTracker != null) {
                    // A copy is queued, so later changes to this listener's sets do not alter the
                    // queued change.
                    nodeChangesTracker.queueAttributeChanges(_nodeId, new HashSet<>(attributes));
                }
            }
        }
    
        /**
         * Check if the node connected to this ChangeListener still exists in memory.
         * Unregisters the listeners if the node has been garbage collected
         */
        private boolean _checkNodeExists() {
            if (_nodeReference.get() == null) {
                try {
                    // Failures are logged at FINE and swallowed, so event delivery does not throw;
                    // the event is then ignored.
                    unregisterListeners(null);
                } catch (Exception ex) {
                    Trace.log(Utility.AMXLogger, Level.FINE, ChangeListener.class,
                            "_checkNodeExists", "Failed to unregister the node " +
                                    "{0} as a listener of object {1}",
                            new Object[] { _nodeId, getObject() });
                }
                return false;
            }
            return true;
        }

        /**
         * Property name to the attributes that depend on it, for property change events and
         * provider change events respectively.
         */
        private final Map<String, Set<String>> _propertyListeners = new HashMap<>();
        private final Map<String, Set<String>> _providerListeners = new HashMap<>();
    }
    
    /**
     * Names already handled by initializeAttributes; later calls for them only re-evaluate instead
     * of rebuilding expressions.
     */
    private final Set<String> _initializedAttributes = new HashSet<>();
    
    /**
     * The listeners registered on the objects the attributes depend on
     */
    private final ArrayList<ChangeListener> _listeners = new ArrayList<>();

    /**
     * The tag of this node
     */
    private final Tag _tag;

    /**
     * The parent node
     */
    private NodeImpl _parent;
    
    /**
     * When null, the logical parent stands in for id scoping and getRenderingParent.
     */
    private Node _renderingParent;

    /**
     * The collection of children for a given parent under its stamping key
     */
    private final Map<Object, List<NodeImpl>> _children = new HashMap<>();

    /**
     * The collection of facets for a given parent under its stamping key
     */
    private final Map<Object, Map<String, List<NodeImpl>>> _facets = new HashMap<>();

    /**
     * The internal map of name to value expression
     */
    private final Map<String, ValueExpression> _valueExpressions = new HashMap<>();

    /**
     * The internal map of name to method expression
     */
    private final Map<String, MethodExpression> _methodExpressions = new HashMap<>();

    /**
     * The internal map of attribute name to value
     */
    private final Map<String, Object> _attributes = new HashMap<>();
    
    /**
     * EL variables this node defines, or null; read-only. _setupVariables installs them, with
     * inner nodes overriding ancestors.
     */
    private final Map<String, ValueExpression> _elVariableMap;

    /**
     * The feature id to which this node belongs
     */
    private final String _featureId;
    
    /**
     * Fixed at construction from the tag handler; gates provider listener registration.
     */
    private final boolean _supportsProviderChangeEvents;

    /**
     * Fixed at construction; gates the default value, coercion and special handling of "rendered".
     */
    private final boolean _supportsRenderedAttribute;

    /**
     * The cached node identifier
     */
    private String _id;

    /**
     * The facet name associated with the node
     */
    private String _facet;

    /**
     * The stamping key associated with the node
     */
    private final Object _key;

    /**
     * Package whose classes' values are wrapped in SafeDbfReference.
     */
    private static final String _BINDINGS_PACKAGE = "oracle.adfmf.bindings.dbf";
    
    /**
     * Key passed to PreferenceScope.get when a preference scope is an EL base.
     */
    private static final String PREFERENCE_SCOPE = "_preferences";
    
    /**
     * Matches a whole string that is one identifier inside #{ }, spaces allowed: "#{ row }"
     * captures row, while "#{row.x}" and "x #{row}" do not match.
     */
    private static final Pattern _WORD_EXPRESSION = Pattern.compile("^#\\{\\s*(\\w+)\\s*\\}$");

}
