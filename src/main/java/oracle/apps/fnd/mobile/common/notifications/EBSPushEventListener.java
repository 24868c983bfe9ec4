/*
 * Connects the push event source to the app. The device token arrives on open and is stored as a
 * preference, messages pass through unchanged to the listener given at construction, and errors
 * stop here.
 */
package oracle.apps.fnd.mobile.common.notifications;

import oracle.adfmf.framework.event.Event;
import oracle.adfmf.framework.event.EventListener;
import oracle.adfmf.framework.exception.AdfException;
import oracle.apps.fnd.mobile.common.db.DAOConstants;
import oracle.apps.fnd.mobile.common.utils.AppLogger;
import oracle.apps.fnd.mobile.common.utils.PrefUtil;

/**
 * Listener on the push notification event source: keeps the device token in the GLOBAL preference
 * APP_PREFERENCE_TOKEN_ID_NEW and hands each message to the app's PushEventListener.
 */
public class EBSPushEventListener implements EventListener {
    private PushEventListener pushEventListener;

    public EBSPushEventListener(PushEventListener pushEventListener) {
        this.pushEventListener = pushEventListener;
    }

    public void onOpen(String token) {
        AppLogger.logInfo(EBSPushEventListener.class, "onOpen", "push token received");
        // The token is stored under the English language code, like the other GLOBAL CC_LOGIN
        // preferences.
        PrefUtil.savePreferenceForUser("APP_PREFERENCE_TOKEN_ID_NEW", token, "GLOBAL", "CC_LOGIN",
                                       DAOConstants.ENGLISH_LANGUAGE_CODE);
    }

    public void onMessage(Event event) {
        pushEventListener.onMessage(event);
    }

    public void onError(AdfException exception) {
        // Errors are logged at SEVERE and are not passed to the app's listener.
        AppLogger.logError(EBSPushEventListener.class, "onError", exception.getMessage());
    }
}
