package oracle.maf.impl.amx.taghandler;

import java.util.Objects;

import oracle.adfmf.amx.event.AMXEvent;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.taghandler.GenericTagHandler;
import oracle.maf.impl.amx.ViewImpl;

/**
 * Super class for {@code TagHandler}s that only handle events
 * matching their 'type' attribute.
 * 
 */
public abstract class BaseActionListenerHandler extends GenericTagHandler
{

  /**
   * This method is final so subclasses only ever see events whose name equals the resolved type
   * attribute. Objects.equals also lets a null event name match a null type.
   */
  @Override
  public final void handleAmxEvent(Node nodeState, String eventName,
                                   AMXEvent amxEvent)
  {
    if (Objects.equals(getTypeAttribute(nodeState),eventName))
    {
      handleFilteredAmxEvent(nodeState, eventName, amxEvent);
    }
  }

  protected abstract void handleFilteredAmxEvent(Node node, String topic,
                                                 AMXEvent event);
  
  /**
   * Gets the 'type' attribute of a {@code Node},
   * which defaults to "action" if not set.
   * 
   * @param node the {@code Node} where the attribute
   * is defined
   * 
   * @return string with the attribute value
   */
  protected final String getTypeAttribute(Node node)
  {
    // An absent type means "action". Non-string values are compared through their toString form.
    String type = Objects.toString(node.getAttribute("type"),"action");
    // The layout direction is read on every call, so swipeStart and swipeEnd follow the view's
    // current direction.
    boolean rtl = ViewImpl.getInstance(node.getFeatureId()).isRightToLeft();

    // swipeStart works like swipeLeft and swipeEnd works like swipeRight
    // for left-to-right layouts; the directions are swapped for
    // right-to-left layouts.
    if ("swipeStart".equals(type))
      type = rtl ? "swipeRight" : "swipeLeft";
    else if ("swipeEnd".equals(type))
      type = rtl ? "swipeLeft" : "swipeRight";

    return type;
  }  
}
