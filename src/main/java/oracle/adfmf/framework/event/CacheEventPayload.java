/*
 * Carries one container report about a cached resource, set once in the constructor and read
 * through getters. The fields are final, but the Date and the stream are handed out as the very
 * objects passed in. Reading the stream through one getter call therefore consumes it for every
 * later caller.
 */
package oracle.adfmf.framework.event;

import java.io.InputStream;
import java.util.Date;

/**
 * What the container reports about a cached resource: its etag, last synchronisation, event type,
 * URI, state and data.
 */
public class CacheEventPayload {
    public CacheEventPayload(String etag, Date lastSyncTime, int type, String uri, long state, InputStream data) {
        this.etag = etag;
        this.lastSyncTime = lastSyncTime;
        this.type = type;
        this.uri = uri;
        this.state = state;
        this.data = data;
    }

    public String getEtag() {
        return etag;
    }

    public Date getLastSyncTime() {
        return lastSyncTime;
    }

    public int getType() {
        return type;
    }

    public String getUri() {
        return uri;
    }

    public long getState() {
        return state;
    }

    public InputStream getData() {
        return data;
    }

    @Override
    public String toString() {
        // Shows only type, URI and etag; the sync time, state and data are left out.
        return "CacheEventPayload[" + type + ", " + uri + ", " + etag + "]";
    }

    private final String etag;
    private final Date lastSyncTime;
    private final int type;
    private final String uri;
    private final long state;
    private final InputStream data;
}
