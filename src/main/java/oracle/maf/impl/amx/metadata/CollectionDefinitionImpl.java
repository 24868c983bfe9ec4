/*
 * Adds to the attribute definition the names of the row EL variable attribute and the limit
 * attributes, whether children are stamped, and the stamped facets.
 */
package oracle.maf.impl.amx.metadata;

import java.util.Collections;
import java.util.Set;

import oracle.maf.api.amx.metadata.CollectionDefinition;

/**
 * Definition of a collection attribute: evaluated, EL-bound, not validated. The limit arguments
 * name the attributes of the tag that hold the limits.
 */
public class CollectionDefinitionImpl extends AttributeDefinitionImpl implements CollectionDefinition {

    public CollectionDefinitionImpl(String name, String elAttribute, String startAt, String initialLimit,
                                    String limit, boolean children, boolean serialize, Set<String> facets) {
        // Fixes the inherited flags so a collection attribute is evaluated and EL-bound and never
        // validated; only serialization is left to the caller.
        super(name, true, true, false, serialize);
        _elAttribute = elAttribute;
        _initialLimit = initialLimit;
        _limit = limit;
        _children = children;
        // A null facets argument becomes an empty set, so getStampedFacets never returns null. A
        // set that is passed in is kept by reference.
        _facets = facets == null ? Collections.emptySet() : facets;
    }

    /**
     * The collection attribute's name is the definition's own name, so getAttributeName and
     * getName always agree.
     */
    public String getAttributeName() {
        return getName();
    }

    public String getElAttribute() {
        return _elAttribute;
    }

    /**
     * Returns the name of the attribute on the tag that holds the limit, not the limit itself; its
     * value must be read from the tag.
     */
    public String getInitialLimitAttribute() {
        return _initialLimit;
    }

    public String getLimitAttribute() {
        return _limit;
    }

    public boolean hasStampedChildren() {
        return _children;
    }

    public Set<String> getStampedFacets() {
        return _facets;
    }

    private final String _elAttribute;
    private final String _initialLimit;
    private final String _limit;
    private final boolean _children;
    private final Set<String> _facets;
}
