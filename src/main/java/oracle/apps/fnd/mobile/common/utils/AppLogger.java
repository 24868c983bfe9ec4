/*
 * Forwards INFO, WARNING and SEVERE messages to Utility.ApplicationLogger through logp, which
 * records the class name and method as the source.
 */
package oracle.apps.fnd.mobile.common.utils;

import java.util.logging.Level;

import oracle.adfmf.util.Utility;

/**
 * Writes the app's log messages to the application logger, tagged with the calling class and
 * method.
 */
public class AppLogger {

    public static void logInfo(Class cls, String method, String message) {
        log(Level.INFO, cls, method, message, null);
    }

    public static void logWarning(Class cls, String method, String message) {
        log(Level.WARNING, cls, method, message, null);
    }

    public static void logError(Class cls, String method, String message) {
        log(Level.SEVERE, cls, method, message, null);
    }

    public static void logException(Class cls, String method, Throwable t) {
        // The message is the throwable's toString, or "null" for a null throwable, and the
        // throwable is attached so its stack trace is logged.
        log(Level.SEVERE, cls, method, String.valueOf(t), t);
    }

    private static void log(Level level, Class cls, String method, String message, Throwable t) {
        // Nothing is sent when the level is disabled.
        if (Utility.ApplicationLogger.isLoggable(level)) {
            Utility.ApplicationLogger.logp(level, cls == null ? null : cls.getName(), method, message, t);
        }
    }
}
