package oracle.maf.impl.authentication.idm;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.ConnectionsDefinition;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.util.URLQueryUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.adfmf.util.logging.Trace;

/** This class provides an abstraction layer on the navigation and extraction of
 * connections.xml. It can be used by any caller that needs to access information
 * from connections.xml without regard to how connection data is cached internally.
 * Values that are not specified in connections.xml are filled in with defaults. */
public final class IdmConnectionsXml {

  /**
   * Not instantiable, since all state and behaviour are static.
   */
  private IdmConnectionsXml() { }

  /** This is the mapping from the native Connections.xml key to the node/prop overrideable key pair */
  private static Map<String , String[]> _sNativeToOverridePropMapping = new HashMap<>();
  /** This is the reverse mapping from the node/prop overrideable key pair to the native Connections.xml key */
  private static Map<String , String> _sOverridePropToNativeMapping = new HashMap<>();

  /** This is the cache for LoginConnection definitions, keyed by the credential store key. */
  private static final Map<String, Map<String, String>> _sLoginConnDefCache = new HashMap<>();

  /** The hash string that is used to represent the current connections.xml content. This is
   * used to detect changes after modifications. */
  private static String _sLoginConnHash;

  /** Returns a key for the override keys that makes the node and prop. */
  private static String _makeOverrideKey(String key, String prop) {
    // For example, "login" and "url" give "login.url".
    return key + "." + prop;
  }

  /** Returns a native override key pair from a native key. This MUST be added
   * as part of the static constructor.
   */
  private static String[] _getMapping(String nativeKey) {
    // Native keys are stored lower-cased, so this lookup ignores case, while the reverse map keeps
    // the native key exactly as it was registered.
    String [] mapping = _sNativeToOverridePropMapping.get(nativeKey.toLowerCase());
    if(null == mapping) {
      // An unregistered native key is a hard error, not a null result, so every key passed to the
      // _put and _getChild helpers must be registered in the static block.
      throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11213", new Object[] {nativeKey});
    }
    return mapping;
  }

  /** This adds a mapping both from the native to the override as well as the reverse. */
  private static void _addMapping(String nativeKey, String overrideKey, String prop) {
    _sNativeToOverridePropMapping.put(nativeKey.toLowerCase(), new String [] {overrideKey, prop});
    _sOverridePropToNativeMapping.put(_makeOverrideKey(overrideKey, prop), nativeKey);
  }

