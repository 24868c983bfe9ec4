package oracle.maf.api.amx.metadata;

/**
 * The action attribute of a tag, whose result is the navigation outcome.
 */
public interface ActionDefinition extends MethodDefinition {
}
