package oracle.maf.api.amx;

import java.util.Map;

import javax.el.ValueExpression;

/**
 * Factory for creating the {@link Node Nodes}.
 */
public abstract class NodeFactory {

    /**
     * The constructor is protected, so instances exist only as subclasses. Callers obtain the
     * active one through getInstance().
     */
    protected NodeFactory() {
    }

    /**
     * Creates a node whose rendering parent is the same as its parent.
     *
     * @param parent            The parent of the {@link Node} to be created
     * @param facetForChild     The Facet used by the new child Node, or null for regular children
     * @param child             The tag used to create the node
     * @param keyIndex          The key used by the caller for which this node is being created
     * @param featureId         The id of the feature
     * @param inheritedElVarMap The map of any variable definition which applies to the
     *                          Node being created
     * @return The Node which was created.
     */
    public final Node createNode(Node parent, String facetForChild, Tag child, Object keyIndex, String featureId, Map<String, ValueExpression> inheritedElVarMap) {
        // The parent is passed twice, so the new node's rendering parent is its logical parent.
        // Because this method is final, subclasses implement only the seven-argument variant. The
        // featureId is forwarded in the rootElementId position.
        return createNode(parent, parent, facetForChild, child, keyIndex, featureId, inheritedElVarMap);
    }

    /**
     * Creates a Node which will be used as child of another Node.
     * The rendering parent might not be the same as the parent.
     *
     * @param parent           The parent of the {@link Node} to be created
     * @param renderingParent  The rendering parent of the {@link Node} to be created
     * @param facetForChild    The Facet used by the new child Node, or null for regular children
     * @param child            The tag used to create the node
     * @param keyIndex         The key used by the caller for which this node is being created
     * @param rootElementId    The id of the feature
     * @param elVarMapIncluded The map of any variable definition which applies to the
     *                         Node being created.
     * @return The Node which was created.
     */
    public abstract Node createNode(Node parent, Node renderingParent, String facetForChild, Tag child, Object keyIndex, String rootElementId, Map<String, ValueExpression> elVarMapIncluded);

    public static NodeFactory getInstance() {
        // This delegates to the UtilityFactory singleton. The first access runs UtilityFactory's
        // static initializer, which fails when no provider is registered.
        return UtilityFactory.getInstance().getNodeFactory();
    }
}
