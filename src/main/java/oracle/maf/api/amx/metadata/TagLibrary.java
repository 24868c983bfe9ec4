package oracle.maf.api.amx.metadata;

/**
 * The tag definitions of one namespace.
 */
public interface TagLibrary {

    String getNamespace();

    Iterable<String> getTagNames();

    /**
     * @return The definition of the named tag, or null
     */
    TagDefinition getTag(String name);
}
