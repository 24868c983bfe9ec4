/*
 * Wraps one page entry of the pageMap section, matched by path in ApplicationDefinition, and reads
 * its path and usageId attributes.
 */
package oracle.adfmf.metadata.cpx;

import oracle.adfmf.util.XmlAnyDefinition;

public class PageMapDefinition extends XmlAnyDefinition {
    public PageMapDefinition(XmlAnyDefinition any) {
        super(any, _ATTRIBUTES, _CHILDREN);
    }

    public String getPath() {
        return getAttributeStringValue("path");
    }

    public String getUsageId() {
        return getAttributeStringValue("usageId");
    }

    private static final String[] _ATTRIBUTES = { "usageId", "path" };

    private static final String[] _CHILDREN = {};
}
