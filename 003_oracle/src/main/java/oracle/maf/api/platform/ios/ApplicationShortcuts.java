/*
 * Forwards application shortcut item lists to the native side through EmbeddedToNativeRequest, but
 * only when Utility.getOSFamily() returns 0; on any other OS family, setting does nothing.
 */
package oracle.maf.api.platform.ios;

import java.util.Collections;
import java.util.List;

import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.Utility;

final public class ApplicationShortcuts {
    public static void setShortcutItems(List<ApplicationShortcutItem> shortcutItems) {
        if (0 == Utility.getOSFamily()) {
            EmbeddedToNativeRequest.setShortcutItems(shortcutItems);
        }
    }
    
    public static List<ApplicationShortcutItem> getShortcutItems() {
        if (0 == Utility.getOSFamily()) {
            return EmbeddedToNativeRequest.getShortcutItems();
        } else {
            // Other OS families get an empty list rather than null, so callers can iterate the
            // result without a null check.
            return Collections.emptyList();
        }
    }  
}
