package oracle.maf.api.amx.metadata;

/**
 * Metadata of a value attribute of a tag.
 */
public interface AttributeDefinition {

    String getName();

    /**
     * Whether the value is evaluated and kept on the node.
     */
    boolean isEvaluated();

    boolean isElSupported();

    boolean isValidationSupported();

    boolean shouldSerialize();
}
