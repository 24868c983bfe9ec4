/*
 * Builds a popup's child nodes lazily: they exist only while the private _renderPopup attribute is
 * true. setOpen flips that flag, creating the children on open and removing all children on close.
 */
package oracle.maf.impl.amx.taghandler;

import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.taghandler.UITagHandler;

public class PopupTagHandler extends UITagHandler {
    private static final String _OPEN_ATTRIBUTE = "_renderPopup";

    public PopupTagHandler() {
        super();
    }

    /**
     * Don't add child tags unless popup is shown
     */
    @Override
    protected void createChildren(Node node) {
        if (Boolean.TRUE.equals(node.getAttribute(_OPEN_ATTRIBUTE))) {
            super.createChildren(node);
        }
    }

    /**
     * Does nothing when the flag already equals open, so a repeated open does not create the
     * children twice. The cast requires popupNode's handler to be a PopupTagHandler.
     */
    public static void setOpen(Node popupNode, boolean open) {
        boolean currentValue = (Boolean.TRUE.equals(popupNode.getAttribute(_OPEN_ATTRIBUTE)));
        if (currentValue != open) {
            popupNode.setAttribute(_OPEN_ATTRIBUTE, open);
            if (open){
                ((PopupTagHandler) popupNode.getTagHandler()).createChildren(popupNode);
            } else {
                // Discard children to keep tree smaller
                popupNode.removeAllChildren();
            }
        }
    }
}
