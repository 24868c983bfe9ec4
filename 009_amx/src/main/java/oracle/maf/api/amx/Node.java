package oracle.maf.api.amx;

import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import javax.el.MethodExpression;
import javax.el.ValueExpression;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.model.MafElContext;
import oracle.maf.api.amx.taghandler.TagHandler;

/**
 * Base type for view nodes. Identity is defined solely by getId(): equals and hashCode ignore the
 * subclass, the tag and the parent. Nodes are therefore usable as members of the HashSets in
 * NodeVisitContext only while their ids stay stable.
 */
public abstract class Node {

    /**
     * Final callback interface used by {@link #visit}.
     *
     * @param <T> A meaningful type to be used in the {@link NodeVisitContext#getData}.
     */
    @FunctionalInterface
    public interface VisitCallback<T> {

        /**
         * Visit the given Node and return the visit result.
         *
         * @param context A context, providing data as well as information regarding which Nodes to visit
         * @param target  The node to visit
         * @return The result determines how to handle the hierarchy of the Node.
         */
        VisitResult visit(NodeVisitContext<T> context, Node target);
    }

    /**
     * Initialize the given attributes of this node.
     *
     * @param elContext     The Maf Expression Language Context used to create the ValueExpressions
     * @param attributeList The List of Attributes which need to be cached in a node
     */
    public abstract void initializeAttributes(final MafElContext elContext, final Set<String> attributeList);

    /**
     * Initialize an attribute. The preferred way is to use {@link #initializeAttributes(MafElContext, Set)} in bulk.
     *
     * @param elContext     The EL context to be used to create the ValueExpressions
     * @param attributeName The name of the attribute to initialize
     */
    public abstract void initializeAttribute(final MafElContext elContext, final String attributeName);

    /**
     * Initialize an attribute. The preferred way is to use {@link #initializeAttributes(MafElContext, Set)} in bulk.
     *
     * @param elContext       The EL context to be used to create the ValueExpressions
     * @param attributeName   The name of the attribute to initialize
     * @param valueExpression The ValueExpression to set to the attribute
     */
    public abstract void initializeAttribute(final MafElContext elContext, final String attributeName, final ValueExpression valueExpression);

    /**
     * Retrieve all currently known {@code var} or {@code value} definitions
     * known for this Node.
     *
     * @return A Map which contains the definitions for all variables
     */
    public abstract Map<String, ValueExpression> getElVariableMap();

    /**
     * Returns the key (stamp key) this Node was created for.
     *
     * @return The Node's key
     */
    public abstract Object getKey();

    /**
     * Returns the facet name of this node.
     */
    public abstract String getFacetName();

    /**
     * Returns an ID representing this node.
     *
     * @return The Identifier as String.
     */
    public abstract String getId();

    /**
     * Retrieve the Tag instance which is associated with this node.
     *
     * @return The Tag
     */
    public abstract Tag getTag();

    /**
     * Checks if an attribute has a value.
     *
     * @param attributeName The name of the attribute
     * @return true if set, false if not
     */
    public abstract boolean attributeHasValue(final String attributeName);

    /**
     * Returns all known attribute names at this level.
     *
     * @return A list of String values
     */
    public abstract Iterable<String> getAttributeNames();

    /**
     * Returns the value as it could be found for the given name.
     *
     * @param name The name of the Attribute to look up
     * @return The value, might be null
     */
    public abstract Object getAttribute(String name);

    /**
     * Mark a certain attribute as being changed.
     *
     * @param attributeName The name of the attribute which has been changed
     */
    public abstract void markAttributeAsChanged(final String attributeName);

    /**
     * Create a ValueExpression.
     *
     * @param elContext    The EL context used to build the ValueExpression
     * @param expressionId The expression in String form
     * @return The ValueExpression
     */
    public abstract ValueExpression createValueExpression(final MafElContext elContext, final String expressionId);

    /**
     * Create a MethodExpression.
     *
     * @param elContext       The EL context used to build the MethodExpression
     * @param expressionId    The expression in String form
     * @param expectedReturn  The expected return type
     * @param expectedTypeArr The expected argument types
     * @return The MethodExpression
     */
    public abstract MethodExpression createMethodExpression(final MafElContext elContext, final String expressionId, final Class expectedReturn, final Class[] expectedTypeArr);

    /**
     * Retrieve the {@link ValueExpression} for the given attribute name, or null if the attribute does not
     * reference a ValueExpression.
     *
     * @param attributeName the name of the attribute
     * @return the ValueExpression, or null
     */
    public abstract ValueExpression getAttributeExpression(String attributeName);

    /**
     * Retrieve the {@link MethodExpression} for the given attribute name, or {@code null} if the attribute does not
     * reference a MethodExpression.
     *
     * @param attributeName the name of the attribute
     * @return the MethodExpression, or null
     */
    public abstract MethodExpression getMethodExpression(String attributeName);

    /**
     * Find an ancestor of this node for the given namespace and tag name.
     *
     * @param namespace The namespace
     * @param name      The tag name of the ancestor
     * @return The first matching ancestor, or null, if not found
     */
    public abstract Node findAncestor(String namespace, String name);