  static {
    _addMapping("AuthServerType", "authServerType", "value");
    _addMapping("LoginURL", "login", "url");
    _addMapping("LogoutURL", "logout", "url");
    _addMapping("LoginSuccessURL", "loginSuccessUrl", "url");
    _addMapping("LoginFailureURL", "loginFailureUrl", "url");
    _addMapping("OAMMSURL", "oammsUrl", "url");
    _addMapping("OAMMSServiceDomain", "oammsServiceDomain", "value");
    _addMapping("OAuthAuthorizationEndpoint", "oauthAuthorizationEndpoint", "url");
    _addMapping("OAuthAuthorizationGrantType", "oauthAuthorizationGrantType", "value");
    _addMapping("BrowserMode", "oauthBrowserMode", "value");
    _addMapping("OAuthClientID", "oauthClientId", "value");
    _addMapping("OAuthRedirectEndpoint", "oauthRedirectEndpoint", "url");
    _addMapping("OAuthTokenEndpoint", "oauthTokenEndpoint", "url");
    _addMapping("SessionActiveOnRestart", "sessionActiveOnRestart", "value");
    _addMapping("OAuthScope", "oauthScopes", "url");
    _addMapping("ConnectivityMode", "authenticationMode", "value");
    _addMapping("IdleTimeOutValue", "idleTimeout", "value");
    _addMapping("SessionTimeOutValue", "sessionTimeout", "value");
    _addMapping("RememberUsernameAllowed", "enableRememberUserName", "value");
    _addMapping("RememberUsernameDefault", "rememberUserNameDefault", "value");
    _addMapping("RememberCredentialsAllowed", "enableRememberPassword", "value");
    _addMapping("RememberCredentialDefault", "rememberPasswordDefault", "value");
    _addMapping("MaxLoginAttempts", "maxFailuresBeforeCredentialCleared", "value");
    _addMapping("CustomAuthHeaders", "customAuthHeaders", "value");
    _addMapping("CustomHeadersForMobileAgent", "customHeadersForMobileAgent", "value");
    _addMapping("IdentityDomainHeaderName", "multiTenantHeaderName", "value");
    _addMapping("AutoLoginAllowed", "enableStayLoggedIn", "value");
    _addMapping("AutoLoginDefault", "stayLoggedInDefault", "value");
    _addMapping("CustomLoginPagePath", "customLoginPagePath", "value");
    _addMapping("CustomKnowledgeBasedAuthenticationPagePath", "customKbaPagePath", "value");
    _addMapping("CollectIdentityDomain", "isMultiTenantAware", "value");
    _addMapping("MultiTenantScheme", "multiTenantScheme", "value");
    _addMapping("IdentityDomainHeaderName", "multiTenantHeaderName", "value");
    _addMapping("RequiredTokens", "cookieNames", "name");
    _addMapping("OAuthClientSecret", "oauthClientSecret", "value");
    _addMapping("ParseTokenRelayResponse", "parseTokenRelayResponse", "value");
    _addMapping("HideAddressBar", "hideAddressBar", "value");
    _addMapping("StsEndpoint", "stsEndpoint", "url");
    _addMapping("StsModule", "stsModule", "value");
    _addMapping("StsAppliesTo", "stsAppliesTo", "url");
    _addMapping("IsAcsCalledAutomatically", "isAcsCalledAutomatically", "value");
    _addMapping("InjectBasicAuthHeader", "injectBasicAuthHeader", "value");
    _addMapping("InjectCookiesToRestHttpHeader", "injectCookiesToRestHttpHeader", "value");
    _addMapping("ConfigURLParam", "configURLParam", "value");
    _addMapping("AccessControl", "accessControl", "url");
    _addMapping("ConfigurationURLParam", "configurationURLParam", "value");
    _addMapping("EmbeddedBrowser", "embeddedBrowser", "value");
    _addMapping("LocationUpdateEnabled", "locationUpdateEnabled", "value");
    _addMapping("PrivilegeFilter", "privilege", "value");
    _addMapping("RoleFilter", "role", "value");
    _addMapping("Realm", "realm", "value");
    _addMapping("OpenIDConnectConfiguration", "openIDConnectConfiguration", "value");
    _addMapping("OpenIDConnectDiscoveryURL", "openIDConnectDiscoveryURL", "url");
    _addMapping("RemoveAllSessionCookies", "removeAllSessionCookies", "value");
    _addMapping("ServerCertificateIssueAction", "serverCertificateIssueAction", "value");
    _addMapping("HostnameVerification", "hostnameVerification", "value");
    _addMapping("OAuthEnablePKCE", "oauthEnablePKCE", "value");
    
    // Must stay the last step of this block, because after it both lookup maps are read-only views
    // and any later _addMapping call would throw UnsupportedOperationException.
    _makeDefaultsImmutable();
  }

  /** Returns the native key that has been mapped to the given override node and prop. This allows us to bind
   * this ahead of actually capturing and binding these values to a connection class.
   */
  public static String getNativeKeyFromOverride(String node, String prop) {
    // Returns null for a pair that was never registered. The lookup key joins node and prop, for
    // example "login.url".
    return _sOverridePropToNativeMapping.get(_makeOverrideKey(node,prop));
  }

  /** Constant for the user object filter. */
  private static final String USER_OBJECT_FILTER = "userObjectFilter";

  /** Constant for the authentication custom header. */
  private static final String ELEMENT_CUSTOM_AUTH_HEADER = "header";

  /** Constant for the cookie element. */
  private static final String COOKIE = "cookie";

  /** Constant for the oauth scope node. */
  private static final String OAUTH_SCOPE = "oauthScope";

  /** Constant for the rememberCredentials node name. */
  private static final String REMEMBER_CREDENTIALS = "rememberCredentials";

