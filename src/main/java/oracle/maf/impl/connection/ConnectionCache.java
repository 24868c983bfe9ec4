package oracle.maf.impl.connection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.adfmf.util.SecurityUtil;
import oracle.adfmf.util.Utility;
import oracle.maf.impl.authentication.AuthenticationPlatformImpl;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;

/**
 * The connections in use, by connection id. A login connection is made by the authentication
 * platform of its credential store key; any other connection is a plain {@link Connection}.
 */
public class ConnectionCache {

    private ConnectionCache() {
    }

    /**
     * Gets the connection, creating it (and its stored properties) on first use.
     *
     * @return the connection, or null for an empty id or a login connection without a platform.
     */
    public static Connection get(String connectionId) {
        if (Utility.isEmpty(connectionId)) {
            return null;
        }
        Connection c = _sCache.get(connectionId);
        if (c == null) {
            if (SecurityUtil.isLoginConnection(connectionId)) {
                AuthenticationPlatformImpl ap =
                    AuthenticationPlatformUtility.lookupByCredentialStoreKey(SecurityUtil.getCredentialStoreKey(connectionId));
                if (ap == null) {
                    return null;
                }
                c = ap.createConnection(connectionId);
            } else {
                c = new Connection(connectionId);
            }
            c.initializeIfNeeded();
            Connection prev = _sCache.putIfAbsent(connectionId, c);
            if (prev != null) {
                c = prev;
            }
        }
        return c;
    }

    /**
     * @return the connection if it was created already, else null.
     */
    public static Connection getFromCache(String connectionId) {
        return Utility.isEmpty(connectionId) ? null : _sCache.get(connectionId);
    }

    private static final Map<String, Connection> _sCache = new ConcurrentHashMap<String, Connection>();
}
