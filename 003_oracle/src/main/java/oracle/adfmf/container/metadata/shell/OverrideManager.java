package oracle.adfmf.container.metadata.shell;

import java.util.Collections;
import java.util.Map;

import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.SecurityUtil;
import oracle.adfmf.util.Utility;
import oracle.maf.impl.authentication.idm.IdmConnectionsXml;
import oracle.maf.impl.connection.Connection;
import oracle.maf.impl.connection.ConnectionCache;

/**
 * Stateless static helper. Overrides live as properties on the cached Connection, keyed per node
 * attribute.
 */
public class OverrideManager {

  /**
   *
   * This takes a user set override an puts it in the connection wrapper cache
   *
   * @param connectionId is the name of the connection (srcUri)
   * @param node is the name of the node (e.g., "urlconnection")
   * @param attribute is the attribute name to look at
   * @param value is the value to assign to the attribute
   */
  public static void setAttributeOverride(String connectionId, String node, String attribute,
                                          Object value) {

    Connection c = ConnectionCache.get(connectionId);
    // With no cached connection, the override is dropped silently.
    if (c == null) {
      return;
    }
    boolean isLoginConnection = SecurityUtil.isLoginConnection(connectionId);
    // The key must be built exactly as in getAttributeOverride, or a stored value is never found
    // on read.
    String key = _makeNativeKey(node, attribute, isLoginConnection);
    c.setProperty(key, value == null ? null : value.toString());
    // For login connections, the security context cached under the credential store key is
    // invalidated so the new value is used.
    if (isLoginConnection) {
      String credentialStoreKey = SecurityUtil.getCredentialStoreKey(connectionId);
      EmbeddedToNativeRequest.IdmSecurity.invalidateSecurityContextCache(credentialStoreKey);
    }
  }

  /**
   * Gets an attribute override for the specified attribute.
   *
   * @param connectionId is the name of the connection (srcUri)
   * @param node is the name of the node (e.g., "urlconnection")
   * @param attribute is the name of the attribute
   *
   * @return the override value or null is not found
   */
  public static Object getAttributeOverride(String connectionId, String node, String attribute) {

    Connection c = ConnectionCache.get(connectionId);
    if (c == null) {
      return null;
    }
    boolean isLoginConnection = SecurityUtil.isLoginConnection(connectionId);
    String key = _makeNativeKey(node, attribute, isLoginConnection);
    return c.getProperty(key);
  }

  /**
   * Gets a map of the connection properties for the specified <code>connectionId</code>.
   *
   * @param connectionId is the name of the connection (srcUri)
   *
   * @return Map of all connection properties, or an empty map if the connection is not found
   */
  public static Map<String, String> getOverrides(String connectionId) {
    Map<String, String> res;

    // Get the actual connection object from the cache
    Connection c = ConnectionCache.get(connectionId);

    if (c == null) {
      res = Collections.emptyMap();
    } else {
      res = c.getConnectionProperties();
    }
    return res;
  }

  /**
   * Clears all overridden properties of the specified connection.
   */
  public static void clearOverrides(String connectionId) {
    // The cache key depends on the kind: login connections use the credential store key, others
    // use Connection.generateCacheKey.
    boolean isLoginConnection = SecurityUtil.isLoginConnection(connectionId);
    String cacheKey;
    if (isLoginConnection) {
      cacheKey = SecurityUtil.getCredentialStoreKey(connectionId);
    } else {
      cacheKey = oracle.maf.impl.connection.Connection.generateCacheKey(connectionId);
    }

    // Get the actual connection object from the cache
    oracle.maf.impl.connection.Connection c =
      oracle.maf.impl.connection.ConnectionCache.getFromCache(connectionId);

    // A cached connection is reset in place. Otherwise the stored entry is removed so it is
    // rebuilt on next use.
    if (c != null) {
      // Reinitialize the connection properties.
      c.initializeProperties();
    } else {
      // Remove connection so new properties get picked up the next time it is needed.
      EmbeddedToNativeRequest.IdmSecurity.removeConnection(cacheKey);
    }
    if (isLoginConnection) {
      EmbeddedToNativeRequest.IdmSecurity.invalidateSecurityContextCache(cacheKey);
    }
  }

  /**
   * Builds the property key for a node attribute; login connections use the
   * native key when one is mapped, otherwise "node.attr" is used.
   */
  private static String _makeNativeKey(String node, String attr, boolean isLoginConnection) {
    // A mapped native key wins for login connections. Otherwise node "urlconnection" with attr
    // "url" gives "urlconnection.url".
    if (isLoginConnection) {
      String nativeKey = IdmConnectionsXml.getNativeKeyFromOverride(node, attr);
      if (Utility.isNotEmpty(nativeKey)) {
        return nativeKey;
      }
    }
    return new StringBuilder(node).append(".").append(attr).toString();
  }
}
