package oracle.maf.api.amx.metadata;

/**
 * Metadata of an attribute bound to a method.
 */
public interface MethodDefinition {

    /**
     * Name of the attribute holding the method expression.
     */
    String getAttributeName();

    Class<?> getReturnType();

    Class<?>[] getParameterTypes();
}
