/*
 * Event that carries a CacheEventPayload from a cache event source.
 */
package oracle.adfmf.framework.event;

import oracle.adfmf.framework.event.cache.CacheEventSource;

/**
 * A cached resource changed in the container.
 */
public class CacheEvent extends Event {
    private static final long serialVersionUID = 1L;

    public CacheEvent(CacheEventSource source, CacheEventPayload payload) {
        // Cache events take no application state, so it is always 0.
        super(source, payload, 0);
    }

    @Override
    public CacheEventPayload getPayloadObject() {
        return (CacheEventPayload) payloadObj;
    }
}
