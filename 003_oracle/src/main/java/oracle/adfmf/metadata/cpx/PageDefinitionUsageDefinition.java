/*
 * Wraps one page entry from the pageDefinitionUsages section, as built by ApplicationDefinition's
 * lookup, and reads its id and path attributes.
 */
package oracle.adfmf.metadata.cpx;

import oracle.adfmf.util.XmlAnyDefinition;

public class PageDefinitionUsageDefinition extends XmlAnyDefinition {
    public PageDefinitionUsageDefinition(XmlAnyDefinition any) {
        super(any, _ATTRIBUTES, _CHILDREN);
    }

    public String getId() {
        return getAttributeStringValue("id");
    }

    public String getPath() {
        return getAttributeStringValue("path");
    }

    /**
     * Only id and path have getters here; the other names are just passed to the base class.
     */
    private static final String[] _ATTRIBUTES =
        { "id", "path", "xmlns", "version", "Package", "SeparateXMLFiles", "ClientType" };

    private static final String[] _CHILDREN = { "DataControlUsages", "PageMap", "PageDefinitionUsages" };
}