  /** Constant for the ADF Mobile login type. */
  private static final String ADFMF_LOGIN = "adfmfLogin";

  /** Constant for the addrType property key. */
  private static final String ADDR_TYPE = "addrType";

  /** Constant for the RefAddresses element key. */
  private static final String REF_ADDRESSES = "RefAddresses";

  /** Constant for the XmlRefAddr element key. */
  private static final String XML_REF_ADDR = "XmlRefAddr";

  /** Constant for the Contents element key. */
  private static final String CONTENTS = "Contents";

  /** Remove the cached connection definitions. This must be called whenever the connections
   * file is modified, renamed, or removed. */
  public static void clearConnectionDefCache() {
    // This one lock guards both the definition cache and the hash, and callers must hold it
    // whenever they touch either.
    synchronized (_sLoginConnDefCache) {
      _sLoginConnDefCache.clear();
      _sLoginConnHash = null;
    }
  }

  /** Returns the hash value for the current content in connections.xml. */
  public static String getConnectionDefHash() {
    String ret;
    // The hash is built under the same lock that clearConnectionDefCache takes, so a clear cannot
    // interleave with a half-finished computation.
    synchronized (_sLoginConnDefCache) {
      _generateLoginConnectionHash();
      ret = _sLoginConnHash;
    }
    
    return ret;
  }
  
  /** computes the connection hash for use in detecting if the connection document has changed. */
  private static void _generateLoginConnectionHash() {
    // The hash is computed once and reused until clearConnectionDefCache resets it. If MD5 is
    // unavailable or the read fails, it stays null, so callers get null and the next call tries
    // again.
    if(null != _sLoginConnHash) return;
    
    String location = Utility.getStorageLocations().getConnectionsXmlFileLocation();
    MessageDigest md;
    try {
      md = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException e) {
      Trace.log(Utility.FrameworkLogger, Level.SEVERE, IdmConnectionsXml.class, "_generateLoginConnectionHash", e);
      return;
    }
    
    // try-with-resources closes the stream on both the normal path and the IOException path.
    try(InputStream is = Utility.getResourceAsStreamFromDisk(location)) {
      md.reset();
      byte [] bytes = new byte[2048];
      int numBytes;
      while((numBytes = is.read(bytes)) != -1) {
        md.update(bytes, 0, numBytes);
      }
      
      byte [] digest = md.digest();
      if(null != digest && digest.length > 0) {
        try (Formatter formatter = new Formatter()) {
          for (byte b : digest) {
            // "%02x" gives two lowercase hex digits per byte, with negative bytes taken as
            // unsigned, so 0xAB becomes "ab" and a 16-byte MD5 digest becomes a 32-character
            // string.
            formatter.format("%02x", b);
          }
          
          _sLoginConnHash = formatter.toString();
        }
      }
    }
    catch (IOException e) {
      Trace.log(Utility.FrameworkLogger, Level.SEVERE, IdmConnectionsXml.class, "_generateLoginConnectionHash", e);
    }
  }

  /** Returns the login data for the connection given by key. All data
   * used by the login connection is based by the most current state of
   * connections.xml for the provided connection key. This will return
   * null if the login connection for key cannot be found. This data
   * is cached for performance reasons until such time as the cache
   * is cleared. If the value in key is a
   * null or empty string then this method will return null;
   */
  static Map<String, String> getLoginConnectionDefinition(String key) {
    if(Utility.FrameworkLogger.isLoggable(Level.FINE)) {
      Trace.log(Utility.FrameworkLogger, Level.FINE, IdmConnectionsXml.class, "getLoginConnectionDefinition", "key={0}", new Object[] {key});
    } 
    // A null or empty key returns null before the lock is taken and adds nothing to the cache.
    if (!Utility.isNotEmpty(key)) return null;
    
    synchronized (_sLoginConnDefCache) {
      // A cached entry is returned even if the file has changed since, until
      // clearConnectionDefCache is called.
      Map<String, String> m = _sLoginConnDefCache.get(key);
      if (m != null) return m;
      
      m = _createLoginConnectionDef(key);
      // A missing connection is not cached, so each later call for that key searches the
      // connections again.
      if (m == null) return null;
      // The cached map is handed out to every caller, so it is wrapped to stop one caller changing
      // what the others see.
      m = Collections.unmodifiableMap(m);
      _sLoginConnDefCache.put(key, m);
      return m;
    }
  }
  
