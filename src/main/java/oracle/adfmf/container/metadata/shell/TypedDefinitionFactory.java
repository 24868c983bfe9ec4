package oracle.adfmf.container.metadata.shell;

import oracle.adfmf.util.XmlAnyDefinition;

/**
 * Builds the typed definition for a parsed shell metadata element.
 */
public interface TypedDefinitionFactory {

    XmlAnyDefinition createTypedDefinition(XmlAnyDefinition any);
}
