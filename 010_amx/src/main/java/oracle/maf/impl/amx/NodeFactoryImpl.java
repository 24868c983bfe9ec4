/*
 * Creates a NodeImpl for a tag and links it into the tree. With a parent, the node is appended as
 * a child or added under its facet, and the view is told that it was added. Without a parent, the
 * node becomes the view's root. The tag's handler initializes the node last.
 */
package oracle.maf.impl.amx;

import java.util.Map;

import javax.el.ValueExpression;

import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.NodeFactory;
import oracle.maf.api.amx.Tag;
import oracle.maf.api.amx.metadata.TagDefinition;
import oracle.maf.api.amx.taghandler.TagHandler;

/**
 * Provides Node implementations
 */
public class NodeFactoryImpl extends NodeFactory {
  /**
   * Constructor.
   */
  public NodeFactoryImpl() {
    super();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Node createNode(Node parent, Node renderingParent, String facet, Tag tag, Object stampKey, String featureId,
                         Map<String, ValueExpression> elVariableMap) {
    TagDefinition tagDef = Tag.getTagDefinition(tag);
    TagHandler handler = tagDef.getTagHandler();
    NodeImpl node = new NodeImpl(tag, stampKey, facet, featureId, elVariableMap);

    if (parent != null) {
      // Set the rendering parent when the parent is not the rendering parent
      if (renderingParent != null && renderingParent != parent) {
        // A rendering parent is stored only when it differs from the logical parent.
        node.setRenderingParent(renderingParent);
      }
      if (facet == null) {
        parent.appendChild(node);
      } else {
        parent.addFacet(node, facet);
      }
      ViewImpl.getInstance(featureId).nodeAdded(node);
    } else {
      // The root node is installed on the view and is not reported through nodeAdded.
      ViewImpl.getInstance(featureId).setRootNode(node);
    }
    // Initialization runs after attaching, so the handler works on a node that is already in its
    // place in the tree.
    handler.initializeNode(node);
    
    return node;
  }
}
