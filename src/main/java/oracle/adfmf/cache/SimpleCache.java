/*
 * Keeps one map of values per type, each keyed by the caller's key, and serializes every public
 * method on the instance. get looks in the type's map and, on a miss, asks the provider and stores
 * a non-null result under the requested type. put without a type files the value under the default
 * type given at construction. reset drops a whole type at once.
 */
package oracle.adfmf.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;

/**
 * A cache of values by type and key. A value not held yet is loaded through the provider (when
 * there is one) and kept under the type it was asked for.
 */
public class SimpleCache {
    public SimpleCache(CacheProvider provider, Object defaultType) {
        this.provider = provider;
        this.defaultType = defaultType;
    }

    public synchronized Object get(Object key, Object type) {
        Map<Object, Object> values = entries.get(type);
        Object value = values == null ? null : values.get(key);
        // A stored null counts as a miss, and a null fetch is not cached, so the provider is asked
        // again on each such get. Without a provider, a miss simply returns null.
        if (value == null && provider != null) {
            // The fetch runs while the cache lock is held.
            value = provider.fetch(key, type);
            if (value != null)
                put(key, type, value);
        }
        return value;
    }

    public synchronized void put(Object key, Object type, Object value) {
        Map<Object, Object> values = entries.get(type);
        if (values == null) {
            values = new HashMap<Object, Object>();
            entries.put(type, values);
        }
        values.put(key, value);
    }

    /**
     * Puts a value under the cache's default type.
     */
    public void put(Object key, Object value) {
        put(key, defaultType, value);
    }

    public synchronized Set keySet(Object type) {
        Map<Object, Object> values = entries.get(type);
        // Returns a copy, so the caller can iterate while others put. An unknown type gives an
        // empty set.
        return values == null ? Collections.emptySet() : new HashSet<Object>(values.keySet());
    }

    /**
     * Drops every value of the type.
     */
    public synchronized void reset(Object type) {
        entries.remove(type);
    }

    protected void log(Level level, String msg, Object[] params) {
        Trace.log(Utility.FrameworkLogger, level, getClass(), "cache", msg, params);
    }

    protected void logSevere(String msg) {
        Trace.logSevere(Utility.FrameworkLogger, getClass(), "cache", msg);
    }

    protected void logSevere(Throwable t) {
        Trace.logSevere(Utility.FrameworkLogger, getClass(), "cache", String.valueOf(t));
    }

    protected void logSevere(String bundle, String key, Object[] params) {
        Trace.logSevere(Utility.FrameworkLogger, getClass(), "cache", bundle, key, params);
    }

    private final CacheProvider provider;
    private final Object defaultType;
    private final Map<Object, Map<Object, Object>> entries = new HashMap<Object, Map<Object, Object>>();
}
