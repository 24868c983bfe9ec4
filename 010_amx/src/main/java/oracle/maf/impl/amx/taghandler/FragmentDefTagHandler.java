package oracle.maf.impl.amx.taghandler;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.Tag;
import oracle.maf.api.amx.taghandler.UITagHandler;

/**
 * TagHandler responsible for adding additional attributes required to
 * translate a &lt;fragmentDef> tag into the DOM.
 */
public class FragmentDefTagHandler extends UITagHandler {

  /**
   * Returns the fragment's fragmentDef node.
   * @param fragmentNode AMX fragment node
   * @return this fragment's fragmentDef node
   */
  public static Node getFragmentDef(Node fragmentNode) {
    // Only the first fragmentDef child is used. Returns null when the fragment node has none yet,
    // for example before its children are created.
    return fragmentNode.getChildren(null, "http://xmlns.oracle.com/adf/mf/amx", "fragmentDef").findFirst().orElse(null);
  }

  /**
   * Find a popup node with the passed in id, starting from the passed
   * in node. Note that this fragment def node may not be the parent of
   * the popup, because the popup might belong to a nested fragment.
   * <p>
   * The process goes like this:
   * <p>
   * <ol>
   * <li>Examine the fragment's popup information to see if the popup id
   * is defined locally or within a child fragment
   * <li>If the popup is local, find the popup with the appropriate id
   * in the fragment def.
   * <li>If the popup is in a nested fragment, then get the fragmentDef
   * from the relative node, then follow the algorithm on the fragment
   * def node, i.e. recursively call this method passing the child
   * fragment's fragmentDef.</p>
   * @param fragmentDefNode fragment def node representing the
   * fragment within which we want to search for the popup
   * @param popupId id to match on popup
   * @return {@code Node} if an {@code popup} with the requested id is
   * found; null if no popup with that id was found
   */
  public static Node findPopup(Node fragmentDefNode,
                               String popupId) {
    Node popupNode = null;
    @SuppressWarnings("unchecked")
    Map<String, Object> popupInformation = (Map<String, Object>)fragmentDefNode.getAttribute("_popupInformation");
    // With no popup information nothing is searched and null is returned.
    if (popupInformation != null) {
      Object value = popupInformation.get(popupId);
      // An id missing from the map yields a null value, which is not a String, so a local search
      // is still attempted.
      boolean isReference = value instanceof String;
      if (!isReference) {
        // The popup is defined in this fragment
        popupNode = _findLocalPopup(fragmentDefNode, popupId);
      } else {
        // The referenced popup is defined in a child fragment
        String reference = value.toString();
        // A reference without a colon resolves to nothing, and null is returned.
        int refIndex = reference.indexOf(":");
        if (refIndex >= 0) {
          // Get the reference from the child fragment's fragment ID
          String fragmentId = reference.substring(0, refIndex);
          // Splits at the first colon only. For example, "f1:p2" gives fragment "f1" and popup
          // "p2". Any further colons stay in the popup id and must be a key of the child
          // fragment's own map.
          String nestedPopupId = reference.substring(refIndex + 1);
          // Get the child fragment's fragmentDef and look there for the popup identified by nestedPopupId
          Node nestedFragmentDefNode = _findFragmentDef(fragmentDefNode, fragmentId);
          if (nestedFragmentDefNode != null) {
            // Recursion ends at a fragment that owns the popup or that has no usable entry for it.
            popupNode = findPopup(nestedFragmentDefNode, nestedPopupId);
          }
        }
      }
    }
    return popupNode;
  }


