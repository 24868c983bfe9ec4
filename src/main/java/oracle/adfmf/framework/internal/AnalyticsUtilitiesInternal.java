package oracle.adfmf.framework.internal;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.util.Utility;

/**
 * Framework analytics events: each is a record on the analytics logger whose message is the event
 * name and whose parameters are the type "system" and the map of its properties; the handlers
 * configured on that logger deliver it.
 */
public class AnalyticsUtilitiesInternal {
    private AnalyticsUtilitiesInternal() {
    }

    public static void fireAnalytics(Level level, Map<String, String> properties, String eventName) {
        if (!Utility.AnalyticsLogger.isLoggable(level))
            return;
        LogRecord record = new LogRecord(level, eventName);
        record.setLoggerName(Utility.AnalyticsLogger.getName());
        record.setParameters(new Object[] { "system", properties });
        Utility.AnalyticsLogger.log(record);
    }

    /**
     * One-property event; an event that is not application-wide also names the current feature.
     */
    public static void fireAnalytics(Level level, String key, String value, String eventName,
                                     boolean applicationEvent) {
        Map<String, String> properties = new HashMap<String, String>();
        properties.put(key, value);
        if (!applicationEvent)
            properties.put("FeatureId", FeatureContext.getCurrentFeatureId());
        fireAnalytics(level, properties, eventName);
    }
}
