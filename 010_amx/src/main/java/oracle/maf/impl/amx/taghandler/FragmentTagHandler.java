package oracle.maf.impl.amx.taghandler;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import javax.el.ValueExpression;

import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.amx.MessageUtils;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.NodeFactory;
import oracle.maf.api.amx.Tag;
import oracle.maf.impl.amx.AmxUtils;
import oracle.maf.impl.amx.Dispatch;
import oracle.maf.impl.amx.ViewImpl;

/**
 * Tag handler for the &lt;amx:fragment> tag.  The fragment's content
 * is created from the fragment definition referenced by its
 * src attribute.
*/
public class FragmentTagHandler extends FragmentAttributeSupportTagHandler {
  /**
   * Returns true if the passed in tag references a
   * {@code fragment} tag.
   * @param tag tag
   * @return true if it references a {@code fragment} tag
   */
  public static boolean isFragment(Tag tag) {
    // Both local name and amx namespace must match; a fragment element from the metadata namespace
    // does not qualify.
    return _FRAGMENT_TAG_NAME.equals(tag.getName()) && "http://xmlns.oracle.com/adf/mf/amx".equals(tag.getNamespace());
  }

  @Override
  public boolean shouldSerializeAttribute(Node node,
                                          String attributeName) {
    // The internal validation flag is kept out of serialized attributes.
    return !_VALIDATED_ATTRIBUTE_LISTS.equals(attributeName) && 
      super.shouldSerializeAttribute(node, attributeName);
  }

  @Override
  protected void initializeAttributes(Node fragmentNode, boolean renderedAttributeChanged) {
    super.initializeAttributes(fragmentNode, renderedAttributeChanged);
    // A fragment that is not rendered keeps any previous _uri and gets no resolved one.
    if (fragmentNode.isRendered()) {
      // Resolve the src attribute, if specified
      String src = (String)(fragmentNode.getAttribute("src"));
      if (src != null) {
        fragmentNode.setAttribute("_uri", _resolveViewId(fragmentNode, src));
      }
    }
  }
  
  @Override
  public void attributesAffected(Node fragmentNode, Map<String, Object> attributeChanges, 
                                 List<ProviderChangeEvent> providerChanges) {
    super.attributesAffected(fragmentNode, attributeChanges, providerChanges);
    if (attributeChanges.containsKey("src")) {
      String oldUri = (String)fragmentNode.getAttribute("_uri");
      String src = (String)fragmentNode.getAttribute("src");
      if (src != null) {
        String uri = _resolveViewId(fragmentNode, src);
        // Children are rebuilt only when the resolved URI actually changes. A src edit that
        // resolves to the same file leaves the content alone.
        if (!Objects.equals(uri, oldUri)) {
          fragmentNode.setAttribute("_uri", uri);
          fragmentNode.removeAllChildren();
          createChildren(fragmentNode);
        }
      } else {
        // A null src clears _uri but does not rebuild the existing children.
        fragmentNode.setAttribute("_uri", null);
      }
    }    
  }


 /**
   * <p>Creates the fragment's content from the fragment definition
   * found at the resolved "_uri" attribute, after validating the
   * used facets, attribute lists and attributes.</p>
   *
   * <p>If this fragment does not have a resolved uri, do nothing.</p>
   *
   * @param fragmentNode This fragment Node
   */
  @Override
  protected void createChildren(Node fragmentNode) {
    // Once the attribute src is resolved in initializeAttributes, the
    // value is stored to attribute _uri.  
    String src = (String)fragmentNode.getAttribute("_uri");
    if (src == null) {
      // Don't do anything if there's no URI
      return;
    }
    // Check for a loop where the fragment's src eventually points to itself
    if (_checkForRecursiveLoop(fragmentNode, src)) {
      return;
    }
    try {
      String featureId = fragmentNode.getFeatureId();
      Tag fragmentDefTag = ViewImpl.getInstance(featureId).getTagForViewId(src);
      if (fragmentDefTag == null) {
        // The URI is a page which doesn't exist.
        Trace.logSevere(Utility.AMXLogger, FragmentTagHandler.class, "createChildren",
                                 "oracle.adfmf.resource.AMXErrorBundle", "ADF-MF-15026",
                                 new Object[] { src });
        fragmentNode.setAttribute("rendered", false);
        return;
      }
      if (fragmentNode.isRendered()) {
        // Every fragment definition is expected to contain fragment metadata; get() throws if it
        // is absent.
        Tag fragmentMetaData =
          fragmentDefTag.findChildren(__FRAGMENT_NS, "fragment").findFirst().get();
        // Validate that the defined facets and attribute lists match the used facets and attribute lists
        _validateMetaData(fragmentNode, fragmentMetaData);
        // Each step below can turn rendering off, so it is checked again before the next one.
        if (fragmentNode.isRendered()) {
           Map<String, ValueExpression> elVars = createValueExpressionAttributeMap(fragmentNode, 
                                                                                   fragmentNode.getTag(),
                                                                                   fragmentMetaData);
           if (fragmentNode.isRendered()) {
            // Attribute validation may have marked the fragment as not rendered
            NodeFactory.getInstance().createNode(fragmentNode, null, fragmentDefTag, null, featureId, elVars);
          }
        }
      }
    } finally {
      // Pops in finally so the per-thread stack stays balanced on early return or exception.
      _popFragmentFromStack(src);
    }
  }