  /** This is the main implementation of the getLoginConnectionDef method that will read
   * the connections.xml file and return the set of string key/value pair of all defaults that
   * were read from that file for the given key. The custom login and knowledge based
   * authentication page locations of the application override those from the file.
   * Data that is not found will be substituted with a known
   * default or null if no default exists. */
  private static Map<String, String> _createLoginConnectionDef(String key) {
    if(Utility.FrameworkLogger.isLoggable(Level.FINE)) {
      Trace.log(Utility.FrameworkLogger, Level.FINE, IdmConnectionsXml.class, "createLoginConnectionDef", "getLoginConnectionDef called with key={0}", new Object[] {key});
    }
    XmlAnyDefinition authConnAny = _getLoginDataFromConnectionsXml(key);
    if (authConnAny == null) return null;

    HashMap<String, String> m = _mapFromDef(authConnAny);
    
    // These run after _mapFromDef, so the application's page locations replace the file values
    // even after defaults and normalization have been applied, and they are not normalized
    // themselves.
    String loginLoc = ContainerMetaDataManager.getApplicationDefinition().getLoginLocation();
    if (Utility.isNotEmpty(loginLoc))
      m.put("CustomLoginPagePath", loginLoc);

    String kbaLoc = ContainerMetaDataManager.getApplicationDefinition().getKnowledgeBasedAuthenticationLocation();
    if (Utility.isNotEmpty(kbaLoc)) 
      m.put("CustomKnowledgeBasedAuthenticationPagePath", kbaLoc);
    
    return m;
  }

  /** This returns the raw login data that is found in connections.xml node given by key.
   * This is a thin wrapper around the model API that persists and stores connections.xml.
   * This searches all nodes for a match on the credential key. It returns that node
   * or null if the requested node with the given key cannot be found. */
  private static XmlAnyDefinition _getLoginDataFromConnectionsXml(String key) {
    if (Utility.isEmpty(key)) return null;
    
    ConnectionsDefinition conns = ContainerMetaDataManager.getConnectionsDefinition();
    
    List<XmlAnyDefinition> l = conns.getAllLoginConnections();
    if (l != null) {
      for (XmlAnyDefinition fd : l) {
        // The first connection whose adfCredentialStoreKey equals the key, case-sensitively, is
        // returned, and any later duplicates are never reached.
        String tempKey = fd.getAttributeStringValue("adfCredentialStoreKey");
        if (key.equals(tempKey))
          return fd;
      }        
    }
    
    if(Utility.FrameworkLogger.isLoggable(Level.FINE)) {
      Trace.log(Utility.FrameworkLogger, Level.FINE, IdmConnectionsXml.class, "getDataStoredFromConnectionsXml", "No login connection was found for {0}", new Object[] {key});
    }
    
    return null;
  }

