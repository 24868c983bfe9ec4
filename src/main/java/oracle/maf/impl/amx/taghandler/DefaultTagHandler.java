package oracle.maf.impl.amx.taghandler;

import oracle.maf.api.amx.taghandler.UITagHandler;

/**
 * Handler of the tags that no tag library defines: a UI tag whose attributes, listeners and action
 * are those inferred by the default tag definition.
 */
public class DefaultTagHandler extends UITagHandler {
    public DefaultTagHandler() {
        super();
    }
}
