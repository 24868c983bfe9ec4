package oracle.adfmf.framework.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * A named source of events. Listeners hear its events once broadcasting is enabled; until then a
 * source queues what arrives. A listener that throws does not stop the others.
 */
public abstract class EventSource {
    protected EventSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Records the id the source was last given, e.g. the push registration token. */
    public void setId(String id) {
        this.id = id;
    }

    public void addListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public abstract void enableBroadcast();

    public abstract void disableBroadcast();

    protected void broadcastOpen(String token) {
        for (EventListener l : listeners) {
            try {
                l.onOpen(token);
            } catch (Throwable t) {
                _log("broadcastOpen", t);
            }
        }
    }

    protected void broadcastMessage(Event event) {
        for (EventListener l : listeners) {
            try {
                l.onMessage(event);
            } catch (Throwable t) {
                _log("broadcastMessage", t);
            }
        }
    }

    protected void broadcastError(AdfException exception) {
        for (EventListener l : listeners) {
            try {
                l.onError(exception);
            } catch (Throwable t) {
                _log("broadcastError", t);
            }
        }
    }

    private void _log(String method, Throwable t) {
        Trace.logSevere(Utility.FrameworkLogger, EventSource.class, method,
                        "Listener of " + name + " failed: " + t);
    }

    private final String name;
    private volatile String id;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
}
