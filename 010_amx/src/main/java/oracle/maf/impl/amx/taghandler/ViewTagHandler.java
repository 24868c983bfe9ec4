/*
 * Creates a view's child nodes in two passes, so every loadBundle child exists before any other
 * child is built.
 */
package oracle.maf.impl.amx.taghandler;

import java.util.Collections;

import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.taghandler.UITagHandler;

public class ViewTagHandler extends UITagHandler {
    public ViewTagHandler() {
        super();
    }

    /**
     * The first pass gives no facet names and admits only loadBundle tags.
     */
    @Override
    protected void createChildren(Node node) {
        // loadBundle children first, then all other children
        createStampedChildren(node,
                              null,
                              true,
                              Collections.emptySet(),
                              null,
                              (parent, stamped, child, facetName) -> LoadBundleTagHandler.__isLoadBundleTag(child));
        // The second pass gives the tag definition's facet names and admits every non-loadBundle
        // child, so each child is created in exactly one pass.
        createStampedChildren(node,
                              null,
                              true,
                              getTagDefinition(node.getTag()).getFacetNames(),
                              null,
                              (parent, stamped, child, facetName) -> !LoadBundleTagHandler.__isLoadBundleTag(child));
    }
}
