package oracle.adfmf.framework.event;

import oracle.adfmf.framework.exception.AdfException;

/**
 * Listens to an EventSource: a connection token, each event, and errors.
 */
public interface EventListener {
    void onOpen(String token);

    void onMessage(Event event);

    void onError(AdfException exception);
}
