package oracle.maf.api.analytics;

import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import oracle.adfmf.container.environment.Environment;
import oracle.adfmf.dc.ws.rest.mcs.McsUtil;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * An analytics event made from a log record: the message is the event name, a String parameter
 * its type ("custom" when none) and a Map parameter its properties. It remembers the user signed
 * in when it was made.
 */
public class AnalyticsLogRecord extends LogRecord {

    private static final long serialVersionUID = 1L;

    public AnalyticsLogRecord(LogRecord lr) {
        super(lr.getLevel(), lr.getMessage());
        setLoggerName(lr.getLoggerName());
        setParameters(lr.getParameters());
        setMillis(lr.getMillis());
        EmbeddedFeatureContextManager fcm = EmbeddedFeatureContextManager.getInstance();
        Environment env = fcm == null ? null : fcm.getEnvironment();
        _username = (env == null || env.getUser() == null) ? null : env.getUser().getUsername();
    }

    /**
     * @return the id of this run of the application, sent with every event.
     */
    public static String getSessionId() {
        return _SESSION_ID;
    }

    public String getUsername() {
        return _username;
    }

    /**
     * @return the event name.
     */
    public String getName() {
        return getMessage();
    }

    /**
     * @return the event as the analytics server takes it: name, type, timestamp, sessionID and
     * properties.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        String type = "custom";
        JSONObject properties = new JSONObject();
        try {
            if (getParameters() != null) {
                for (Object p : getParameters()) {
                    if (p instanceof String) {
                        type = (String)p;
                    } else if (p instanceof Map) {
                        for (Object e : ((Map)p).entrySet()) {
                            Map.Entry entry = (Map.Entry)e;
                            properties.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                        }
                    }
                }
            }
            json.put("name", getName());
            json.put("type", type);
            json.put("timestamp", McsUtil.getClientRequestTime());
            json.put("sessionID", _SESSION_ID);
            json.put("properties", properties);
        } catch (JSONException e) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, AnalyticsLogRecord.class, "toJSON", e);
            }
        }
        return json;
    }

    private final String _username;

    private static final String _SESSION_ID = UUID.randomUUID().toString();
}
