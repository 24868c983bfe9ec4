package oracle.maf.api.analytics;

import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.adfmf.util.Utility;

/**
 * Fires analytics events through the analytics logger, whose handlers (e.g.
 * {@link McsAnalyticsHandler}) send them on.
 */
public class AnalyticsUtilities {

    private AnalyticsUtilities() {
    }

    /**
     * Fires an event of the given type ("system" or "custom") and name.
     */
    public static void fireEvent(Level level, String type, String name) {
        if (Utility.AnalyticsLogger.isLoggable(level)) {
            LogRecord lr = new LogRecord(level, name);
            lr.setLoggerName(Utility.AnalyticsLogger.getName());
            lr.setParameters(new Object[] { type });
            Utility.AnalyticsLogger.log(lr);
        }
    }
}
