package oracle.maf.impl.connection;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.adfmf.request.EmbeddedToNativeRequest;

/**
 * A connection of connections.xml whose properties (and overrides of them) are kept in the
 * container's connection cache under a cache key.
 */
public class Connection {

    /**
     * Creates a connection whose cache key is made from its id.
     *
     * @param connectionId The connection id (the Reference name in connections.xml).
     */
    protected Connection(String connectionId) {
        this(connectionId, generateCacheKey(connectionId));
    }

    /**
     * @param connectionId The connection id.
     * @param cacheKey The key the properties are kept under in the container.
     */
    protected Connection(String connectionId, String cacheKey) {
        _connectionId = connectionId;
        _cacheKey = cacheKey;
    }

    /**
     * Gives the cache key of a connection that is not a login connection.
     */
    public static String generateCacheKey(String connectionId) {
        return "__maf_connection__" + connectionId;
    }

    public String getConnectionId() {
        return _connectionId;
    }

    public String getCacheKey() {
        return _cacheKey;
    }

    /**
     * @return the current properties of this connection, never null.
     */
    public Map<String, String> getConnectionProperties() {
        Map<String, String> props = EmbeddedToNativeRequest.IdmSecurity.getConnectionProperties(_cacheKey);
        return props == null ? Collections.<String, String>emptyMap() : props;
    }

    /**
     * @return the value of one property, or null.
     */
    public Object getProperty(String key) {
        return getConnectionProperties().get(key);
    }

    /**
     * Sets (overrides) one property.
     */
    public void setProperty(String key, String value) {
        Map<String, String> props = new HashMap<String, String>();
        props.put(key, value);
        setProperty(props);
    }

    /**
     * Adds the given properties to the stored ones.
     */
    public void setProperty(Map<String, String> newProperties) {
        EmbeddedToNativeRequest.IdmSecurity.addConnectionProperties(_cacheKey, newProperties);
    }

    /**
     * Re-creates the stored properties from the connection definition, dropping overrides.
     */
    public void initializeProperties() {
        createNativeCache(seedConnectionProperties());
    }

    /**
     * Initializes the stored properties when they are missing or out of date.
     */
    void initializeIfNeeded() {
        Map<String, String> props = EmbeddedToNativeRequest.IdmSecurity.getConnectionProperties(_cacheKey);
        if (needsPropertyInitialize(props)) {
            initializeProperties();
        }
    }

    /**
     * @return the properties the connection starts with.
     */
    protected Map<String, String> seedConnectionProperties() {
        return new HashMap<String, String>();
    }

    /**
     * Replaces the stored properties with the given ones.
     */
    protected void createNativeCache(Map<String, String> newProperties) {
        EmbeddedToNativeRequest.IdmSecurity.createConnection(_cacheKey, newProperties);
    }

    /**
     * @return true when the stored properties must be seeded again.
     */
    protected boolean needsPropertyInitialize(Map<String, String> properties) {
        return properties == null || properties.isEmpty() || hasLegacyProperties(properties);
    }

    /**
     * @return true when the stored properties are of an older form.
     */
    protected boolean hasLegacyProperties(Map<String, String> properties) {
        return false;
    }

    private final String _connectionId;
    private final String _cacheKey;
}
