package oracle.apps.fnd.mobile.common.notifications;

import oracle.adfmf.framework.event.Event;

/**
 * An app's handler of push messages.
 */
public interface PushEventListener {
    void onMessage(Event event);
}
