/*
 * Whenever an event matching the behavior's type arrives, closes the resolved popup by setting its
 * open state to false through PopupTagHandler.
 */
package oracle.maf.impl.amx.taghandler;

import oracle.adfmf.amx.event.AMXEvent;
import oracle.maf.api.amx.Node;

/**
 * Concrete implementation of {@code TagHandler}
 * for correctly handling closePopupBehavior.
 * 
 */
public class ClosePopupBehaviorTagHandler extends BasePopupBehaviorTagHandler
{
  public ClosePopupBehaviorTagHandler()
  {
    super();
  }

  @Override
  protected void handlePopupEvent(Node node, Node popupNode, String topic,
                                  AMXEvent event)
  {
    PopupTagHandler.setOpen(popupNode, false);
  }
}
