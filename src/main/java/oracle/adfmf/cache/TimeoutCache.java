package oracle.adfmf.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Values that are fresh for a given time after they were put.
 */
public class TimeoutCache {
    public TimeoutCache() {
    }

    /**
     * A negative duration (PreferenceScope's FOREVER) keeps the value fresh for good.
     */
    public synchronized void put(String key, Object value, long durationMillis) {
        values.put(key, value);
        expiries.put(key, durationMillis < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + durationMillis);
    }

    /**
     * The value, or null when there is none or it expired and stale reads are not allowed.
     */
    public synchronized Object get(String key, boolean allowStaleReads) {
        Long expiry = expiries.get(key);
        if (expiry == null)
            return null;
        if (!allowStaleReads && System.currentTimeMillis() > expiry)
            return null;
        return values.get(key);
    }

    public synchronized Set keySet() {
        return new HashSet<String>(values.keySet());
    }

    private final Map<String, Object> values = new HashMap<String, Object>();
    private final Map<String, Long> expiries = new HashMap<String, Long>();
}
