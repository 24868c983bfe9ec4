package oracle.maf.api.amx;

import java.util.Set;
import java.util.stream.Stream;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.amx.metadata.TagDefinition;
import oracle.maf.api.amx.metadata.TagLibrary;
import oracle.maf.api.amx.metadata.TagLibraryFactory;
import oracle.maf.api.amx.taghandler.TagHandler;

/**
 * Base class for tag providers that allow generic access to {@code View} contents.
 * {@link Tag Tags} are used to create {@link Node Nodes}.
 */
public abstract class Tag {

    /**
     * Return all attributes.
     *
     * @return All attributes for a tag
     */
    public abstract Set<String> getAttributeNames();

    /**
     * Return the requested attribute.
     *
     * @param attributeName The attribute used to retrieve the value
     * @return The value which needs to be evaluated, or {@code null}
     */
    public abstract String getAttribute(final String attributeName);

    /**
     * Retrieve the parent node.
     *
     * @return The parent of the current Tag, or {@code null} if at top level
     */
    public abstract Tag getParent();

    /**
     * Retrieve all children of this tag.
     *
     * @return This method returns A Stream representing all children of a Tag.
     */
    public abstract Stream<Tag> getChildren();

    /**
     * Find an ancestor by the given namespace and tag name.
     *
     * @param namespace The namespace
     * @param tagName   The tag name
     * @return The found Tag, or {@code null}
     */
    public abstract Tag findAncestor(final String namespace, final String tagName);

    public abstract Stream<Tag> findChildren(final String namespace, final String localName);

    /**
     * Check if the tag represents a facet of a parent tag.
     *
     * @return {@code true} in case this tag represents a facet
     */
    public abstract boolean isFacet();

    /**
     * The namespace of the tag.
     *
     * @return The namespace of the tag, or {@code null}
     */
    public abstract String getNamespace();

    /**
     * The name of the tag.
     *
     * @return The name of the tag.
     */
    public abstract String getName();

    /**
     * Get the text content of this Node. If the tag does not support a
     * text content, {@code null} is returned.
     *
     * @return The inner text, or {@code null}
     */
    public abstract String getTextContent();

    /**
     * @return the Tag definition for this tag
     */
    public TagDefinition getTagDefinition() {
        // The instance form delegates to the static lookup, so the result is re-resolved on every
        // call.
        return getTagDefinition(this);
    }

    public abstract boolean visit(final VisitCallback callback);

    /**
     * Final callback interface used by {@link #visit}.
     */
    @FunctionalInterface
    public interface VisitCallback {

        /**
         * Visit the given Tag and return the visit result.
         *
         * @param tag The node to visit
         * @return The result determines how to handle the hierarchy of the Node.
         */
        VisitResult visit(Tag tag);
    }

    /**
     * Resolution order: the library is looked up by the raw namespace, then the definition by the
     * tag name within that library. An unknown namespace silently yields a default definition. A
     * known namespace with an unknown tag name logs a warning first and then yields a default
     * definition.
     */
    public static TagDefinition getTagDefinition(Tag tag) {
        final TagLibraryFactory tagLibraryFactory = TagLibraryFactory.getInstance();

        // the TagLibrary is looked up by the raw namespace of the tag
        final TagLibrary library = tagLibraryFactory.getTagLibrary(tag.getNamespace());
        TagDefinition tagDef;
        if (library == null) {
            tagDef = tagLibraryFactory.createDefaultTagDefinition(tag);
        } else {
            tagDef = library.getTag(tag.getName());
            if (tagDef == null) {
                // we don't know what to do with this tag, so just create a default tag definition for it
                Trace.logWarning(Utility.AMXLogger, Tag.class, "getTagDefinition", "oracle.adfmf.resource.AMXInfoBundle", "ADF-MF-40114", new Object[]{tag.getNamespace(), tag.getName()});
                tagDef = tagLibraryFactory.createDefaultTagDefinition(tag);
            }
        }
        return tagDef;
    }

    /**
     * Retrieve the tag handler instance to handle this Tag.
     *
     * @return The tag handler of the tag definition of this instance.
     */
    public TagHandler getTagHandler() {
        return getTagDefinition().getTagHandler();
    }
}