  static Node __getAncestorFragmentDefinition(Node node) {
    // Returns the fragment node that owns the nearest enclosing fragmentDef, or null when the node
    // is not inside one.
    Node fragmentDefNode = node.findAncestor("http://xmlns.oracle.com/adf/mf/amx", "fragmentDef");
    return fragmentDefNode == null ? null : fragmentDefNode.getParent();
  }

  /**
   * Validates that facets and attributeLists defined in the fragment
   * match the ones used.
   */
  private void _validateMetaData(Node fragmentNode,
                                 Tag fragmentMetaDataTag) {
    Tag fragmentTag = fragmentNode.getTag();
    // Validate that the used facets are defined
    Set<String> declaredFacets =  
      fragmentMetaDataTag.findChildren(__FRAGMENT_NS, "facet").
        map(tag -> getTextContent(tag, __FRAGMENT_NS, "facet-name")).
        collect(Collectors.toSet());

    // Every undeclared facet is reported, not just the first. A facet without a name is matched as
    // null.
    for (String facetName : (Iterable<String>) fragmentTag.findChildren("http://xmlns.oracle.com/adf/mf/amx", "facet").map(tag -> tag.getAttribute("name"))::iterator){
     if (!declaredFacets.contains(facetName)) {
       MessageUtils.sendMessage(MessageUtils.Severity.SEVERE,
                                __getErrorLog("ADF-MF-15021", facetName));
       fragmentNode.setAttribute("rendered", false);
     }
    }
    
    // Attribute lists are validated once per node. The flag survives later child rebuilds after a
    // src change, so those rebuilds are not revalidated.
    if (fragmentNode.getAttribute(_VALIDATED_ATTRIBUTE_LISTS) == null) {
      fragmentNode.setAttribute(_VALIDATED_ATTRIBUTE_LISTS, true);
      _validateAttributeLists(fragmentNode, fragmentTag, fragmentMetaDataTag);
    }
  }

  /**
   * Validate that the used attribute lists are defined.
   * @param fragmentNode fragment node 
   * @param fragmentOrAttributeSetTag attribute containing attributeList tags
   * @param attributeListDefinitionParentTag parent of attributeList definition tags
   */
  private void _validateAttributeLists(Node fragmentNode, 
                                      Tag fragmentOrAttributeSetTag,
                                      Tag attributeListDefinitionParentTag) {
    Map<String, Tag> attributeListDefinitions = new HashMap<>();
    attributeListDefinitionParentTag.findChildren(__FRAGMENT_NS, "attribute-list").
        forEach(attributeListDefTag -> {
          // Get the attribute list's name
          String listName = getTextContent(attributeListDefTag, __FRAGMENT_NS, "name");                      
          // A repeated list name keeps the last definition.
          attributeListDefinitions.put(listName, attributeListDefTag);
        });

    // Loop over the children attributeList tags and validate the attributeListDefinition exists
    for (Tag attributeListTag : 
         fragmentOrAttributeSetTag.findChildren("http://xmlns.oracle.com/adf/mf/amx", "attributeList").collect(Collectors.toList())) {  
      String listName = attributeListTag.getAttribute("name");
      Tag attributeListDefTag = attributeListDefinitions.get(listName);
      if (attributeListDefTag == null) {
        MessageUtils.sendMessage(MessageUtils.Severity.SEVERE,
                                 __getErrorLog("ADF-MF-15015", listName));
        fragmentNode.setAttribute("rendered", false);
      } else {
        for (Tag attributeSetTag : 
             attributeListTag.findChildren("http://xmlns.oracle.com/adf/mf/amx", "attributeSet").collect(Collectors.toList())) {  
          // An attributeSet is checked against the nested definitions of its own list's
          // definition, so the nesting of usage and metadata must line up level by level.
          _validateAttributeLists(fragmentNode, attributeSetTag, attributeListDefTag);
        }
      }
    }
  }



