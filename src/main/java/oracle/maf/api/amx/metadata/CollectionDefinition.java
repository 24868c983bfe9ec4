package oracle.maf.api.amx.metadata;

import java.util.Set;

/**
 * Metadata of an attribute holding a collection whose rows stamp the children of the tag.
 */
public interface CollectionDefinition extends AttributeDefinition {

    /**
     * Name of the collection attribute itself.
     */
    String getAttributeName();

    /**
     * Name of the attribute giving the EL variable of a row.
     */
    String getElAttribute();

    String getInitialLimitAttribute();

    String getLimitAttribute();

    boolean hasStampedChildren();

    Set<String> getStampedFacets();
}
