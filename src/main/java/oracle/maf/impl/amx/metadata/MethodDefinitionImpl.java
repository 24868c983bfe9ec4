/*
 * Holds the attribute name of a method binding together with the return type and parameter types
 * the bound method must have. The three values are set once in the constructor and are read back
 * unchanged by the getters.
 */
package oracle.maf.impl.amx.metadata;

import oracle.maf.api.amx.metadata.MethodDefinition;

/**
 * Definition of an attribute bound to a method of the given signature.
 */
public class MethodDefinitionImpl implements MethodDefinition {

    public MethodDefinitionImpl(String name, Class<?> returnType, Class<?>[] parameterTypes) {
        _name = name;
        _returnType = returnType;
        // The array is kept as passed, not copied, so a caller that changes it later also changes
        // what getParameterTypes returns.
        _parameterTypes = parameterTypes;
    }

    public String getAttributeName() {
        return _name;
    }

    public Class<?> getReturnType() {
        return _returnType;
    }

    public Class<?>[] getParameterTypes() {
        return _parameterTypes;
    }

    private final String _name;
    private final Class<?> _returnType;
    private final Class<?>[] _parameterTypes;
}
