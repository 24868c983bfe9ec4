/*
 * Wraps one dc entry from the dataControlUsages section, as built by ApplicationDefinition's
 * lookup, and reads its id and path attributes.
 */
package oracle.adfmf.metadata.cpx;

import oracle.adfmf.util.XmlAnyDefinition;

public class DataControlUsageDefinition extends XmlAnyDefinition {
    public DataControlUsageDefinition(XmlAnyDefinition any) {
        super(any, _ATTRIBUTES, _CHILDREN);
    }

    public String getId() {
        return getAttributeStringValue("id");
    }

    public String getPath() {
        return getAttributeStringValue("path");
    }

    private static final String[] _ATTRIBUTES = { "id", "path" };

    private static final String[] _CHILDREN = {};
}
