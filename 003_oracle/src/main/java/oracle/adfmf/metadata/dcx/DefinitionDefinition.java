/*
 * Abstract wrapper for a node that exposes its xmlns attribute and leaves each subclass to report
 * its name.
 */
package oracle.adfmf.metadata.dcx;

import oracle.adfmf.util.XmlAnyDefinition;

public abstract class DefinitionDefinition extends XmlAnyDefinition {

    public DefinitionDefinition(XmlAnyDefinition xmlAnyDefinition) {
        super(xmlAnyDefinition);
    }

    public String getXmlns() {
        return (String) getAttributeValue("xmlns");
    }

    public abstract String getName();
}
