/*
 * Cache notifications are held in a queue while broadcasting is off and replayed in arrival order
 * once it is turned on. The queue and the on/off flag are static, so every instance shares them.
 * Construction resets both, and events are queued until enableBroadcast is called. onCacheEvent
 * either stores its arguments in a QueueEntry or wraps them in a CacheEvent and broadcasts them
 * straight away.
 */
package oracle.adfmf.framework.event.cache;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import oracle.adfmf.framework.event.CacheEvent;
import oracle.adfmf.framework.event.CacheEventPayload;
import oracle.adfmf.framework.event.EventSource;
import oracle.adfmf.framework.event.EventSourceFactory;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * Event source implementation for cache events
 *
 */
public class CacheEventSource extends EventSource {
    /**
     * Shared by all instances: while true, onCacheEvent stores events instead of broadcasting
     * them.
     */
    private static boolean _sQueueEvents;
    private static List<QueueEntry> _sQueue;
    
    /**
     * Constructor which sets the event source name and resets the event queue
     */
    public CacheEventSource() {
        super(EventSourceFactory.CACHE_EVENT_SOURCE_NAME);
        // A new source starts out queueing, so events that arrive before enableBroadcast are kept
        // rather than dropped; constructing another instance throws away any pending entries.
        _sQueueEvents = true;
        _sQueue = new Vector<QueueEntry>();
    }

    /**
     * Method which is called from the infrastructure when a cache notification is received
     * @param type
     * @param uri
     * @param etag
     * @param lastSyncTime
     * @param state
     * @param data
     */
    public synchronized void onCacheEvent(int type, String uri, String etag, Date lastSyncTime,
                                          long state, InputStream data) {
        if(_sQueueEvents) {
            QueueEntry qe = new QueueEntry();
            qe.type = type;
            qe.uri = uri;
            qe.etag = etag;
            qe.lastSyncTime = lastSyncTime;
            qe.state = state;
            qe.data = data;
            _sQueue.add(qe);
        } else {
            _broadcastMessage(type, uri, etag, lastSyncTime, state, data);
        }
    }
           
    private void _broadcastMessage(int type, String uri, String etag, Date lastSyncTime,
                                   long state, InputStream data) {
        CacheEvent event = new CacheEvent(this, new CacheEventPayload(etag, lastSyncTime, type, uri, state, data));
        super.broadcastMessage(event);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void enableBroadcast() {
        // Drains in first-in order by always removing index 0; for queued entries A then B, A is
        // broadcast before B.
        while(!_sQueue.isEmpty()) {
            try {
                QueueEntry qe = _sQueue.remove(0);
                _broadcastMessage(qe.type, qe.uri, qe.etag, qe.lastSyncTime, qe.state, qe.data);
            } catch(Throwable t) {
                 if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(Utility.FrameworkLogger, CacheEventSource.class,
                                          "enableBroadcast", t.getClass().getName());
                    Trace.log(Utility.FrameworkLogger,Level.FINE, CacheEventSource.class,
                                          "enableBroadcast", t.getLocalizedMessage());
                 }
           }
       }
       // Cleared only after the queue is empty, so live events cannot overtake queued ones.
       _sQueueEvents = false;
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void disableBroadcast() {
        // Only resumes queueing; events already broadcast are unaffected.
        _sQueueEvents = true;
    }

    /**
     * Holds the onCacheEvent arguments unchanged until replay; the stream is kept as passed, not
     * read.
     */
    private static class QueueEntry {
        int type;
        String uri;
        String etag;
        Date lastSyncTime;
        long state;
        InputStream data;
        
    }
    
}
