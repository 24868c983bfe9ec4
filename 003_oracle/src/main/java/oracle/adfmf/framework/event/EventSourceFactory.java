package oracle.adfmf.framework.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adfmf.framework.event.cache.CacheEventSource;
import oracle.adfmf.framework.event.localnotification.NativeLocalNotificationEventSource;
import oracle.adfmf.framework.event.openurl.OpenURLEventSource;
import oracle.adfmf.framework.event.pushnotification.NativePushNotificationEventSource;
import oracle.adfmf.framework.event.shortcuts.ApplicationShortcutEventSource;
import oracle.adfmf.framework.event.siri.SiriEventSource;

/**
 * Factory class for EventSources.
 *
 */
public class EventSourceFactory {

    /**
     * Event source name for OpenURLEvent
     */
    public static final String OPEN_URL_EVENT_SOURCE_NAME = "OpenURL";

    /**
     * Event source name for NativePushEvent
     */
    public static final String NATIVE_PUSH_NOTIFICATION_REMOTE_EVENT_SOURCE_NAME = "NativePushNotification";

    /**
     * Event source name for CacheEvent
     */
    public static final String CACHE_EVENT_SOURCE_NAME = "CacheEvent";

    /**
     * Event source name for NativeLocalNotificationEvent
     */
    public static final String NATIVE_LOCAL_NOTIFICATION_EVENT_SOURCE_NAME="NativeLocalNotification";
		
    /**
     * Event source name for ApplicationShortcutEvent
     */
    public static final String APPLICATION_SHORTCUT_EVENT_SOURCE_NAME="ApplicationShortcutEventSourceName";
	
	/**
	 * Event source name for Siri Shortcuts
	 */
	public static final String SIRI_EVENT_SOURCE_NAME="SiriEvent";

  /**
   * Map which contains the registered event source names and their event source instances
   */
    private static Map<String, EventSource> _sNameToEventSource = new HashMap<String, EventSource>();
    static {
        registerDefaultEventSources();
    }

    /**
     * Registers the pre-defined event sources when none is registered: at class load, and again
     * when the application starts after a shutdown unregistered them.
     */
    public static synchronized void registerDefaultEventSources() {
        if (!_sNameToEventSource.isEmpty())
            return;
        // Register some common, pre-defined event sources
        registerEventSource(NATIVE_PUSH_NOTIFICATION_REMOTE_EVENT_SOURCE_NAME,
                            new NativePushNotificationEventSource());
        // Registration order does not matter; the map is a HashMap, so the name list comes back in
        // no fixed order.
        registerEventSource(OPEN_URL_EVENT_SOURCE_NAME,
                            new OpenURLEventSource());
        // Constructing a CacheEventSource resets its static queue and switches it to queuing, so
        // cache events are held until broadcast is enabled.
        registerEventSource(CACHE_EVENT_SOURCE_NAME, new CacheEventSource());
        registerEventSource(NATIVE_LOCAL_NOTIFICATION_EVENT_SOURCE_NAME,
                            new NativeLocalNotificationEventSource());
	
        registerEventSource(APPLICATION_SHORTCUT_EVENT_SOURCE_NAME,
                            new ApplicationShortcutEventSource());

		registerEventSource(SIRI_EVENT_SOURCE_NAME, new SiriEventSource());
    }

    /**
     * Returns the event source instance registered under the given name
     * @param eventName the event source name
     * @return event source instance registered under the name, if any, null otherwise
     */
    public static synchronized EventSource getEventSource(String eventName) {
        EventSource retval = null;

        // Returns null for any name that was never registered or has been unregistered.
        retval = _sNameToEventSource.get(eventName);
        return retval;
    }

    /**
     * Registers the event name with an event source. If the name is already registered, will override existing mapping
     * @param name the event source name
     * @param eventSource the event source instance
     */
    public static synchronized void registerEventSource(String name,
                                                        EventSource eventSource) {
        // Replaces any earlier mapping for the name; the replaced instance is dropped without
        // being disabled.
        _sNameToEventSource.put(name, eventSource);
    }

    /**
     * Registers the event name with a class. If the name is already registered, will override existing mapping
     * @param name the event source name
     * @param eventSourceClass the event source class
     * @throws IllegalArgumentException if the class can't be instantiated using the default constructor or if the
     * class is not an EventSource.
     */
    public static synchronized void registerEventSource(String name,
                                                        Class<?> eventSourceClass) {
        // The type is checked first, so a class that is not an EventSource is never instantiated.
        if (EventSource.class.isAssignableFrom(eventSourceClass)) {
            try {
                EventSource eventSource =
                    (EventSource)eventSourceClass.newInstance();
                registerEventSource(name, eventSource);
            } catch (Exception e) {
                // Any construction failure, such as no public no-argument constructor, an abstract
                // class or a throwing constructor, ends up here, and the exception carries no
                // message or cause.
                throw new IllegalArgumentException();
            }
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Returns the names of event sources that are currently registered.
     * @return a copy of the registered event source names
     */
    public static synchronized List<String> getEventSourceNames() {
        // Returns a copy, so callers can register or unregister while iterating without a
        // ConcurrentModificationException.
        List<String> registeredEventSourceNames =
            new ArrayList<String>(_sNameToEventSource.keySet());
        return registeredEventSourceNames;
    }

    /**
     * Unregisters the specified eventsource
     */
    public static synchronized void unregisterEventSource(String name) {
        // Removing a name that is not registered does nothing.
        _sNameToEventSource.remove(name);
    }

}