  /** This returns a map from the given connection definition. The addition to
   * the fact that this handles the deeply nested structures of the connection
   * definition, this also normalizes and adds the defaults as needed. It combines
   * all of the main methods to obtain a complete and normalized map of
   * values from the data in connections.xml. */
  private static HashMap<String, String> _mapFromDef(XmlAnyDefinition any) {
    HashMap<String, String> dst = new HashMap<>();
    XmlAnyDefinition contents = _getContentsNode(any);
    // The auth type is worked out first because every later put uses it to choose defaults.
    int authType = _makeAuthType(contents);
    dst.put("AuthServerType", IdmConnectionDefaults.getAuthTypeAsString(authType));
    _putAttributeStringIfExists(any, "adfCredentialStoreKey", dst, "AuthKey");
    
    _putString(authType, contents, dst, "LoginFailureURL");
    _putString(authType, contents, dst, "LoginSuccessURL");
    XmlAnyDefinition loginSuccessUrl = _getConnectionNode(contents, "loginSuccessUrl");
    // ParseTokenRelayResponse is read from under the loginSuccessUrl node, not from contents. If
    // that node is absent, the null node leads to the default.
    _putString(authType, loginSuccessUrl, dst, "ParseTokenRelayResponse");
    
    _putString(authType, contents, dst, "LoginURL");
    _putString(authType, contents, dst, "LogoutURL");
    
    _putString(authType, contents, dst, "SessionTimeOutValue");
    // No idle timeout for SAML2
    if (authType != 2)
      _putString(authType, contents, dst, "IdleTimeOutValue");

    _putString(authType, contents, dst, "CollectIdentityDomain");

    _putString(authType, contents, dst, "InjectBasicAuthHeader");
    _putString(authType, contents, dst, "IsAcsCalledAutomatically");

    _putString(authType, contents, dst, "Realm");
    _putString(authType, contents, dst, "MaxLoginAttempts");

    _putString(authType, contents, dst, "InjectCookiesToRestHttpHeader");
    _putString(authType, contents, dst, "ConnectivityMode");

    _putList(authType, contents, dst, "RequiredTokens", COOKIE);
    
    _putString(authType, contents, dst, "CustomLoginPagePath");
    _putString(authType, contents, dst, "CustomKnowledgeBasedAuthenticationPagePath");
    _putString(authType, contents, dst, "ConfigURLParam");


    _putString(authType, contents, dst, "OAMMSURL");
    _putString(authType, contents, dst, "OAMMSServiceDomain");

    _putString(authType, contents, dst, "OAuthClientID");
    _putString(authType, contents, dst, "OAuthClientSecret");
    _putString(authType, contents, dst, "OAuthAuthorizationGrantType");
    _putString(authType, contents, dst, "OAuthAuthorizationEndpoint");
    _putString(authType, contents, dst, "OAuthTokenEndpoint");
    _putString(authType, contents, dst, "HideAddressBar");
    _putString(authType, contents, dst, "OAuthEnablePKCE");
    _putString(authType, contents, dst, "SessionActiveOnRestart");
    
    _putString(authType, contents, dst, "OpenIDConnectDiscoveryURL");
    _putString(authType, contents, dst, "OpenIDConnectConfiguration");
    _putString(authType, contents, dst, "EmbeddedBrowser");
    _putString(authType, contents, dst, "BrowserMode");
    _putString(authType, contents, dst, "OAuthRedirectEndpoint");
    _putList(authType, contents, dst, "OAuthScope", OAUTH_SCOPE);
    
    _putMap(authType, contents, dst, "CustomAuthHeaders", ELEMENT_CUSTOM_AUTH_HEADER, "name", "value");
    _putString(authType, contents, dst, "MultiTenantScheme");
    _putString(authType, contents, dst, "IdentityDomainHeaderName");
    
    _putString(authType, contents, dst, "AccessControl");
    _putFilterIfExists(contents, dst, "PrivilegeFilter");
    _putFilterIfExists(contents, dst, "RoleFilter");

    _putString(authType, contents, dst, "IdentityDomainHeaderName");

    XmlAnyDefinition rememberCredentials = _getConnectionNode(contents, REMEMBER_CREDENTIALS);
    // These keys are resolved against the rememberCredentials node rather than contents, so a
    // missing node gives every one of them its default.
    _putString(authType, rememberCredentials, dst, "AutoLoginAllowed");
    _putString(authType, rememberCredentials, dst, "AutoLoginDefault");
    _putString(authType, rememberCredentials, dst, "RememberUsernameAllowed");
    _putString(authType, rememberCredentials, dst, "RememberUsernameDefault");
    _putString(authType, rememberCredentials, dst, "RememberCredentialsAllowed");
    _putString(authType, rememberCredentials, dst, "RememberCredentialDefault");
    
    //Add SAML2 related connection param to dst HashMap.
    _putString(authType, contents, dst, "StsEndpoint");
    _putString(authType, contents, dst, "StsModule");
    _putString(authType, contents, dst, "StsAppliesTo");
    
    //Add Certificate related connection params to dst HashMap.
    _putString(authType, contents, dst, "ServerCertificateIssueAction");
    _putString(authType, contents, dst, "HostnameVerification");
    
    // These two entries never come from the file's key mapping and are always present.
    dst.put("ApplicationLogin", Boolean.toString(_isDefaultConnection(any)));
    dst.put("ApplicationName", _makeAppId(contents));

    // Required defaults are added before normalization, so the normalizer sees the filled-in map.
    IdmConnectionDefaults.addRequiredDefaults(true, authType, dst);
    IdmConnectionNormalizer.normalizeConnectionValues(true, authType, dst);
    
    return dst;
  }
  