  /**
   * Resolves all fragment src's to an absolute URI.
   * @param node FragmentNode 
   * @param src - the value of the src attr
   */
  private String _resolveViewId(Node node, String src) {
    // Absolute sources resolve against the public html directory. Relative ones resolve against
    // the directory of the enclosing fragment's _uri or of the current view.
    if (src.startsWith("/")) {
      return AmxUtils.resolvePathToPublicHtmlDirectory(src);
    }
    else {
      // This is a relative view which resolves against the parent directory of the parent view
      Path relativeToSrc;
      // Determine if this fragment is embedded within a fragmentDef, which means
      // that the "current" page will be different than the "parent" document.
      // This is because the "current" view is the view that contains the fragmentDef,
      // whereas the "parent" view is the parent view of the fragment that contains
      // the fragmentDef
      Node fragmentNode = __getAncestorFragmentDefinition(node);
      if (fragmentNode != null) {
        // Resolve relative sources against the fragment's base URI
        relativeToSrc = Paths.get((String)fragmentNode.getAttribute("_uri"));
      } else {
        // Resolve relative sources against the current view's base URI
        relativeToSrc = Paths.get(Dispatch.getCurrentViewId(node.getFeatureId()));
      }
      // Strip any query string, then resolve the src against the parent directory
      int queryStringIndex = src.indexOf('?');
      if (queryStringIndex >= 0) {
        src = src.substring(0, queryStringIndex);
      }
      // For example, base "/views/a.amx" with src "sub/b.amx?x=1" gives "/views/sub/b.amx". A base
      // without a parent directory makes getParent() return null.
      String path = relativeToSrc.getParent().resolve(src).toString();
      // Remove any query parameters
      int qsIndex = path.indexOf('?');
      if (qsIndex >= 0) {
        path = path.substring(0, qsIndex);
      }
      return path;
    }
  }
  
  /**
   * Validate that a fragment isn't reachable through its own fragment
   * usage, directly or indirectly, e.g., A -> B -> C -> B -> error.
   * @param fragmentNode the candidate fragment
   * @param src the URI of the fragment to which we want to navigate
   * @return true if a recursive loop was detected and the fragment
   * must not be created.
   */
  private boolean _checkForRecursiveLoop(Node fragmentNode,
                                         String src) {
    Queue<String> stack = _fragmentStack.get();
    if (stack == null) {
      // The LIFO view makes add push to the head and poll take the most recent entry, matching the
      // nesting order.
      stack = Collections.asLifoQueue(new ArrayDeque<>());
      _fragmentStack.set(stack);
    }
    // Only do the full search once the nesting reaches 25 levels, then see
    // if we find the fragment in our nesting.
    if (stack.size() >= 25 && stack.contains(src)) {
      MessageUtils.sendMessage(MessageUtils.Severity.SEVERE,
                               Utility.getResourceString("oracle.adfmf.resource.AMXErrorBundle", "ADF-MF-15023"));
      Trace.logSevere(Utility.AMXLogger, FragmentTagHandler.class, "_checkForRecursiveLoop",
                               "oracle.adfmf.resource.AMXInfoBundle", "ADF-MF-40043", new Object[] { src });
      fragmentNode.setAttribute("rendered", false);
      return true;
    }
    stack.add(src);
    return false;
  }
  
  private void _popFragmentFromStack(String src) {
    Queue<String> stack = _fragmentStack.get();
    String removed = stack.poll();
    // With assertions enabled, a pop that does not match the matching push fails here.
    assert src.equals(removed) : "Incorrect source";
  }

  /**
   * One stack per thread, created lazily on first use.
   */
  private final static ThreadLocal<Queue<String>> _fragmentStack = new ThreadLocal<>();
  private final static String _VALIDATED_ATTRIBUTE_LISTS = "_attributeListValidated";
  private static final String _FRAGMENT_TAG_NAME = "fragment";
}
