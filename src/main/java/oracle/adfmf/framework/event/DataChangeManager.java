package oracle.adfmf.framework.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContext;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Queues the data change events of one feature, per context (page) id, until they are flushed to
 * the web view.
 */
public class DataChangeManager {
    public DataChangeManager(EmbeddedFeatureContext featureContext) {
        this.featureContext = featureContext;
    }

    public synchronized void enqueueContextEvent(String contextId, Object event) {
        String key = contextId == null ? FEATURE_EVENTS : contextId;
        DataChangeEvent dce = pending.get(key);
        if (dce == null) {
            dce = new DataChangeEvent();
            pending.put(key, dce);
        }
        dce.add(event);
        if (Utility.FrameworkLogger.isLoggable(Level.FINEST))
            Trace.log(Utility.FrameworkLogger, Level.FINEST, DataChangeManager.class, "enqueueContextEvent",
                      "Queued {0} for {1}", new Object[] { event, key });
    }

    /**
     * Queues an event that belongs to the feature rather than to one of its pages.
     */
    public void enqueueFeatureEvent(FeatureContext fc, Object event) {
        enqueueContextEvent(FEATURE_EVENTS, event);
    }

    public synchronized void clearDataChangeEvents() {
        pending.clear();
    }

    public synchronized void clearDataChangeEvents(String contextId) {
        pending.remove(contextId);
    }

    /**
     * Sends the queued events of this feature to the container, with the feature attached to the
     * calling thread while they are collected. From a background thread nothing is sent while
     * background flushing is disabled (application-wide or for this feature); the events stay queued.
     */
    public void flushDataChangeEvents() {
        if (!featureContext.isPrimaryRequestThread() &&
            !(EmbeddedFeatureContextManager.getInstance().isBackgroundFlushEnabled() &&
              featureContext.isBackgroundEventFlushEnabled()))
            return;
        FeatureContext previous = EmbeddedFeatureContext.isFeatureContextAvailable() ?
                                  EmbeddedFeatureContext.getInstance() : null;
        ClassLoader loader = null;
        if (previous != featureContext)
            loader = featureContext.threadAttach();
        try {
            EmbeddedToNativeRequest.flushDataChangeEvents();
        } finally {
            if (previous == null)
                featureContext.threadDetach(loader);
            else if (previous != featureContext)
                previous.threadAttach();
        }
    }

    /**
     * Takes every queued event of this feature, leaving the queue empty.
     */
    synchronized DataChangeEvent takeDataChangeEvent() {
        DataChangeEvent all = new DataChangeEvent();
        for (DataChangeEvent dce : pending.values())
            all.addAll(dce);
        pending.clear();
        return all;
    }

    /**
     * The queued events of the feature attached to this thread as JSON, or null when there are
     * none; the queue is emptied.
     */
    public static JSONObject createDataChangeEvent() {
        EmbeddedFeatureContext efc = EmbeddedFeatureContext.getInstance();
        DataChangeEvent dce = efc.getDataChangeManager().takeDataChangeEvent();
        if (dce.isEmpty())
            return null;
        efc.recordDce(dce);
        try {
            return dce.toJSON();
        } catch (Exception e) {
            throw new AdfException(e, "ERROR");
        }
    }

    private static final String FEATURE_EVENTS = "";
    private final EmbeddedFeatureContext featureContext;
    private final Map<String, DataChangeEvent> pending = new LinkedHashMap<String, DataChangeEvent>();
}