    /**
     * Retrieve this node's parent, or null if this Node is the root Node.
     *
     * @return The Node's parent, or null
     */
    public abstract Node getParent();

    /**
     * Retrieve this node's rendering parent, which may differ from {@link #getParent}.
     *
     * @return The rendering parent, or null
     */
    public abstract Node getRenderingParent();

    public abstract void setRenderingParent(Node target);

    /**
     * Return the id of the feature this Node is created for.
     *
     * @return The feature id
     */
    public abstract String getFeatureId();

    /**
     * Return the nodes of the given facet.
     *
     * @param facetName     The name of the facet
     * @param specificStamp Provides a "stamp" qualifier for which this facet's children will be used
     * @return A Stream of Nodes
     */
    public abstract Stream<Node> getFacetNodes(String facetName, Object specificStamp);

    /**
     * Retrieve the children of this node for the given key.
     *
     * @param key The key to use
     * @return The children to be handled
     */
    public abstract Stream<Node> getChildren(Object key);

    /**
     * Retrieve all child elements for the given node and key that match the given namespace and localName.
     *
     * @param key       The stamp key (see {@link NodeFactory}).
     * @param namespace The namespace
     * @param localName The local name
     * @return The matching children as Stream
     */
    public abstract Stream<Node> getChildren(Object key, final String namespace, final String localName);

    /**
     * Retrieve all rendered children.
     *
     * @param key The stamp key (see {@link NodeFactory}).
     * @return The rendered Children as Stream
     */
    public abstract Stream<Node> getRenderedChildren(Object key);

    /**
     * Check if the node is rendered.
     *
     * @return Rendered state
     */
    public abstract boolean isRendered();

    /**
     * This returns all facets currently used by this {@link Node} in the given stamp context.
     *
     * @param key The key context
     * @return Known facet names
     */
    public abstract Iterable<String> getFacetNames(final Object key);

    /**
     * Return all keys which have children.
     *
     * @return The keys of the children
     */
    public abstract Iterable<Object> getChildrenKeys();

    /**
     * Return the number of children for the given key context.
     *
     * @param key The key used
     * @return The number of child nodes
     */
    public abstract int getChildrenCount(Object key);

    /**
     * Adds the child to the current Node.
     *
     * @param node The Node to add to the current one as child
     */
    public abstract void appendChild(final Node node);

    /**
     * Inserts the node as a child at a certain position in this node.
     *
     * @param index The index at which to insert the {@code node}
     * @param node  The node to insert into the list of children.
     */
    public abstract void insertChild(final int index, final Node node);

    /**
     * Add a new facet to be rendered with a specific name.
     *
     * @param node The node to add as facet
     * @param name The name of the facet
     */
    public abstract void addFacet(Node node, String name);

    /**
     * Remove the current node from the parent.
     */
    public abstract void remove();

    /**
     * Remove the given node as child or facet.
     *
     * @param child The child node to remove from this one
     */
    public abstract void removeChildOrFacet(Node child);

    /**
     * Remove all children associated with a key.
     *
     * @param key The stamp key
     */
    public abstract void removeAllChildrenForKey(Object key);

    /**
     * Remove all children.
     */
    public abstract void removeAllChildren();

    /**
     * The visit method used to walk through the hierarchy of this Node.
     *
     * @param context  The visiting context
     * @param callback The callback invoked for the visited nodes
     * @return The result of the visit
     */
    public abstract <T> boolean visit(NodeVisitContext<T> context, VisitCallback<T> callback);

    /**
     * Returns the result of a traversal through a relative id.
     *
     * @param relative The relative id
     * @return The found Node, or null.
     */
    public abstract Node findRelativeNode(final String relative);

    /**
     * Remove the value of a specific attribute.
     *
     * @param attributeName the name of the attribute
     */
    public abstract void removeAttributeValue(final String attributeName);

    /**
     * Set an attribute to a certain value.
     *
     * @param attributeName The name of the attribute
     * @param newValue      The new attribute value, or {@code null}
     */
    public abstract void setAttribute(final String attributeName, final Object newValue);

    /**
     * Validates this node.
     *
     * @throws AdfException if the node is invalid
     */
    public abstract void validate() throws AdfException;

    // -- forwarding implementations ----------------------------------------------------------------------------------

    /**
     * Retrieve the related TagHandler instance for accessing this node.
     *
     * @return The TagHandler
     */
    public TagHandler getTagHandler() {
        // Each call goes through Tag.getTagDefinition, which looks up the tag library again
        // instead of caching the result. An unknown namespace or tag name resolves to a default
        // definition rather than failing the lookup.
        return getTag().getTagDefinition().getTagHandler();
    }

    // -- logical implementations -------------------------------------------------------------------------------------

    @Override
    public boolean equals(final Object obj) {
        // Two different Node instances with the same id are equal, even when they are different
        // subclasses. Two nodes whose ids are both null also compare equal here.
        return (obj instanceof Node)
                && Objects.equals(((Node) obj).getId(), getId());
    }

    @Override
    public int hashCode() {
        // The hash is derived only from the id, to stay consistent with equals. This requires a
        // non-null id. If a node's id changes while it is in a hash-based collection, it can no
        // longer be found there.
        return getId().hashCode();
    }
}
