package oracle.maf.api.amx.taghandler;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.el.ValueExpression;

import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.model.MafElContext;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.amx.MessageUtils;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.NodeFactory;
import oracle.maf.api.amx.Tag;
import oracle.maf.api.amx.metadata.TagDefinition;

/**
 * Abstract implementation to create a TagHandler based on simpler functionalities
 * to handle each aspect of a Nodes initialization.
 */
public abstract class AbstractTagHandler extends TagHandler {

    /**
     * Filter applied to the direct child tags in createStampedChildren. For a facet, the filter
     * sees the facet tag itself, not the facet's children. It always receives null for the facet
     * argument.
     */
    @FunctionalInterface
    public interface NodeFilter {
        /**
         * Checks if the given child with the given context key and tag should be included in the returned list.
         *
         * @param parent The parent Node to filter for
         * @param key    The current key context
         * @param child  The child Tag
         * @param facet  The current facet name
         * @return true if the child should be included
         */
        boolean apply(Node parent, Object key, Tag child, String facet);
    }


    /**
     * Initializes the given node.
     * The method will first initialize the attributes
     * for this Node through a call to {@link #initializeAttributes(Node)}.
     * In addition it will create the children of the Node
     * unless the Node is not rendered.
     * On failure the node is marked as not rendered and a message is sent.
     */
    @Override
    public final void initializeNode(final Node node) {
        // This catches any Exception from attribute initialization or child creation. The node is
        // then forced to not-rendered instead of being shown in a partial state. The failure is
        // also logged and reported to the user.
        try {
            // initialize all attributes Values
            initializeAttributes(node);

            // This is checked after initializeAttributes, so it reflects the evaluated rendered
            // attribute. Nodes that are not rendered get no children, whether or not they are
            // facets.
            if (node.isRendered()) {
                // only create children if it is rendered independent whether it is a facet
                createChildren(node);
            }
        } catch (Exception ex) {
            // we got a critical error. we don't necessarily want to render the initial state,
            // because it may be broken at several levels if that happens. so we assume not-rendered.
            // the user may act upon this.
            node.setAttribute("rendered", false);
            // The severe log entry carries only the node id. The stack trace is logged only at
            // FINE level. The user sees a localized message through MessageUtils.
            String nodeId = node.getId();
            Trace.logSevere(Utility.AMXLogger, AbstractTagHandler.class, "initializeNode", "oracle.adfmf.resource.AMXErrorBundle", "ADF-MF-15030", new Object[]{nodeId});
            Trace.log(Utility.AMXLogger, Level.FINE, AbstractTagHandler.class, "initializeNode", ex);
            MessageUtils.sendMessage(MessageUtils.Severity.SEVERE, Utility.getResourceString("oracle.adfmf.resource.AMXInfoBundle",
                                                                                             "ADF-MF-40115",
                                                                                             new Object[]{nodeId}));
        }
    }

    /**
     * Returns the EL context of the current feature.
     *
     * @return The ElContext to be used for this Node
     */
    protected MafElContext getElContext() {
        return EmbeddedFeatureContextManager.getInstance().getMafELContext();
    }

    /**
     * Creates the children and the children of all facets of the tag definition for this Node.
     *
     * @param node The Node to create the children for
     */
    protected void createChildren(final Node node) {
        // This creates every non-facet child plus the children of every facet named in the tag
        // definition. It uses a null stamp key, no inherited EL variables and no filter.
        createStampedChildren(node, null, true, getTagDefinition(node.getTag()).getFacetNames(), null, null);
    }

    /**
     * Retrieve the tag definition for the given tag.
     * Might be overriden by a subclass.
     *
     * @param tag The tag which will be used to create the node
     * @return The tag definition as retrieved from the taglibrary.
     */
    protected TagDefinition getTagDefinition(final Tag tag) {
        // This override point affects createChildren only. initializeAttributes reads the method
        // names through tag.getTagDefinition() directly.
        return Tag.getTagDefinition(tag);
    }