  /** Adds a value to the map using the native key and the given default. */
  private static void _putValueWithDefault(int authType, HashMap<String, String> dstMap, String key, String value) {
    // A default is used only when the value is null. A value that is present but empty is kept,
    // trimmed to "", and if there is no default the key is left out of the map.
    if(null == value) value = IdmConnectionDefaults.getConnectionsXmlDefault(authType, key);
    if (null != value) dstMap.put(key, value.trim());
  }

  /** Puts the given value into the map with the native key and the default given by
   * the key. If the value is null then a default will be supplied. If the default is
   * null then no map entry will be added.
   */
  private static void _putString(int authType, XmlAnyDefinition contents, HashMap<String, String> dstMap, String key) {
    String value = _getChildValueAsString(contents, key);
    _putValueWithDefault(authType, dstMap, key, value);
  }

  /** Puts the value in the list that is related to the given key/innerNodeKey value into the given dstMap. 
   * If no list can be obtained then the default will be used if available. */
  private static void _putList(int authType, XmlAnyDefinition contents, HashMap<String, String> dstMap, String key, String innerNode) {
    List<String> list = _getChildValueAsList(contents, key, innerNode);
    String value = IdmPersistenceUtil.getAsCommaSeparatedString(list);
    _putValueWithDefault(authType, dstMap, key, value);
  }

  /** Adds the map indicated by the given key into the dstMap provided. The method on IdmPersistenceUtil is used
   * to create the actual set. If no map value can be found in the connection definition then a default 
   * if available will be used. */
  private static void _putMap(int authType, XmlAnyDefinition contents, HashMap<String, String> dstMap, String key, String innerNode, String innerName, String innerProp) {
    Map<String, String> map = _getChildValueAsMap(contents, key, innerNode, innerName, innerProp);
    String value = IdmPersistenceUtil.getAsCommaSeparatedKeyValueString(map);
    _putValueWithDefault(authType, dstMap, key, value);
  }

  /**
   * Obtains the filter with the given key from the user object filter node of
   * the contents node and adds it to the given map. The registered attributes of the
   * child nodes mapped to the given key are URL encoded and joined with commas.
   */
  private static void _putFilterIfExists(XmlAnyDefinition contents, HashMap<String, String> dstMap, String nativeKey) {
    // mapping[0] is the child element name such as "privilege" or "role", mapping[1] the attribute
    // ("value") that holds each name.
    String [] mapping = _getMapping(nativeKey);
    
    XmlAnyDefinition node = _getConnectionNode(contents, USER_OBJECT_FILTER);
    if (null != node) {
      boolean first = true;
      StringBuilder sb = new StringBuilder();
      List<XmlAnyDefinition> childDefs = node.getChildDefinitions(mapping[0]);
      for (XmlAnyDefinition child : childDefs) {
        String name = (String)child.getAttributeValue(mapping[1]);
        // Empty names are skipped, and a comma is added only between kept names, so "admin" and
        // "user" give "admin,user". Encoding each name keeps a comma inside a name from splitting
        // it.
        if(Utility.isEmpty(name)) continue;
        if(first) { first = false; } else { sb.append(','); }
        sb.append(URLQueryUtil.encodeQuery(name));
      }
      String value = sb.toString();
      // Filters get no default, and when no names were collected no entry is added.
      if(Utility.isNotEmpty(value))
        dstMap.put(nativeKey, value);
    }
  }
  
  /** Gets a string from the given definition and inserts the value into the
   * given dstMap. Using the provided key.
   */
  private static void _putAttributeStringIfExists(XmlAnyDefinition src, String srcKey, HashMap<String, String> dstMap, String dstKey) {
    String value = src.getAttributeStringValue(srcKey);
    if(Utility.isNotEmpty(value))
      dstMap.put(dstKey, value);
  }
  
