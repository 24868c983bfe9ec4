package oracle.adfmf.framework.event;

import java.util.List;

/**
 * Class which manages the behavior of all EventSources.  Allows broadcasting to be enabled/disabled
 * for all event sources.
 *
 */
public class EventSourceManager {

    /**
     * Enables event broadcasting for all currently registered event sources
     */
    public static synchronized void enableBroadcast() {

        // Iterates a snapshot of the names, while each lookup takes the factory lock separately.
        List<String> names = EventSourceFactory.getEventSourceNames();

        for (String name : names) {
            EventSourceFactory.getEventSource(name).enableBroadcast();
        }
    }

    /**
     * Disables event broadcasting for all currently registered event sources
     */
    public static synchronized void quiesce() {
        List<String> names = EventSourceFactory.getEventSourceNames();

        for (String name : names) {
            EventSourceFactory.getEventSource(name).disableBroadcast();
        }

    }

    /**
     * Unregisters all event sources
     */
    public static synchronized void shutdown() {
        List<String> names = EventSourceFactory.getEventSourceNames();

        // Unregistering inside the loop works only because names is a copy; the sources' broadcast
        // state is left as it is.
        for (String name : names) {
            EventSourceFactory.unregisterEventSource(name);
        }
    }

}
