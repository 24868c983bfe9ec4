package oracle.maf.api.amx.taghandler;

import oracle.maf.api.amx.Node;

/**
 * Handler for non-UI tags (behaviors, listeners, bundles): attributes are initialized and children
 * created as by {@link AbstractTagHandler}, and the tag has no rendered attribute.
 */
public class GenericTagHandler extends AbstractTagHandler {

    public GenericTagHandler() {
        super();
    }

    @Override
    public boolean isRenderedAttributeSupported(Node node) {
        return false;
    }
}
