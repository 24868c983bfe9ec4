/*
 * Abstract wrapper for a data control's source node; each subclass supplies its list of definition
 * entries.
 */
package oracle.adfmf.metadata.dcx;

import java.util.List;

import oracle.adfmf.util.XmlAnyDefinition;

public abstract class SourceDefinition extends XmlAnyDefinition {
    public SourceDefinition(XmlAnyDefinition xmlAnyDefinition) {
        super(xmlAnyDefinition);
    }

    public abstract List getDefinitionDefinitions();
}