  /**
   * Add an attribute named "_popupInformation" to this node that
   * contains a map of popup ids to either (a) popup references (if
   * the popup is defined in a child fragment), or (b) a boolean
   * value of "true". Note that the actual child fragments haven't
   * been created yet since only the tag content is available at
   * this point.
   * @param node Node
   */
  @Override
  protected void initializeAttributes(Node node) {
    // Runs the inherited attribute setup before adding the popup map.
    super.initializeAttributes(node);

    Tag fragmentDefTag = node.getTag();
    // Look for the fragment's fragment metadata tag
    Optional<Tag> metaDataTag = fragmentDefTag.findChildren("http://xmlns.oracle.com/adf/mf/amx/fragment", "fragment").findFirst();
    // Create a map from popup ID to simple boolean if the popup is owned by this fragment, or 
    // the popup reference if the popup is owned by a child fragment.
    Map<String, Object> popupInformation = new HashMap<>();

    if (metaDataTag.isPresent()) {
      metaDataTag.get().findChildren("http://xmlns.oracle.com/adf/mf/amx/fragment", "popup").
        forEach(
          popupTag -> {
          // Store each popup id
          String popupId = _getTextContent(popupTag, "popup-id");
          // Popup entries without popup-id are skipped. A repeated id keeps the last entry.
          if (popupId != null) {
            // If there's a reference to a popup in a child fragment, record
            // the child fragment id along with the id of the popup in that fragment;
            // otherwise record a simple boolean value, indicating the popup is
            // just in this fragment
            String ref = _getTextContent(popupTag, "ref");
            popupInformation.put(popupId, ref == null ? true : ref);
          }
        });
    }
    // Stored even when empty, so findPopup can tell "no popups declared" apart from "not
    // initialized".
    node.setAttribute("_popupInformation", popupInformation);
  }

  /**
   * Create all children defined for this &lt;amx:fragmentDef> node
   * @param node AMX Node
   */
  @Override
  protected void createChildren(Node node) {
    // Create the load bundle children first, then all other children
    // except the fragment metadata
    createStampedChildren(node,
                          null, true,
                          Collections.<String>emptySet(),
                          null,
                          (parent, key, childTag, facetName) ->
                          LoadBundleTagHandler.__isLoadBundleTag(childTag));

    // The second pass excludes both load bundles and the fragment metadata. This keeps load
    // bundles from being created twice and keeps the metadata tag from ever becoming a node.
    createStampedChildren(node, null, true,
                          null, null,
                          (parent, key, childTag, facetName) ->
                          (!"fragment".equals(childTag.getName()) || !"http://xmlns.oracle.com/adf/mf/amx/fragment".equals(childTag.getNamespace())) &&
                          !LoadBundleTagHandler.__isLoadBundleTag(childTag));
  }

  /**
   * Finds the nested fragment node with the passed in relative id and
   * returns its fragmentDef node.
   * @param fragmentDefNode start node from which to search for the internal
   * fragmentDef
   * @param fragmentId id of internal fragment
   * @return {@code Node} fragmentDef node for the requested node within the
   * document; null if the fragment was not found
   */
  private static Node _findFragmentDef(Node fragmentDefNode,
                                       String fragmentId) {
    // Get the fragment node from the relative fragment ID
    Node nestedFragment = fragmentDefNode.findRelativeNode(fragmentId);
    return nestedFragment == null ? null : getFragmentDef(nestedFragment);
  }

  /**
   * Returns the text content in the child of the passed in tag
   * @param tag parent tag whose child tag we want to retrieve
   * @param childTagName local name of the child tag
   * @return the trimmed text content if the child is found, null otherwise
   */
  private String _getTextContent(Tag tag,
                                 String childTagName) {
    Optional<Tag> childTag = tag.findChildren("http://xmlns.oracle.com/adf/mf/amx/fragment", childTagName).findFirst();
    if (childTag.isPresent()) {
      String textContent = childTag.get().getTextContent();
      if (textContent != null) {
        return textContent.trim();
      }
    }
    return null;
  }

  private static Node _findLocalPopup(Node fragmentDefNode,
                                      String popupId) {
    // Matches on the tag's id attribute. The first of several popups sharing an id wins.
    return fragmentDefNode.getChildren(null, "http://xmlns.oracle.com/adf/mf/amx", "popup").
      filter(node -> popupId.equals(node.getTag().getAttribute("id"))).
      findFirst().orElse(null);
  }
}
