package oracle.maf.api.amx.metadata;

import java.util.Set;

import oracle.maf.api.amx.taghandler.TagHandler;

/**
 * Metadata of a tag: its handler, attributes, methods, events, action and facets.
 */
public interface TagDefinition {

    String getName();

    TagHandler getTagHandler();

    Set<String> getFacetNames();

    Iterable<String> getAttributeNames();

    /**
     * @return The definition of the attribute, or null if the tag does not declare it
     */
    AttributeDefinition getAttribute(String name);

    /**
     * Names of the method attributes, events and action included.
     */
    Iterable<String> getMethodNames();

    /**
     * @return The definition of the method attribute, or null if the tag does not declare it
     */
    MethodDefinition getMethod(String name);

    Iterable<EventDefinition> getEvents();

    /**
     * @return The action of the tag, or null
     */
    ActionDefinition getActionDefinition();

    /**
     * @return The first attribute that supports validation, or null
     */
    AttributeDefinition getAttributeToValidate();

    boolean isNamingContainer();

    boolean shouldSerialize();

    boolean shouldSerializeTextContent();
}
