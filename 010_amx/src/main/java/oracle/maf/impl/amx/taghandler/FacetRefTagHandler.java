/*
 * Fills a facetRef with the content of the named facet that the caller passed to the enclosing
 * fragment. Each child tag of the facet becomes a node under the fragment node, linked to the
 * facetRef by its id and the facet name. Each such node gets a map of EL variables built from the
 * facetRef's attribute children. The fragment node keeps a map from facetRef id to facet name
 * under _facetInfo. When the facetRef is removed or stops rendering, the nodes created for it are
 * removed from the fragment node.
 */
package oracle.maf.impl.amx.taghandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import javax.el.ValueExpression;

import oracle.adfmf.framework.model.MafElContext;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.NodeFactory;
import oracle.maf.api.amx.Tag;
import oracle.maf.api.amx.taghandler.UITagHandler;

public class FacetRefTagHandler extends UITagHandler 
{
  public FacetRefTagHandler()
  {
    super();
  }

  @Override
  protected void createChildren(Node facetRefNode)
  {
    // The facets are read from the tag of the fragment node found by FragmentTagHandler, not from
    // the facetRef's own tag.
    Node fragmentNode = FragmentTagHandler.__getAncestorFragmentDefinition(facetRefNode);
    Tag fragmentTag = fragmentNode.getTag();
    String facetName = (String)facetRefNode.getAttribute("facetName");
    Stream<Tag> facetTags = fragmentTag.getChildren().
                                        filter(Tag::isFacet).
                                        filter((tag) -> 
                                               facetName.equals(tag.getAttribute("name")));
    String facetRefId = facetRefNode.getId();
    Map<String, String> facetInformation = _getOrCreateFacetInfo(fragmentNode);
    
    // Iterate over the tags of the facet which the facetRef refers to
    // and create a node in the node tree for each tag. The 
    // _createValueExpressionMapForAttributes() below creates a map 
    // that maps a variable name to a value expression. The value expression 
    // refers to data in the facet caller tree. The variable name 
    // refers to the facet definition tree. 
    //
    // The resulting nodes in the node tree represent a bridge
    // between the facet definition and caller trees.
    facetTags.forEach((Tag tag) -> 
                      {
                        
                        // A fresh variable map is built for each child tag, so the created nodes
                        // never share one map.
                        tag.getChildren().forEach((stampFacetChildTag) -> 
                                            {
                                              NodeFactory.getInstance().createNode(fragmentNode,
                                                      facetRefNode,
                                                      facetName,
                                                      stampFacetChildTag,
                                                      facetRefId,
                                                      fragmentNode.getFeatureId(),
                                                      _createValueExpressionMapForAttributes(facetRefNode));
                                              
                                            });
                        // Recorded inside the loop, so the entry exists only when at least one
                        // facet with this name is found.
                        facetInformation.put(facetRefId, facetName);
                      });
  }

  @Override
  protected void initializeAttributes(Node facetRefNode,
                                         boolean renderedAttributeChanged)
  {
    super.initializeAttributes(facetRefNode, renderedAttributeChanged);

    // Only a change that leaves the node not rendered clears the facet content; a rendered node
    // keeps its nodes.
    if (renderedAttributeChanged && !facetRefNode.isRendered())
      _removeFacet(facetRefNode);
  }

  @Override
  public void nodeRemoved(Node node)
  {
    super.nodeRemoved(node);
    _removeFacet(node);
  }
  
  private void _removeFacet(Node facetRefNode)
  {
    Node fragmentNode = FragmentTagHandler.__getAncestorFragmentDefinition(facetRefNode);
    if(fragmentNode != null)
    {
      String facet = (String)facetRefNode.getAttribute("facetName");
      String facetRefId = facetRefNode.getId();
      
      ArrayList<Node> facetsToRemove = new ArrayList<Node>();
      
      // The nodes are gathered first so that removing them does not change the sequence being
      // traversed.
      fragmentNode.getFacetNodes(facet, facetRefId).forEach((facetNode) -> facetsToRemove.add(facetNode));

      facetsToRemove.forEach(Node::remove);
    }
  }
  
  /**
   * Maps each attribute child's name to a value expression created on the facetRef node from its
   * value string, so facet content reads its values from the caller's side. When a name repeats,
   * the last value wins.
   */
  private Map<String, ValueExpression> _createValueExpressionMapForAttributes(Node facetRefNode)
  {
    Map<String, ValueExpression> map = new HashMap<>();
        
    Stream<Tag> attributeTagStream = 
      facetRefNode.getTag().findChildren("http://xmlns.oracle.com/adf/mf/amx", "attribute");
    
    MafElContext elContext = getElContext();

    attributeTagStream.forEach((attributeTag) -> 
                               {
                                 map.put(attributeTag.getAttribute("name"), 
                                         facetRefNode.createValueExpression( elContext, 
                                                                attributeTag.getAttribute("value")));
                               });

    return map;
  }

  /**
   * Creates the map lazily and stores it on the fragment node, so all facetRefs under the same
   * fragment share one map.
   */
  private final Map<String, String> _getOrCreateFacetInfo(Node fragmentNode)
  {
    Map<String, String> facetInformation = 
      (Map<String, String>)fragmentNode.getAttribute("_facetInfo");
    
    if (facetInformation == null)
    {
      facetInformation = new HashMap<String, String>();
      fragmentNode.setAttribute("_facetInfo", facetInformation);
    }
    
    return facetInformation;
  }
}
