/*
 * Static wrappers that pass Siri authorization, shortcut listing, suggestion, Add to Siri,
 * donation, editing and deletion requests to EmbeddedToNativeRequest. Only requestAuthorization
 * checks Utility.getOSFamily(); the other methods forward unconditionally. Results for
 * authorization and editing come back through Consumer callbacks typed with the two nested enums.
 */
package oracle.maf.api.platform.ios;

import java.util.List;
import java.util.function.Consumer;

import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.Utility;

public class SiriIntegration {
    public enum SiriAuthorizationStatus {
        NOT_DETERMINED,
        RESTRICTED,
        DENIED,
        AUTHORIZED
    }

    public enum SiriEditShortcutStatus {
        INVALID_SYSTEM_IDENTIFIER,
        CANCELLED,
        MODIFIED,
        DELETED
    }

    public static void requestAuthorization(Consumer<SiriAuthorizationStatus> callback) {
        // When the OS family is not 0, no native request is made, and the callback is invoked at
        // once on the calling thread with RESTRICTED.
        if (0 != Utility.getOSFamily()) {
            callback.accept(SiriAuthorizationStatus.RESTRICTED);
        } else {
            EmbeddedToNativeRequest.requestSiriAuthorization(callback);
        }
    }
    
    public static List<SiriShortcut> getSiriShortcuts() {
        return EmbeddedToNativeRequest.getSiriShortcuts();
    }
    
    public static void setSiriShortcutSuggestions(List<SiriShortcut> siriShortcuts) {
        EmbeddedToNativeRequest.setSiriShortcutSuggestions(siriShortcuts);
    }

    public static void addToSiri(SiriShortcut shortcut) {
        EmbeddedToNativeRequest.addToSiri(shortcut);
    }

    /**
     * The outcome of the edit reaches the caller only through the callback, as one of the
     * SiriEditShortcutStatus values.
     */
    public static void editWithSiri(String systemIdentifier, Consumer<SiriEditShortcutStatus> callback) {
        EmbeddedToNativeRequest.editWithSiri(systemIdentifier, callback);
    }

    public static void donateShortcut(SiriShortcut siriShortcut) {
        EmbeddedToNativeRequest.donateShortcut(siriShortcut);
    }
    
    public static void deleteShortcut(String persistentIdentifier) {
        EmbeddedToNativeRequest.deleteShortcut(persistentIdentifier);
    }

    public static void deleteAllShortcuts() {
        EmbeddedToNativeRequest.deleteAllShortcuts();
    }
}
