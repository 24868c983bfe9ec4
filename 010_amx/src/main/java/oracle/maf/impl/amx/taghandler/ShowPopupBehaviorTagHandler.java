/*
 * Opens the target popup when the behavior's event fires, by setting its open flag through
 * PopupTagHandler, which then creates the popup's children.
 */
package oracle.maf.impl.amx.taghandler;

import oracle.adfmf.amx.event.AMXEvent;
import oracle.maf.api.amx.Node;

/**
 * Handler for amx:showPopupBehavior
 */
public class ShowPopupBehaviorTagHandler extends BasePopupBehaviorTagHandler {
    public ShowPopupBehaviorTagHandler() {
        super();
    }

    @Override
    protected void handlePopupEvent(Node behaviorNode, Node popupNode,
                                    String eventName, AMXEvent event) {
        PopupTagHandler.setOpen(popupNode, true);
    }
}
