package oracle.maf.impl.amx.metadata;

import oracle.maf.api.amx.metadata.ActionDefinition;

/**
 * The action attribute: a method without parameters (or a literal outcome) whose result is the
 * navigation outcome.
 */
public class ActionDefinitionImpl extends MethodDefinitionImpl implements ActionDefinition {

    public ActionDefinitionImpl(String attributeName) {
        super(attributeName, Object.class, new Class<?>[0]);
    }
}
