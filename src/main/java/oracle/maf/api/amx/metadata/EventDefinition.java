package oracle.maf.api.amx.metadata;

/**
 * A listener attribute invoked when the event of the given name reaches the node.
 */
public interface EventDefinition extends MethodDefinition {

    String getEventName();
}
