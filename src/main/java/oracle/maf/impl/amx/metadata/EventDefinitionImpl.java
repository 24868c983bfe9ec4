package oracle.maf.impl.amx.metadata;

import oracle.maf.api.amx.metadata.EventDefinition;

/**
 * A listener attribute: a void method taking the event, invoked for the event of the given name.
 */
public class EventDefinitionImpl extends MethodDefinitionImpl implements EventDefinition {

    public EventDefinitionImpl(String attributeName, String eventName, Class<?>... parameterTypes) {
        super(attributeName, Void.TYPE, parameterTypes);
        _eventName = eventName;
    }

    public String getEventName() {
        return _eventName;
    }

    private final String _eventName;
}