  /** Returns true if this node corresponds to a default application node. This
   * is the name of the node corresponds to the value given by the ApplicationDefinition's
   * getDefaultLoginReferenceName. */
  private static boolean _isDefaultConnection(XmlAnyDefinition any) {
    String name = null;
    Object obj = any.getAttributeValue("name");
    // The name is trimmed before the comparison. A missing or non-string name stays null and is
    // never the default, nor is any name when the application names no default connection.
    if (obj instanceof String)
      name = ((String)obj).trim();

    String defaultLoginConnName = ContainerMetaDataManager.getApplicationDefinition().getDefaultLoginReferenceName();
    return name != null && name.equals(defaultLoginConnName);
  }

  /** This returns the appId for the given content node. If this cannot be found
   * then the id of the current application definition is returned. */
  private static String _makeAppId(XmlAnyDefinition contents) {
    XmlAnyDefinition any = _getConnectionNode(contents, "appId");
    if (any != null) {
      Object value = any.getAttributeValue("value");
      if (value instanceof String) {
        // A blank appId is treated as absent, and the application's own id is used instead.
        String str = ((String)value).trim();
        if (Utility.isNotEmpty(str)) {
          return str;
        }
      }
    }
    
    return ContainerMetaDataManager.getApplicationDefinition().getId();
  }

  /** This returns the given connection node from the contents node. This is a short cut
   * for readability so that the intent is clearer. This will return null if the contents
   * node is null.
   */
  private static XmlAnyDefinition _getConnectionNode(XmlAnyDefinition contents, String nodeName) {
    XmlAnyDefinition node = null;
    if(contents != null) {
      node = contents.getChildDefinition(nodeName);
    }
    return node;
  }

  /** Gets the content node of the refAddress for the matching the type of
   * login connection. This will return null if the content node cannot be found.
   */
  private static XmlAnyDefinition _getContentsNode(XmlAnyDefinition any) {
    XmlAnyDefinition refAddresses = any.getChildDefinition(REF_ADDRESSES);
    if (refAddresses != null) {
      // Only the XmlRefAddr whose addrType is "adfmfLogin" is used. If any level is missing the
      // result is null, and every lookup on it then falls through to defaults.
      XmlAnyDefinition xmlRefAddr = refAddresses.getChildDefinition(XML_REF_ADDR, ADDR_TYPE, ADFMF_LOGIN);
      if (xmlRefAddr != null) {
        return xmlRefAddr.getChildDefinition(CONTENTS);
      }
    }
    return null;
  }
  
  /** This returns the given key coerced into a string. If the value found in the
   * content node is not a string then the value returned from an invocation of 
   * toString is returned. */
  private static String _getChildValueAsString(XmlAnyDefinition contents, String nativeKey) {
    Object value = _getChildValue(contents, nativeKey);
    if(null == value) return null;
    // Non-string attribute values are turned into text through toString.
    if(value instanceof String) return (String)value;
    return value.toString();
  }

  /** Returns the value that corresponds to the child node and prop given by the nativeKey. If this cannot
   * be found then null is returned. */
  private static Object _getChildValue(XmlAnyDefinition contents, String nativeKey) {
    String [] mapping = _getMapping(nativeKey);
    
    String node = mapping[0];
    String prop = mapping[1];
    
    Object value = null;
    XmlAnyDefinition def = _getConnectionNode(contents, node);
    if(null != def) {
      value = def.getAttributeValue(prop);
    }
    return value;
  }
  
