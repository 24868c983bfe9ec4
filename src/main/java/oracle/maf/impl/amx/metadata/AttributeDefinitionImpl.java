/*
 * Immutable holder of one attribute's name and four flags, fixed in the constructor and returned
 * unchanged by the getters that AttributeDefinition declares.
 */
package oracle.maf.impl.amx.metadata;

import oracle.maf.api.amx.metadata.AttributeDefinition;

/**
 * Definition of a value attribute of a tag.
 */
public class AttributeDefinitionImpl implements AttributeDefinition {

    /**
     * Values are stored as given, with no checks, so a null name stays null. The four booleans
     * share one type, so arguments passed in the wrong order still compile.
     */
    public AttributeDefinitionImpl(String name, boolean evaluate, boolean supportsEl, boolean supportsValidation,
                                   boolean serialize) {
        _name = name;
        _evaluate = evaluate;
        _supportsEl = supportsEl;
        _supportsValidation = supportsValidation;
        _serialize = serialize;
    }

    public String getName() {
        return _name;
    }

    public boolean isEvaluated() {
        return _evaluate;
    }

    public boolean isElSupported() {
        return _supportsEl;
    }

    public boolean isValidationSupported() {
        return _supportsValidation;
    }

    public boolean shouldSerialize() {
        return _serialize;
    }

    private final String _name;
    private final boolean _evaluate;
    private final boolean _supportsEl;
    private final boolean _supportsValidation;
    private final boolean _serialize;
}
