/*
 * Loads a resource bundle when a loadBundle node's attributes are initialized, naming it by
 * basename and exposing it under var through Model.loadBundle; __isLoadBundleTag recognizes this
 * tag by name and AMX namespace.
 */
package oracle.maf.impl.amx.taghandler;

import oracle.adfmf.framework.api.Model;
import oracle.maf.api.amx.Node;
import oracle.maf.api.amx.Tag;
import oracle.maf.api.amx.taghandler.GenericTagHandler;

public class LoadBundleTagHandler extends GenericTagHandler {

    private static final String _TAG_NAME = "loadBundle";

    @Override
    protected void initializeAttributes(final Node node) {
        super.initializeAttributes(node);

        final String basename = (String)node.getAttribute("basename");
        final String var = (String)node.getAttribute("var");
        Model.loadBundle(basename, var);
    }

    static boolean __isLoadBundleTag(final Tag tag) {
        return _TAG_NAME.equals(tag.getName()) && "http://xmlns.oracle.com/adf/mf/amx".equals(tag.getNamespace());
    }
}