    /**
     * Initialize the attributes of the tag linked with {@code node}.
     * If the {@code rendered} attribute is supported, it is initialized first;
     * if the node is not rendered, only the method attributes of the tag definition
     * are initialized.
     *
     * @param node The node for which to initialize all the attributes
     */
    protected void initializeAttributes(final Node node) {
        final Tag tag = node.getTag();
        final MafElContext elContext = getElContext();
        // rendered is initialized alone first, because isRendered() depends on it. If the node is
        // not rendered, only the method attributes are initialized, and all value attributes stay
        // uninitialized.
        boolean checkRendered = isRenderedAttributeSupported(node);

        if (checkRendered) {
            node.initializeAttribute(elContext, "rendered");
            if (!node.isRendered()) {
                // evaluate only the method attributes if it is not rendered
                node.initializeAttributes(elContext, StreamSupport.stream(tag.getTagDefinition().getMethodNames().spliterator(), false).collect(Collectors.toSet()));
                // we may return, as nothing else is required to render this node
                return;
            }
        }
        // The attribute names are copied, so removing "rendered" does not modify the set returned
        // by the tag. "rendered" is excluded even when it is not supported, so in that case it is
        // never initialized.
        final Set<String> attributesToInit = new HashSet<>(tag.getAttributeNames());
        attributesToInit.remove("rendered");
        node.initializeAttributes(elContext, attributesToInit);
    }

    /**
     * This method can create all the children for a certain node. The children will be created as stamped children
     * for the given key.
     *
     * @param parent        The parent as context
     * @param key           The key to be used for creation of the children
     * @param createForRoot flag to indicate whether we want to include non-facet children
     * @param facetNames    The facets whose children should be created
     * @param elVariableMap The variable definitions applying to the created nodes
     * @param nodePredicate An optional filter for the child tags, or null
     * @return The created nodes as List
     */
    protected final List<Node> createStampedChildren(final Node parent,
                                                     final Object key,
                                                     final boolean createForRoot,
                                                     final Set<String> facetNames,
                                                     final Map<String, ValueExpression> elVariableMap,
                                                     NodeFilter nodePredicate) {
        // A child tag passes if it is a facet whose "name" attribute is listed in facetNames, or a
        // non-facet when createForRoot is true. facetNames is read only when a facet child exists.
        // The predicate, if any, must also accept the tag.
        final List<Node> nodes = new ArrayList<>();
        final Tag tag = parent.getTag();
        final NodeFactory nodeFactory = NodeFactory.getInstance();
        tag.getChildren()
           .filter((childTag) -> {
               final boolean isFacet = childTag.isFacet();
               return ((isFacet && facetNames.contains(childTag.getAttribute("name"))) || (!isFacet && createForRoot))
                   && (nodePredicate == null || nodePredicate.apply(parent, key, childTag, null));
           })
           .forEach((childTag) -> {
               // A facet tag gets no node of its own. Its children are created with the facet name
               // instead. The returned list keeps tag order, with facet children flattened in
               // place.
               final String name = childTag.isFacet() ? childTag.getAttribute("name") : null;
               if (name == null) {
                   // create a regular child
                   nodes.add(nodeFactory.createNode(parent, null, childTag, key, parent.getFeatureId(), elVariableMap));
               } else {
                   // create the children of the facet
                   childTag.getChildren()
                           .forEach((facetChildTag) -> {
                               nodes.add(nodeFactory.createNode(parent, name, facetChildTag, key, parent.getFeatureId(), elVariableMap));

                           });
               }
           });
        return nodes;
    }

    /**
     * Checks if the given attribute is part of {@code affectedAttrs} with a value
     * different from the current value of the attribute on the node.
     *
     * @param node           The node to check
     * @param attrName       The name of the attribute to be checked
     * @param affectedAttrs  The changed attributes with their new values
     * @return true in case the attribute is part of {@code affectedAttrs} and its value differs
     */
    protected boolean hasAttributeChanged(final Node node, final String attrName, final Map<String, Object> affectedAttrs) {
        // This is false when the attribute is absent from affectedAttrs, even if the new value
        // would be null. Example: with {"value": 5}, a current value of 5 gives false and a
        // current value of 6 gives true. The current value comes from node.getAttribute.
        return affectedAttrs.containsKey(attrName)
            // so there is an attribute. now we might check if the new value is
            // identical to the current value which should be evaluated for the attribute
            && !Objects.equals(affectedAttrs.get(attrName), node.getAttribute(attrName));
    }

}
