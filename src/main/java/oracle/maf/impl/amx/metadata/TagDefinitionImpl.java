/*
 * Collects everything known about one tag: its flags, its handler, and its attributes, methods,
 * events, action and facets, all added one at a time after construction. addMethod also sorts each
 * method by kind, so events and the action can be read both by attribute name and through their
 * own getters. The getters return the live collections, so a definition read while still being
 * filled shows only what has been added so far.
 */
package oracle.maf.impl.amx.metadata;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.maf.api.amx.metadata.ActionDefinition;
import oracle.maf.api.amx.metadata.AttributeDefinition;
import oracle.maf.api.amx.metadata.EventDefinition;
import oracle.maf.api.amx.metadata.MethodDefinition;
import oracle.maf.api.amx.metadata.TagDefinition;
import oracle.maf.api.amx.taghandler.TagHandler;

/**
 * Definition of a tag as read from a tag library or inferred from a tag instance. Attributes and
 * methods keep the order in which they were added.
 */
public class TagDefinitionImpl implements TagDefinition {

    public TagDefinitionImpl(String name, boolean namingContainer, boolean serialize, boolean serializeTextContent,
                             TagHandler handler) {
        _name = name;
        _namingContainer = namingContainer;
        _serialize = serialize;
        _serializeTextContent = serializeTextContent;
        _handler = handler;
    }

    public String getName() {
        return _name;
    }

    public TagHandler getTagHandler() {
        return _handler;
    }

    /**
     * The facet set is a HashSet, so facet names come back in no fixed order, unlike attributes
     * and methods.
     */
    public Set<String> getFacetNames() {
        return _facets;
    }

    public Iterable<String> getAttributeNames() {
        // This is a live key view of a LinkedHashMap, so names come back in the order in which
        // they were first added.
        return _attributes.keySet();
    }

    public AttributeDefinition getAttribute(String name) {
        return _attributes.get(name);
    }

    public Iterable<String> getMethodNames() {
        return _methods.keySet();
    }

    public MethodDefinition getMethod(String name) {
        return _methods.get(name);
    }

    public Iterable<EventDefinition> getEvents() {
        return _events;
    }

    public ActionDefinition getActionDefinition() {
        return _action;
    }

    /**
     * Returns the first attribute, in insertion order, that supports validation, or null if none
     * does. For example, with attributes added as label, value, required and only value supporting
     * validation, value is returned.
     */
    public AttributeDefinition getAttributeToValidate() {
        for (AttributeDefinition attrDef : _attributes.values()) {
            if (attrDef.isValidationSupported()) {
                return attrDef;
            }
        }
        return null;
    }

    public boolean isNamingContainer() {
        return _namingContainer;
    }

    public boolean shouldSerialize() {
        return _serialize;
    }

    public boolean shouldSerializeTextContent() {
        return _serializeTextContent;
    }

    /**
     * Adding a second attribute with the same name replaces the first. Its position stays where
     * the name was first added, because LinkedHashMap keeps the original insertion order when a
     * key is put again.
     */
    public void addAttribute(AttributeDefinition attribute) {
        _attributes.put(attribute.getName(), attribute);
    }

    /**
     * Events and the action are methods too: they are found by attribute name as well as through
     * getEvents and getActionDefinition.
     */
    public void addMethod(MethodDefinition method) {
        // A method with an existing attribute name replaces the old one in the map. An event is
        // also appended to the list, so adding the same event twice lists it once by name and
        // twice in getEvents.
        _methods.put(method.getAttributeName(), method);
        if (method instanceof EventDefinition) {
            _events.add((EventDefinition) method);
        } else if (method instanceof ActionDefinition) {
            // Only one action is kept, and a later ActionDefinition replaces an earlier one.
            _action = (ActionDefinition) method;
        }
    }

    public void addFacet(String name) {
        _facets.add(name);
    }

    private final String _name;
    private final boolean _namingContainer;
    private final boolean _serialize;
    private final boolean _serializeTextContent;
    private final TagHandler _handler;
    private final Map<String, AttributeDefinition> _attributes = new LinkedHashMap<>();
    private final Map<String, MethodDefinition> _methods = new LinkedHashMap<>();
    private final List<EventDefinition> _events = new ArrayList<>();
    private final Set<String> _facets = new HashSet<>();
    /**
     * This stays null until an ActionDefinition is added, so getActionDefinition returns null for
     * a tag without an action.
     */
    private ActionDefinition _action;
}
