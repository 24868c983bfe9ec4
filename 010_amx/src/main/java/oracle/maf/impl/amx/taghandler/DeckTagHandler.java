/*
 * Renders only one child tag of the deck at a time, chosen by the displayedChild id or, when that
 * is unset, the first child tag. The chosen tag's id is cached in a private node attribute that is
 * excluded from serialization. An attribute change then rebuilds the children only when the
 * displayed tag actually differs.
 */
package oracle.maf.impl.amx.taghandler;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.NodeFactory;
import oracle.maf.api.amx.Tag;
import oracle.maf.api.amx.taghandler.UITagHandler;

public class DeckTagHandler
  extends UITagHandler
{
  private static final String _DISPLAYED_TAG_ID = "_displayedTagId";
  
  public DeckTagHandler()
  {
    super();
  }

  @Override
  public boolean shouldSerializeAttribute(Node nodeState, String name)
  {
    return (super.shouldSerializeAttribute(nodeState, name) &&
            !_DISPLAYED_TAG_ID.equals(name));
  }

  @Override
  public void attributesAffected(Node nodeState,
                                 Map<String,Object> changes,
                                 List<ProviderChangeEvent> providerChanges)
  {
    super.attributesAffected(nodeState, changes, providerChanges);

    // Skipped while the node is not rendered; createChildren sets the cache when the node is
    // built.
    if (nodeState.isRendered() && hasAttributeChanged(nodeState,
                                     "displayedChild",
                                      changes))
    {
      Tag displayedTag = _getDisplayedTag(nodeState);
      String displayedTagId = (displayedTag == null) ?
                              null : displayedTag.getAttribute("id");

      // Comparing ids avoids a rebuild when displayedChild changes but resolves to the same tag.
      // An unknown id resolves to null, so the children are cleared and the cache is set to null.
      if (!Objects.equals(displayedTagId,
                          nodeState.getAttribute(_DISPLAYED_TAG_ID)))
      {
        nodeState.removeAllChildren();

        if (displayedTag != null)
        {
          NodeFactory.getInstance().createNode(nodeState, null,
                                               displayedTag, null,
                                               nodeState.getFeatureId(),
                                               null);
        }

        // Kept in step with the created child so that the next comparison is correct.
        _setDisplayedTagId(nodeState, displayedTag);
      }
    }
  }

  @Override
  protected void createChildren(Node nodeState)
  {
    Tag displayedTag = _getDisplayedTag(nodeState);

    if (displayedTag != null)
    {
      NodeFactory.getInstance().createNode(nodeState, null,
                                           displayedTag, null,
                                           nodeState.getFeatureId(),
                                           null);
    }

    _setDisplayedTagId(nodeState, displayedTag);
  }

  private Tag _getDisplayedTag(Node node)
  {
    // With no displayedChild the filter accepts every child, so the first child tag is shown even
    // if it has no id.
    final String displayedChildId = (String)node.getAttribute("displayedChild");

    Optional<Tag> tagResult = node.getTag().getChildren().
      filter((Tag childTag) -> 
             (displayedChildId == null || 
              displayedChildId.equals(childTag.getAttribute("id")))).findFirst();

    return tagResult.orElse(null);
  }
  
  private void _setDisplayedTagId(Node node, Tag displayedTag)
  {
    node.setAttribute(_DISPLAYED_TAG_ID,
                      (displayedTag == null) 
                       ? null 
                       : displayedTag.getAttribute("id"));
  }
}
