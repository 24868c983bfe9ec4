package oracle.maf.api.amx.metadata;

import oracle.maf.api.amx.Tag;
import oracle.maf.api.amx.UtilityFactory;

/**
 * Gives the tag libraries by namespace and definitions for tags that no library knows.
 */
public abstract class TagLibraryFactory {

    protected TagLibraryFactory() {
    }

    public static TagLibraryFactory getInstance() {
        return UtilityFactory.getInstance().getTagLibraryFactory();
    }

    /**
     * @param namespace The namespace of the library
     * @return The library, or null if no library has this namespace
     */
    public abstract TagLibrary getTagLibrary(String namespace);

    /**
     * Builds a definition for a tag that has no definition in any library.
     */
    public abstract TagDefinition createDefaultTagDefinition(Tag tag);
}
