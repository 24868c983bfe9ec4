/*
 * Event whose payload is the shortcut item that opened the application, raised by the shortcut
 * event source with the application state passed straight to Event.
 */
package oracle.adfmf.framework.event;

import oracle.adfmf.framework.event.shortcuts.ApplicationShortcutEventSource;
import oracle.maf.api.platform.ios.ApplicationShortcutItem;

/**
 * The application was opened through one of its home-screen shortcuts.
 */
public class ApplicationShortcutEvent extends Event {
    private static final long serialVersionUID = 1L;

    public ApplicationShortcutEvent(ApplicationShortcutEventSource source, ApplicationShortcutItem item, int appState) {
        super(source, item, appState);
    }

    @Override
    public ApplicationShortcutItem getPayloadObject() {
        // The cast holds as long as the protected payloadObj still has the item passed to the
        // constructor.
        return (ApplicationShortcutItem) payloadObj;
    }
}
