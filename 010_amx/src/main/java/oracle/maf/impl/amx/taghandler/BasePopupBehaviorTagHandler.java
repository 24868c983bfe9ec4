/*
 * Resolves the popup that a behavior targets through its popupId and passes it to a subclass hook.
 * This happens only for events whose name matches the behavior's type. The search starts at the
 * nearest view or fragmentDef at or above the behavior. A plain id is matched against the popup
 * children there, while an id of the form fragment:popup first locates the fragment node and then
 * the popup inside it.
 */
package oracle.maf.impl.amx.taghandler;

import java.util.Objects;

import oracle.adfmf.amx.event.AMXEvent;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.Tag;

/**
 * Super class for all {@code TagHandler}s that deal with
 * popup behaviors.
 * 
 */
abstract class BasePopupBehaviorTagHandler extends BaseActionListenerHandler
{
  /**
   * Constructor.
   */
  public BasePopupBehaviorTagHandler()
  {
    super();
  }

  @Override
  protected final void handleFilteredAmxEvent(Node node, String eventName,
                                              AMXEvent amxEvent)
  {
    // A missing popupId, scope or popup leaves the event unhandled, without an error.
    Node popup = _findPopupNode(node);
    if (popup != null)
      handlePopupEvent(node, popup, eventName, amxEvent);
 }

  /**
   * Context-specific popup handling for this behavior.
   * 
   * @param node the {@code Node} for the associated behavior
   * @param popupNode the {@code Node} for the popup
   * @param topic the event topic
   */
  protected abstract void handlePopupEvent(Node node, Node popupNode,
                                           String topic, AMXEvent event);

  private Node _findPopupNode(Node behaviorNode)
  {
    // Objects.toString turns a non-string value into its string form and keeps null as null.
    String popupId = Objects.toString(behaviorNode.getAttribute("popupId"), null);
    
    if (popupId == null)
      return null;

    Node viewOrFragDef = _findPopupParent(behaviorNode);
    if (viewOrFragDef == null)
      return null;

    return _findPopupNode(viewOrFragDef, popupId);
  }

  private Node _findPopupNode(Node fromNode, String popupId)
  {
    // Only the first colon splits the id. "f1:p1" finds fragment f1 and popup p1, while "a:b:c"
    // looks up popup "b:c" inside fragment a.
    int index = popupId.indexOf(":");

    if (index == -1)
    {
      // Only direct popup children are searched, matched by the id written on each popup's tag.
      return fromNode
        .getChildren((String)null, "http://xmlns.oracle.com/adf/mf/amx", "popup")
        .filter((popupNode) -> popupId.equals(
          popupNode.getTag().getAttribute("id")))
        .findFirst()
        .orElse(null);
    }

    // Popup inside a fragment
    String fragmentId = popupId.substring(0, index);
    Node fragmentNode = fromNode.findRelativeNode( fragmentId);

    return (fragmentNode == null) ? null :
           FragmentDefTagHandler.findPopup(FragmentDefTagHandler.getFragmentDef(fragmentNode),
                                            popupId.substring(index + 1));
  }
                                        
  /**
   * The starting node itself is checked first, so a behavior placed directly on a view tag would
   * use that view.
   */
  private Node _findPopupParent(Node fromNode)
  {
    Node n = fromNode;
    while (n != null)
    {
      if (_isViewOrFragmentDef(n))
        return n;

      n = n.getParent();
    } 

    return null;
  }                                     

  private boolean _isViewOrFragmentDef(Node node)
  {
    Tag tag = node.getTag();
    String tagName = tag.getName();

    return ("http://xmlns.oracle.com/adf/mf/amx".equals(tag.getNamespace()) &&
            ("view".equals(tagName) || "fragmentDef".equals(tagName)));
  }
}
