package oracle.maf.impl.authentication;

import java.util.Collections;
import java.util.Map;

import oracle.maf.impl.connection.Connection;

/**
 * Connection that is used to authenticate a user.
 */
public abstract class AuthenticationConnection extends Connection {
    /**
     * Instantiates an authentication connection.
     * @param connectionId The connection id.
     */
    protected AuthenticationConnection(final String connectionId) {
        super(connectionId);
    }
    
    /**
     * Instantiates an authentication connection.
     * @param connectionId The connection id.
     * @param cacheKey The cache key for this connection.
     */
    protected AuthenticationConnection(final String connectionId,
                                       final String cacheKey) {
        super(connectionId, cacheKey);
    }
    
    /**
     * Returns a set of login properties to use when performing a login operation.
     * This default implementation does not return any login properties.
     * @return A Map containing login properties to use during login.
     */
    public Map<String, String> getLoginProperties() {
        // Collections.emptyMap is immutable, so callers must not add to the result; subclasses
        // that need login properties override this method.
        return Collections.<String, String>emptyMap();
    }
    
}
