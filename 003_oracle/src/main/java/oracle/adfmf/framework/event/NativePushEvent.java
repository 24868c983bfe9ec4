package oracle.adfmf.framework.event;

/**
 * Event which is generated when a push notification is received by the native platform.
 *
 */
public class NativePushEvent extends Event {
    
    /**
     * Base constructor.
     */
    public NativePushEvent(EventSource source, String payload, int appState) {
        // The payload string is passed on unchanged.
        super(source, payload, appState);
    }
}
