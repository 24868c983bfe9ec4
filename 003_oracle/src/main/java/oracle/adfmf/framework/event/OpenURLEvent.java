package oracle.adfmf.framework.event;

/**
 * Event generated when the application is opened with a specific URL.
 *
 */
public class OpenURLEvent extends Event {

    /**
     * The URL is handed to the base event in the payload position.
     */
    public OpenURLEvent(EventSource source, String url, int appState) {
        super(source, url, appState);
    }
}