  /** Returns a list of strings collected from the inner nodes of the outer node identified by the
   * given nativeKey. The mapped prop attribute is read from each inner node. */
  private static List<String> _getChildValueAsList(XmlAnyDefinition contents, String nativeKey, String innerNode) {
    String [] mapping = _getMapping(nativeKey);
    
    String outerNode = mapping[0];
    String prop = mapping[1];

    XmlAnyDefinition def = _getConnectionNode(contents, outerNode);
    if(null != def) {
      // Each inner node adds one entry in document order, without filtering or de-duplication.
      List<String> nameList = new ArrayList<>();
      List<XmlAnyDefinition> childDefs = def.getChildDefinitions(innerNode);
      for(XmlAnyDefinition child : childDefs) {
        nameList.add(child.getAttributeStringValue(prop));
      }
      return nameList;
    }
    // Null, rather than an empty list, means the outer node is absent, which lets the caller apply
    // a default. An outer node with no inner nodes gives an empty list.
    return null;
  }

  /** Returns a map of name to value collected from the inner nodes of the outer node
   * identified by the given nativeKey. Inner nodes without a name are skipped. */
  private static Map<String, String> _getChildValueAsMap(XmlAnyDefinition contents, String nativeKey, String innerNode, String innerName, String innerProp) {
    String [] mapping = _getMapping(nativeKey);
    Map<String, String> m = null;
    
    String outerNode = mapping[0];
    XmlAnyDefinition def = _getConnectionNode(contents, outerNode);
    if(null != def) {
      List<XmlAnyDefinition> l = def.getChildDefinitions(innerNode);
      if(null != l) {
        m = new HashMap<>();
        Iterator<XmlAnyDefinition> i = l.iterator();
        while (i.hasNext()) {
          XmlAnyDefinition child = i.next();
          String name = child.getAttributeStringValue(innerName);
          // Nodes without a name are skipped, a missing value becomes "", and a duplicate name
          // keeps the last value read.
          if(Utility.isEmpty(name)) continue;
          String value = child.getAttributeStringValue(innerProp);
          if (null == value) value = "";
          m.put(name, value);
        }
      }
    }
    // Null means the outer node or its child list was absent, and the caller then uses the
    // default.
    return m;
  }

  /** This computes the login connection type based on the contents of connections.xml. The
   * first parameter found decides the type, in this order:
   * 
   * OpenID Connect discovery URL or configuration - OpenID Connect (16)
   * OAuth token endpoint - OAuth 2.0 (4)
   * OAMMS URL - OAMMS (8)
   * Login success URL - SAML2 (2)
   * Login URL - Basic/Form (1)
   * 
   * No login type will return 0.
   */
  private static int _makeAuthType(XmlAnyDefinition contents) {
    // Get the discovery URL or configuration for OpenID Connect
    String value = _getChildValueAsString(contents, "OpenIDConnectDiscoveryURL");
    // The order of these checks sets the precedence, so a connection that has both an OAuth token
    // endpoint and a login URL is typed as OAuth (4), not Basic/Form (1). The returned codes are
    // the ones listed above, and 0 means no login parameter was found.
    if (Utility.isNotEmpty(value)) return 16;
    
    value = _getChildValueAsString(contents, "OpenIDConnectConfiguration");
    if (Utility.isNotEmpty(value)) return 16;

    // Get the token endpoint for Oauth 2.0
    value = _getChildValueAsString(contents, "OAuthTokenEndpoint");
    if (Utility.isNotEmpty(value)) return 4;

    // Check for OAM MS URL
    value = _getChildValueAsString(contents, "OAMMSURL");
    if (Utility.isNotEmpty(value))  return 8;
    
    // Check get the success URL which will then kickoff the parsing of the token parameters.
    value = _getChildValueAsString(contents, "LoginSuccessURL");
    if(Utility.isNotEmpty(value)) return 2;

    // Fall back to Basic/Form
    value = _getChildValueAsString(contents, "LoginURL");
    if (Utility.isNotEmpty(value)) return 1;
    
    return 0;
  }

  /** This makes the current set of maps immutable so that they can be read in multiple threads without
   * any chance of them being overwritten.
   */
  private static void _makeDefaultsImmutable() {
    // The fields are not final so they can be replaced by read-only views. Only these views are
    // kept, so the tables cannot change after class initialization.
    _sNativeToOverridePropMapping = Collections.unmodifiableMap(_sNativeToOverridePropMapping);
    _sOverridePropToNativeMapping = Collections.unmodifiableMap(_sOverridePropToNativeMapping);
  }

}
