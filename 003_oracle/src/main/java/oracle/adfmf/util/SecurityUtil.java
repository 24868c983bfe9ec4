package oracle.adfmf.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.stream.Collectors;

import oracle.adfmf.container.RemoteUrlFeatureContent;
import oracle.adfmf.container.environment.User;
import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.container.metadata.shell.ApplicationDefinition;
import oracle.adfmf.container.metadata.shell.ConnectionsDefinition;
import oracle.adfmf.container.metadata.shell.OverrideManager;
import oracle.adfmf.container.metadata.shell.feature.FeatureDefinition;
import oracle.adfmf.framework.ApplicationInformation;
import oracle.adfmf.framework.EmbeddedFeatureContextManager;
import oracle.adfmf.framework.FeatureContextManagerFactory;
import oracle.adfmf.framework.FeatureInformation;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.framework.internal.InternalUtility;
import oracle.adfmf.framework.security.AdfmfAuthConnection;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.share.security.ACSClient;
import oracle.adfmf.share.security.SecurityContextImpl;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.authentication.AuthenticationPlatform;
import oracle.maf.impl.authentication.AuthenticationPlatformImpl;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;
import oracle.maf.impl.authentication.idm.IdmAuthenticationPlatform;
import oracle.maf.impl.authentication.idm.IdmConnection;
import oracle.maf.impl.connection.Connection;
import oracle.maf.impl.connection.ConnectionCache;

/**
 * The SecurityUtil is a helper class for all things related to security.
 */
public class SecurityUtil {
    /**
     * getCredentialStoreCache hands out this map itself, so every caller shares and changes this
     * one instance.
     */
    private static HashMap                 credentialStoreCache           = new HashMap();
    /**
     * Keys are appended without a duplicate check. The getter returns this live list.
     */
    private static ArrayList               credentialKeysForContainerLogIn          = new ArrayList();
    /**
     * Both values index the names array in extractUserObjectForType: 0 selects "privileges" and 1
     * selects "roles".
     */
    private static final int IS_PRIVILEGE = 0;
    private static final int IS_ROLE = 1;

    /**
     * This carries the key and user object so the native store write runs off the calling thread.
     */
    private static class StoreAcsInNative implements Runnable {
        private String key;
        private String uo;

        public StoreAcsInNative(String keyIn, String uoIn) {
            key = keyIn;
            uo = uoIn;
        }

        public void run() {
            EmbeddedToNativeRequest.IdmSecurity.storeAcsResponseToCredentialStore(key,
                                                                                     uo);
        }
    }

    public SecurityUtil() {
        super();
    }
    
    /**
     * Calls the ACS endpoint configured in the login connection for the login
     * of this credential store key.
     * 
     * If no ACS endpoint is configured, then this method immediately returns an
     * empty string value.
     * 
     * For any exception, the exception is eaten and an empty string
     * value is returned.
     * 
     * @param key the credential store key
     * 
     * @return the response from the client.
     */
    public static String callACS(String key) {
        String acsEndPoint = getACSEndPoint(key);
        if (Utility.isEmpty(acsEndPoint)) {
            return "";
        }
        String username = getMultiTenantUsername(key);
        String cookies = getCookies(key);
        
        // set up the tags needed for filtering
        AdfmfAuthConnection authConn = getAdfmfAuthConnection(key);
        // authConn needs no null check here. Without a login connection _getAccessControl yields
        // null, so getACSEndPoint is empty and the method has already returned "".
        String rolesFilterString = SecurityUtil.getACSFilter(authConn.getRolesFilterList());
        String privilegesFilterString = SecurityUtil.getACSFilter(authConn.getPrivilegesFilterList());
                
        // Set filter mask
        String filterMask = "";
        // Example masks: both filters give "role","privilege", only roles gives "role", and
        // neither gives "", which leaves filterMask out of the post body.
        boolean hasPrivs = Utility.isNotEmpty(privilegesFilterString);
        boolean hasRoles = Utility.isNotEmpty(rolesFilterString);
        if (hasPrivs && hasRoles) {
            filterMask = "\"role\",\"privilege\"";
        } else if (hasPrivs && !hasRoles) {
            filterMask = "\"privilege\"";
        } else if (!hasPrivs && hasRoles) {
            filterMask = "\"role\"";
        }
        
        String connectionReference = _getACSConnectionReference(key);
        // The password is stored Base64-encoded and encrypted; the credential store's cache holds it
        // decrypted already.
        String pwdBase64 = getCredentialAttribute(key, "password");
        ACSClient acsClient = new ACSClient(key, username, pwdBase64, cookies, 
                                            connectionReference);
        String payload = SecurityUtil.getPostBody(username, filterMask, rolesFilterString, privilegesFilterString);
        try {
            return acsClient.getUserObject(acsEndPoint, payload);
        } catch (Exception e) {
            // Only the exception class name is logged at SEVERE. The message is logged at FINE.
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, SecurityUtil.class, "callACS", e.getClass().getName()); // no NLS
                Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityUtil.class, "callACS", e.getLocalizedMessage()); // No NLS
            }
            return "";
        }
    }

    /**
     * Gets the ACS filter string as a comma-separated string, where each value is wrapped in quotes
     * 
     * @param values The values from which to build the string
     * @return comma-separated string of values wrapped by double-quotes, or null if there are no values. Example: "one","two","three"
     */    
    public static String getACSFilter(List<String> values) {
        // Null is returned for null or empty input, not "", so getPostBody omits the matching
        // filter key. For example ["a","b"] gives "a","b", with each value escaped by
        // JSONObject.quote.
        if (values == null || values.isEmpty()) {
            return null;
        }
        Function<String, String> mappingFunc = new Function<String, String>() {
            public String apply(String value) {
               return JSONObject.quote(value);
            }
        };
        return values.stream().map(mappingFunc).collect(Collectors.joining(","));
    }
    
    /**
     * Clears the password credential from credential store cache
     * 
     * @param key The credential store key
     * @param username username to be cleared from the cache
     */
    public static Object clearPasswordCredential(String key, String username) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityUtil.class, "clearPasswordCredential", "clearPasswordCredential called with key: " + key + " ::: username: " + username);
        }
        return EmbeddedToNativeRequest.clearPasswordCredential(key, username);
    }
    
    /**
     * Get an array of strings representing the ids of the available, non-login
     * features which are secured with the credential store key specified.
     *
     * @param key The credential store key.
     * @return array containing feature ids which are secured with the credential store key.
     */
    public static String[] getAvailableFeaturesSecuredByContext(String key) {
        boolean isLoggableFine = Utility.FrameworkLogger.isLoggable(Level.FINE);
        if (isLoggableFine) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityUtil.class, "getAvailableFeaturesSecuredByContext", "getAvailableFeaturesSecuredByContext called with key: ", new Object[]{key});
        }
        ApplicationInformation applicationInformation = InternalUtility.getApplicationInformation();
        ArrayList<String> fns = new ArrayList<String>();
        if (applicationInformation != null) {
            Iterator<?> it = applicationInformation.getFeatures().iterator();
            while (it.hasNext()) {
                FeatureInformation fi = (FeatureInformation)it.next();
                if (fi.isAvailable()) {
                    boolean isLoginFeature = Utility.isLoginFeature(fi);
                    // key must be non-null here. Features whose credential store key differs, and
                    // login features, are never listed.
                    if (!isLoginFeature && key.equals(fi.getCredentialStoreKey())) {
                        fns.add(fi.getId());
                    }
                }
            }
        }
        if (isLoggableFine) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityUtil.class, "getAvailableFeaturesSecuredByContext", "getAvailableFeaturesSecuredByContext returning: {0}", new Object[]{fns});
        }
        // Without application information the result is an empty array, not null.
        return fns.toArray(new String[fns.size()]);
    }
        
    /**
     * Return the cookie string stored for the credential store key.
     *
     * @param key credential store key
     * @return cookie string
     */
    public static String getCookies(String key) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "getCookies", 
                      "getCookies called with key: " + key);
        }
        return SecurityUtil.getCredentialAttribute(key, "cookies");
    }
    
    /**
     * Return the auth server type for a credential store key.
     *
     * @param credStoreKey credential store key
     * @return auth type
     */
    public static String getAuthType(String credStoreKey) {
        AdfmfAuthConnection authConn = getAdfmfAuthConnection(credStoreKey);
        boolean isLoggableFine = Utility.FrameworkLogger.isLoggable(Level.FINE);
        if (authConn != null) {
            String ret = authConn.getAuthServerType();
            if (isLoggableFine) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityUtil.class, "getAuthType", "Returning auth type: {0} for credential store key: {1}", new Object[]{ret, credStoreKey});
            }
            return ret;
        } else {
            if (isLoggableFine) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityUtil.class, "getAuthType", "AdfmfAuthConnection for {0} was not found. Returning null.", new Object[]{credStoreKey});
            }
        }
        return null;
    }
    
    /**
     * gets the credential store key for the specified feature id.
     * @param id feature id to lookup
     * @return credential store key
     */
    public static String getCredentialKeyForFeatureId(String id) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "getCredentialKeyForFeatureId", 
                      "getCredentialKeyForFeatureId called with id: {0}", new Object[]{id});
        }
        // lookup the authentication platform object by the specified feature id
        AuthenticationPlatform ap = 
            AuthenticationPlatformUtility.lookupByFeatureId(id);
        if (ap != null) {
            String credentialKey = ap.getCredentialStoreKey();
            // "NoCredentialStoreKey" marks a platform without its own key. Lookup then falls
            // through to the feature metadata.
            if (!"NoCredentialStoreKey".equals(credentialKey)) {
                return credentialKey;
            }
        }
        // Features that are not security-enabled return null even when they are referenced in the
        // metadata.
        if (!SecurityUtil.isFeatureSecure(id)) {
            return null;
        } else {
            String credentialKey = null;
            ApplicationDefinition ad = ContainerMetaDataManager.getApplicationDefinition();
            // check to see if the security id is specified.
            XmlAnyDefinition featureReference = ad.getFeatureReference(id);
            if (featureReference != null) {
                credentialKey = (String) featureReference.getAttributeValue("loginConnRefId");
            }
            // no security id specified, so process as the application
            if (Utility.isEmpty(credentialKey)) {
                credentialKey = ad.getDefaultLoginReferenceName();
            }
            return credentialKey;
        }
    }
    
    /**
     * gets the cache which holds HashMaps that represent credential store
     * entries.
     * @return credential store cache
     */
    public static HashMap getCredentialStoreCache() {
        return credentialStoreCache;
    }

    /**
     * gets the current credential store key from the currently active feature.
     * @return current credential store key.
     */
    public static String getCurrentCredentialKey() {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "getCurrentCredentialKey", 
                      "getCurrentCredentialKey called");
        }
        String id = FeatureContextManagerFactory.getInstance().getCurrentFeatureContextId();
        return getCredentialKeyForFeatureId(id);
    }

    
    /**
     * @param credStoreKey credential store key
     * @return A Map containing the end points defined in the login connection:
     * "loginUrl", "logoutUrl", "loginSuccessUrl", "loginFailureUrl", "oammsUrl",
     * "oauthAuthorizationEndpoint", "oauthRedirectEndpoint", "oauthTokenEndpoint",
     * each only if it is not empty. Null if no login connection was found.
     */
    public static Map<String, String> getEndPoint(String credStoreKey) {
        AdfmfAuthConnection authConn = getAdfmfAuthConnection(credStoreKey);
        boolean isLoggableFine = Utility.FrameworkLogger.isLoggable(Level.FINE);
        if (authConn != null) {
            String loginUrl = authConn.getLoginURL();
            String logoutURL = authConn.getLogoutURL();
            String loginSuccessURL = authConn.getLoginSuccessUrl();
            String loginFailureURL = authConn.getLoginFailureUrl();
            String oammsUrl = authConn.getOammsUrl();
            String oauthAuthorizationEndpoint = authConn.getOauthAuthorizationEndpoint();
            String oauthRedirectEndpoint = authConn.getOauthRedirectEndpoint();
            String oauthTokenEndpoint = authConn.getOauthTokenEndpoint();
            // Empty end points are left out. An empty map therefore still means a login connection
            // exists, while null means none was found.
            Map<String, String> map = new HashMap<String, String>();
            if (Utility.isNotEmpty(loginUrl)) {
                map.put("loginUrl", loginUrl);
            }
            if (Utility.isNotEmpty(logoutURL)) {
                map.put("logoutUrl", logoutURL);
            }
            if (Utility.isNotEmpty(loginSuccessURL)) {
                map.put("loginSuccessUrl", loginSuccessURL);
            }
            if (Utility.isNotEmpty(loginFailureURL)) {
                map.put("loginFailureUrl", loginFailureURL);
            }
            if (Utility.isNotEmpty(oammsUrl)) {
                map.put("oammsUrl", oammsUrl);
            }
            if (Utility.isNotEmpty(oauthAuthorizationEndpoint)) {
                map.put("oauthAuthorizationEndpoint", oauthAuthorizationEndpoint);
            }
            if (Utility.isNotEmpty(oauthRedirectEndpoint)) {
                map.put("oauthRedirectEndpoint", oauthRedirectEndpoint);
            }
            if (Utility.isNotEmpty(oauthTokenEndpoint)) {
                map.put("oauthTokenEndpoint", oauthTokenEndpoint);
            }
            if (isLoggableFine) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityUtil.class, "getEndPoint", "Returning end point: {0} for crendential store key: {1}", new Object[]{map, credStoreKey});
            }
            return map;
        } else {
            if (isLoggableFine) {
                Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityUtil.class, "getEndPoint", "AdfmfAuthConnection for {0} was not found. Returning null.", new Object[]{credStoreKey});
            }
        }
        return null;
    }

    /**
     * Clears security configuration overrides for the specified credential store key
     * @param key The credential store key
     */
    public static void clearSecurityConfigOverrides(String key) throws AdfException {
        String connectionId = null;
        // If the connection is cached, its properties are reset in place. Otherwise the native
        // side is asked to drop its connection for the key. The overrides are cleared in every
        // case, even for an empty key.
        if (Utility.isNotEmpty(key)) {
            connectionId = getConnectionId(key);
            if (Utility.isNotEmpty(connectionId)) {
                Connection connection = ConnectionCache.getFromCache(connectionId);
                if (connection != null) {
                    connection.initializeProperties();
                } else {
                    EmbeddedToNativeRequest.IdmSecurity.removeConnection(key);
                }
            }
        }
        OverrideManager.clearOverrides(key);
    }

    /**
     * getLoginURL
     * @param key credential store key
     * @return login URL
     */
    public static String getLoginURL(String key) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "getLoginURL",
                      "getLoginURL called with key: " + key);
        }
        return SecurityUtil.getCredentialAttribute(key, "login");
    }

    /**
     * getMultiTenantUsername
     *
     * @param key credential store key.
     * @return String
     */
    public static String getMultiTenantUsername(String key) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "getMultiTenantUsername", 
                      "getMultiTenantUsername called with key: " + key);
        }
        // Under the "username" multi-tenant scheme the name becomes tenant + "." + user, so tenant
        // t1 and user u1 give "t1.u1". Other schemes, or no login connection, give the plain user
        // name.
        if (SecurityUtil.isMultiTenantAware(key)) {
            AdfmfAuthConnection adfmfAuthConnection = 
                SecurityUtil.getAdfmfAuthConnection(key);
            if (adfmfAuthConnection != null &&
                "username".equals(adfmfAuthConnection.getMultiTenantScheme())) {
                return SecurityUtil.getCredentialAttribute(key, "tenantname") + 
                "." + SecurityUtil.getUsername(key);
            } else {
                return SecurityUtil.getUsername(key);
            }
        } else {
            return SecurityUtil.getUsername(key);
        }
    }

    /**
     * gets the tenant name stored for the credential store key.
     * @param key credential store key
     * @return tenant name
     */
    public static String getTenantName(String key) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "getTenantName", 
                      "getTenantName with key: " + key);
        }
        return SecurityUtil.getCredentialAttribute(key, "tenantname");
    }

    
    /**
     * getUsername
     *
     * @param key credential store key.
     * @return String
     */
    public static String getUsername(String key) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "getUsername",
                      "getUsername with key: " + key);
        }
        // A user from the security context takes precedence over the stored "username" attribute.
        User u = SecurityContextImpl.getUserObjects(key);
        if (u != null) {
            return u.getUsername();
        } else {
            return SecurityUtil.getCredentialAttribute(key, "username");
        }
    }

    /**
     * Gets the user object, either by calling ACS (and storing the response in
     * the native credential store) or from the credential store.
     *
     * @param key The credential store key.
     * @param callACS true to call ACS, false to read the stored user object.
     * @return the user object string
     */
    public static String getUserObject(String key, boolean callACS) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "getUserObject", 
                      "getUserObject called with key: {0}; callACS: {1}", new Object[]{key, callACS});
        }
        String uo = null;
        if (callACS) {
            // callACS returns "" both when no endpoint is configured and when the call fails. In
            // either case the stored user object is left as it was.
            uo = SecurityUtil.callACS(key);
            storeAcsResponseToNativeCredentialStore(key, uo);
        } else {
            uo = SecurityUtil.getCredentialAttribute(key, "userobject");
        }
        return uo;
    }

    /**
     * The following method stores the ACS response in the native credential store.
     *
     * The native call is done in its own thread.
     *
     * @param key The credential store key
     * @param acsResults The results of the acs call.
     */
    public static void storeAcsResponseToNativeCredentialStore(String key,
                                                                  String acsResults) {
        // The store is written on a pooled thread, so this returns before the native side has the
        // value. A getUserObject(key, false) made right after may still read the earlier user
        // object. Empty results, from a missing endpoint or a failed call, are never stored.
        if (Utility.isNotEmpty(acsResults)) {
                ThreadUtil.getInstance().getCachedThreadPool().execute(new StoreAcsInNative(key,
                                                                                            acsResults));
        }
    }

    /**
     * has Privilege
     * @param key credential store key
     * @param privilege the privilege
     * @return boolean 
     */
    public static boolean hasPrivilege(String key, String privilege) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "hasPrivilege", 
                      "hasPrivilege with key: " + key + " ::: privilege: " + privilege);
        }
        // Privileges come from the stored user object, without a fresh ACS call, so they reflect
        // the last stored ACS response.
        ArrayList privileges = getUserObjectForType(key, SecurityUtil.IS_PRIVILEGE);
        return (privileges != null && privileges.contains(privilege));
    }

    /**
     * Tells if acs should be called automatically.
     *
     * @param key The credential store key
     * @return boolean
     */
    public static boolean isAcsCalledAutomatically(String key) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "isAcsCalledAutomatically", 
                      "isAcsCalledAutomatically called with key: " + key);
        }
        AdfmfAuthConnection authConn = getAdfmfAuthConnection(key);
        if (authConn == null) {
            return false;
        }
        // OAuth connections never call ACS automatically, whatever the connection flag says.
        if ("OAuthAuthentication".equals(authConn.getAuthServerType())) {
            return false;
        }
        return authConn.isAcsCalledAutomatically();
    }

    /**
     * isAppLogin
     * @param key credential store key
     * @return always true
     */
    public static boolean isAppLogin(String key) {
        // The key is ignored.
        return true;
    }

    /**
     * isAuthenticated?
     * @param key credential store key
     * @param checkServer true to ask the native IDM layer for IDM platforms
     * @return "true" or "false"
     */
    public static String isAuthenticated(String key, boolean checkServer) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "isAuthenticated",
                      "isAuthenticated called with key: " + key);
        }
        AuthenticationPlatformImpl ap =
            AuthenticationPlatformUtility.lookupByCredentialStoreKey(key);
        // Only IDM platforms consult the native layer when checkServer is true. All other cases
        // use the platform's own state.
        if (checkServer && (ap instanceof IdmAuthenticationPlatform)) {
            return EmbeddedToNativeRequest.IdmSecurity.isAuthenticated(key,
                                                                       true);
        }
        return Boolean.toString(ap.isUserAuthenticated());
    }


    /**
     * Gets the basic auth flag associated with the login of the credential store key.
     * @param key credential store key
     * @return is basic auth
     */
    public static boolean isBasicAuth(String key) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "isBasicAuth", 
                      "isBasicAuth called with key: " + key);
        }
        // Only "true", in any letter case, counts. A missing attribute counts as false.
        return getCredentialAttribute(key, "isBasicAuth") != null ? getCredentialAttribute(key, "isBasicAuth").equalsIgnoreCase("true") : false;
    }

    /**
     * Checks if the currently active feature is secured with a credential store key
     * or not.
     * @return is secure
     */
    public static boolean isCurrentFeatureSecure() {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "isCurrentFeatureSecure", 
                      "isCurrentFeatureSecure called");
        }
        String id = FeatureContextManagerFactory.getInstance().getCurrentFeatureContextId();
        return isFeatureSecure(id);
    }

    /**
     * checks to see if the host for the urlString specified matches the host
     * of the login URL for the credential store key.
     * @param key credential store key.
     * @param urlString URL string to check for domain
     * @return true if the domain matches, otherwise returns false
     */
    public static boolean isDomainMatchesLoginDomain(String key, String urlString) {
        boolean isLoggableFine = Utility.FrameworkLogger.isLoggable(Level.FINE);
        if (isLoggableFine) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "isDomainMatchesLoginDomain", 
                      "isDomainMatchesLoginDomain called with key: " + key + " ::: urlString: " + urlString);
        }
        AdfmfAuthConnection authConn = getAdfmfAuthConnection(key);
        if (authConn != null) {
            String loginUrlString = authConn.getLoginURL();
            URL url = null;
            URL loginUrl = null;
            try {
                // Both URLs are parsed in one try block. If either is malformed, at least one
                // stays null and the method returns false.
                url = new URL(urlString);
                loginUrl = new URL(loginUrlString);
            } catch (MalformedURLException e) {
                if (isLoggableFine) {
                    Trace.log(Utility.FrameworkLogger,
                              Level.FINE,
                              SecurityUtil.class,
                              "isDomainMatchesLoginDomain", 
                              "ANDErrorBundle.ERR_MALFORMED_URL");
                }
            }
            if (url != null && loginUrl != null) {
                // Only the host strings are compared, exactly and case-sensitively. Scheme, port
                // and path do not matter.
                if (url.getHost().equals(loginUrl.getHost())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Checks if the feature is secured with a credential store key or not.
     * @param id feature id to check 
     * @return is secure
     */
    public static boolean isFeatureSecure(String id) {
        boolean ret = false;
        if (Utility.isNotEmpty(id)) {
            FeatureDefinition fd = ContainerMetaDataManager.getFeatureDefinitionById(id);
            // Only the exact string "true" enables security. Empty or null ids are never secure.
            if (fd != null &&
                "true".equals(fd.getSecurityEnablement())) {
                ret = true;
            }
        }
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "isFeatureSecure",
                      "isFeatureSecure with id: {0} returns {1}", new Object[]{id, ret});
        }
        return ret;
    }
    
    /**
     * Determines if the login of the credential store key is injectBasicAuth or not.
     *
     * If there is no login connection for the key, this method returns false.
     *
     * @param key The credential store key
     * @return boolean value identifying the injectBasicAuth flag.
     */
    public static boolean isInjectBasicAuth(String key) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "isInjectBasicAuth", 
                      "isInjectBasicAuth called with key: " + key);
        }
        AdfmfAuthConnection authConn = getAdfmfAuthConnection(key);
        if (authConn != null) {
            return authConn.injectBasicAuthHeader();
        }
        return false;
    }

    /**
     * Determines if injectCookie is required or not on the login of the credential store key.
     * @param key The credential store key
     * @return true or false
     */
    public static boolean isInjectCookie(String key) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "isInjectCookie", 
                      "isInjectCookie called with key: " + key);
        }
        AdfmfAuthConnection authConn = getAdfmfAuthConnection(key);
        if (authConn != null) {
            return authConn.isCookieInjectionRequested();
        }
        return false;
    }

    /**
     * Determine if the login of the credential store key is multi tenant.
     *
     * @param key credential store key.
     * @return boolean value
     */
    public static boolean isMultiTenantAware(String key) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "isMultiTenantAware", 
                      "isMultiTenantAware with key: " + key);
        }
        AdfmfAuthConnection authConn = getAdfmfAuthConnection(key);
        if (authConn != null) {
            return authConn.isMultiTenantAware();
        }
        return false;
    }

    /**
     * isUserInRole
     * @param key credential store key
     * @param role a role
     * @return boolean
     */
    public static boolean isUserInRole(String key, String role) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "isUserInRole", 
                      "isUserInRole with key: " + key + " ::: role: " + role);
        }
        ArrayList roles = 
            getUserObjectForType(key, SecurityUtil.IS_ROLE);
        return (roles != null && roles.contains(role));
    }

    /**
     * performs a logout of the credentials of all login features.
     */
    public static void logout() {
        // Only login features are logged out, each through its own credential store key.
        ApplicationInformation ai =
            EmbeddedFeatureContextManager.getInstance().getApplicationInformation();
        List<FeatureInformation> features = ai.getFeatures();
        for (FeatureInformation fi : features) {
            if (Utility.isLoginFeature(fi)) {
                SecurityUtil.logout(fi.getCredentialStoreKey());
            }
        }
    }

    /**
     * performs a logout of a credential.
     * @param key credential store key
     */
    public static void logout(String key) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger,
                      Level.FINE,
                      SecurityUtil.class,
                      "logout", 
                      "Calling logout for key: {0}", new Object[]{key});
        }
        AuthenticationPlatformUtility.lookupByCredentialStoreKey(key).logout();
    }

    /**
     * Update the security configuration details with the input data found in
     * URL paramters concatenated on the configUrlParam entry.
     * 
     * @param configUrlParam - the input query string that
     * contains security configuration data.
     * @param key - the credential store key for the related connection.
     * @param message - Message text 
     * @param showConfirmation - pass true to display an alert prompting
     * the user to allow the operation.
     * @return the updated URL for the auth server type, or null if the
     * configuration was not updated or no auth server type is set.
     * 
     * @throws AdfException if no login connection exists for the key
     * or if the connection is not an IDM connection.
     */
    public static String updateSecurityConfigWithURLParameters(String configUrlParam,
                                                         String key, String message, boolean showConfirmation) throws AdfException {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityUtil.class,
                      "updateSecurityConfigWithURLParameters",
                      "updateSecurityConfigWithURLParameters with configUrlParam: {0}; key: {1}; showConfirmation: {2}",
                      new Object[]{configUrlParam, key,
                                   Boolean.toString(showConfirmation)});
        }
        // Initial error checking.
        AdfmfAuthConnection authConnection = getAdfmfAuthConnection(key);
        String connectionId = getConnectionId(key);
        // A missing login connection and a missing connection id both raise ADF-MF-11165 for the
        // key.
        if (authConnection == null || Utility.isEmpty(connectionId)) {
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11165",
                new Object[]{key});
        }
        Connection connection = ConnectionCache.get(connectionId);
        // Only IDM connections can apply URL parameters. Any other connection type raises the same
        // error.
        if (!(connection instanceof IdmConnection)) {
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11165",
                new Object[]{key});
        }
        // Get the updated configuration.
        configUrlParam = _setConfigUrlCryptoScheme(configUrlParam, key);
        Map<String, String> newMap = 
            ((IdmConnection)connection).updateSecurityConfigWithURLParameters(configUrlParam, message, showConfirmation);
        String newURL = null;
        // A null map means nothing was updated. The method then returns null and skips the cache
        // invalidation, the login page reload and the application information refresh.
        if (newMap != null) {
            String authServerType = authConnection.getAuthServerType();
            if (Utility.isNotEmpty(authServerType)) {
                // The URL returned depends on the server type: OAMMS gives the OAMMS URL, OAuth
                // gives the token endpoint, and every other type gives the login URL.
                if (authServerType.equals("OAMMSAuthentication")) {
                    newURL = authConnection.getOammsUrl();
                } else if (authServerType.equals("OAuthAuthentication")) {
                    newURL = authConnection.getOauthTokenEndpoint();
                } else {
                    newURL = authConnection.getLoginURL();
                }
            }
            // clear the cached security context for this key
            EmbeddedToNativeRequest.IdmSecurity.invalidateSecurityContextCache(key);
            // If the login page is currently displayed, reload the page
            String currentFeatureId = FeatureContextManagerFactory.getInstance().getCurrentFeatureContextId();
            if (Utility.isNotEmpty(currentFeatureId)) {
                FeatureInformation fi = InternalUtility.getFeatureById(currentFeatureId);
                // The page is reloaded only when the displayed feature is a login feature for this
                // same key. A login page for another key is left alone.
                if (Utility.isLoginFeature(fi) && key.equals(SecurityUtil.getCurrentCredentialKey())) {
                    if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                        Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityUtil.class,
                                  "updateSecurityConfigWithURLParameters",
                                  "updateSecurityConfigWithURLParameters invoked from login feature, refreshing the login page.");
                    }
                    EmbeddedToNativeRequest.gotoFeature(currentFeatureId);
                }
            }
            // Get the new connection information
            AdfmfJavaUtilities.updateApplicationInformation(false);
        }
        return newURL;
    }

    /**
     * gets the appropriate type of information from the provided user object string
     * and returns it as an arraylist.
     * @param isRole indicates to return roles
     * @param uo user object string.
     * @return array list
     */
    private static ArrayList extractUserObjectForType(int isRole,
                                                               String uo) {
        if (uo == null) {
            return null;
        }
        // IS_PRIVILEGE (0) and IS_ROLE (1) index this array, so its order must match those
        // constants.
        String[] objName = { "privileges", "roles"}; // No NLS

        ArrayList list = null;
        try {
            JSONObject jsonobj = new JSONObject(uo);
            JSONArray jsonarray = (JSONArray)jsonobj.get(objName[isRole]);
            list = new ArrayList();
            for (int i = 0; i < jsonarray.length(); i++) {
                list.add(jsonarray.getString(i));
            }
        } catch (JSONException e) {
            // A missing key or a non-string element discards the whole list, never a partial one.
            // Callers such as hasPrivilege and isUserInRole then answer false.
            return null;
        }
        return list;
    }


    /**
     * Resolves the ACS endpoint of the login connection. The access control
     * value is either a connection name, which is mapped to its URL, or the
     * endpoint itself.
     * @param key credential store key
     * @return ACS endpoint which was located or null, if an enpoint is not found.
     */
    protected static String getACSEndPoint(String key) {
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, SecurityUtil.class,
                      "getACSEndPoint", 
                      "key={0}", new Object[]{key}); // No NLS
        }
        // The access control value is either the name of a referenceable connection or an
        // endpoint. A name found in the map with a non-empty URL resolves to that URL; anything
        // else, including when the map is null, is returned unchanged. _getACSConnectionReference
        // must stay consistent with this resolution.
        String accessControl = _getAccessControl(key);
        if (Utility.isNotEmpty(accessControl)) {
            // Test the  accessControl to see if it is a URL or is a connection name.
            Map<String, String> map = _getConnectionNameAndUrls();
            if (map != null) {
                String endpoint = map.get(accessControl);
                if (Utility.isNotEmpty(endpoint)) {
                    return endpoint;
                } else {
                    return accessControl;
                }
            }
        }
        return accessControl;
    }
    

    /**
     * Gets the AdfmfAuthConnection object for this credential store key.
     *
     * @param key The credential store key.
     * @return The AdfmfAuthConnection object for this credential store key.
     */
    public static AdfmfAuthConnection getAdfmfAuthConnection(String key) {
        if (Utility.isEmpty(key)) {
            return null;
        }
        String connectionId = getConnectionId(key);
        if (Utility.isEmpty(connectionId)) {
            if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                Trace.log(Utility.FrameworkLogger, Level.FINE,
                          SecurityUtil.class, "getAdfmfAuthConnection",
                          "No login connection was found for {0}",
                          new Object[]{key});
            }
            return null;
        }
        // A new connection object is built on every call, keyed by the connection id.
        return new AdfmfAuthConnection(connectionId);
    }

    /**
     * Finds the credential store key for the connection ID provided from 
     * the security configuration file.
     *
     * @param connectionId The connection ID.
     * @return The credential store key associated with the connection ID
     * or null if not found.
     */
    public static String getCredentialStoreKey(String connectionId) {
        if (Utility.isEmpty(connectionId))
            return null;
        ConnectionsDefinition conns = ContainerMetaDataManager.getConnectionsDefinition();
        List<XmlAnyDefinition> connList = conns.getAllLoginConnections();
        if (connList != null) {
            Iterator<XmlAnyDefinition> it = connList.iterator();
            while (it.hasNext()) {
                XmlAnyDefinition fd = it.next();
                // The first login connection whose name matches wins, so duplicate names resolve
                // to the earliest entry.
                String tempName = fd.getAttributeStringValue("name");
                if (connectionId.equals(tempName)) {
                    return fd.getAttributeStringValue("adfCredentialStoreKey");
                }
            }
        }
        return null;
    }

    /**
     * Check to see if the connection with the id provided exists in the
     * security configuration or not.
     *
     * @param connectionId The connection ID. 
     * @return true if this connection ID is present in the configuration file
     * or false otherwise.
     */
    public static boolean isLoginConnection(String connectionId) {
        if (Utility.isEmpty(connectionId))
            return false;
        ConnectionsDefinition conns = ContainerMetaDataManager.getConnectionsDefinition();
        List<XmlAnyDefinition> connList = conns.getAllLoginConnections();
        if (connList != null) {
            Iterator<XmlAnyDefinition> it = connList.iterator();
            while (it.hasNext()) {
                XmlAnyDefinition fd = it.next();
                String tempName = fd.getAttributeStringValue("name");
                if (connectionId.equals(tempName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the connection ID associated with the credential store
     * key provided from the security configuration file.
     *
     * @param key The credential store key.
     * @return The connection ID or null if not found.
     */
    public static String getConnectionId(String key) {
        if (Utility.isEmpty(key)) {
            return null;
        }
        ConnectionsDefinition conns = ContainerMetaDataManager.getConnectionsDefinition();
        List<XmlAnyDefinition> connList = conns.getAllLoginConnections();
        if (connList != null) {
            Iterator<XmlAnyDefinition> it = connList.iterator();
            while (it.hasNext()) {
                XmlAnyDefinition fd = it.next();
                // The match is on the adfCredentialStoreKey attribute, and the first matching
                // connection's name is returned.
                String tempKey = fd.getAttributeStringValue("adfCredentialStoreKey");
                if (key.equals(tempKey)) {
                    return fd.getAttributeStringValue("name");
                }
            }
        }
        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
            Trace.log(Utility.FrameworkLogger, Level.FINE,
                      SecurityUtil.class, "getConnectionId",
                      "No login connection was found for {0}",
                      new Object[]{key});
        }
        return null;
    }
    
    /**
     * Parses the cookie header and returns them into a Map.
     * Cookies are parsed by splitting on semicolon.  Each parsed cookie is
     * parsed into name and value by splitting on equals (=).
     * 
     * Cookies which do not match the proper format are ignored/skipped.
     *
     * @param cookies The cookies string to parse.
     * @return Map of cookie names and values.  Never returns null.
     */
    public static Map<String, String> parseCookieHeader(String cookies) {
        Map<String, String> map = new HashMap<String, String>();
        if (Utility.isNotEmpty(cookies)) {
            String[] allCookies = cookies.split(";");
            if (allCookies != null) {
                for (String cookie : allCookies) {
                    // Splitting with a limit of 2 keeps every '=' after the first in the value, so
                    // "d=x=y" gives d as "x=y" and "e=" gives an empty value, while "c" yields one
                    // element and is skipped. For example "a=1; b = 2; c; d=x=y" gives {a=1,
                    // b=2, d=x=y}. A repeated name keeps its last value.
                    String[] nvp = cookie.split("=", 2);
                    String name = null;
                    boolean invalidLength = false;
                    if (nvp == null || nvp.length != 2) {
                        invalidLength = true;
                    } else {
                        name = Utility.trim(nvp[0]);
                    }
                    if (invalidLength || Utility.isEmpty(name)) {
                        if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                            Trace.log(Utility.FrameworkLogger, Level.FINE,
                                      SecurityUtil.class, "parseCookieHeader",
                                      "Skipping invalid cookie value {0}",
                                      new Object[]{cookie});
                        }
                    } else {
                        String value = Utility.trim(nvp[1]);
                        map.put(name, value);
                    }
                }
            }
        }
        return map;
    }

    public static boolean needsSilentLogin(String key) {
        if (!SecurityContextImpl.hasServerSession(key)) {
            // A silent login is needed only when no server session exists and the actual auth mode
            // is exactly "LOCAL". In every other case this returns false.
            return "LOCAL".equals(SecurityContextImpl.getActualAuthMode(key));
        } else {
            return false;
        }
    }

    public static void loginSilentlyOnFeatureSwitch(String fid) {
        if (isFeatureSecure(fid)) {
            FeatureInformation fi = InternalUtility.getFeatureById(fid);
            if (fi != null) {
                Object fc = fi.getFeatureContent();
                // Only remote URL features get a server session ensured here.
                if (fc instanceof RemoteUrlFeatureContent) {
                    AuthenticationPlatform ap = 
                        AuthenticationPlatformUtility.lookupByFeatureId(fid);
                    SecurityUtil.ensureServerSession(ap);
                }
            }
        }
    }

    /**
     * Ensures we have a server session.
     *
     * If we do not and we need to, then silent login is done.  If silent 
     * login cannot be done, false is returned.  If we have a server session,
     * then true is returned.
     *
     * @return If we have a valid server session
     */
    public static boolean ensureServerSession(AuthenticationPlatform ap) {
        // This returns false for a null platform or the "NoCredentialStoreKey" sentinel. No login
        // is attempted in those cases.
        if (ap != null) {
            String credentialKey = ap.getCredentialStoreKey();
            if (!"NoCredentialStoreKey".equals(credentialKey)) {
                if (SecurityUtil.needsSilentLogin(credentialKey)) {
                    // The silent login is synchronous, so the session check below sees its
                    // outcome.
                    EmbeddedToNativeRequest.IdmSecurity.loginSilentlySynchronous(credentialKey);
                }
                return SecurityContextImpl.hasServerSession(credentialKey);
            }
        }
        return false;
    }

    /**
     * Private helper method which retrieves the values out of a credential store
     * element (a hashmap normally).
     * @param key credential store key
     * @param attr attribute to lookup
     * @return string value
     */
    private static String getCredentialAttribute(String key, String attr) {
        // A missing store gives "", but a store without the attribute gives null. isBasicAuth
        // null-checks for that reason, and callers comparing the result must expect both values.
        HashMap store = EmbeddedToNativeRequest.getCredentialStore(key);
        if (store != null) {
            return (String)store.get(attr);
        }
        return "";
    }
    
    /**
     * Builds a JSON string of values representing the ACS post body
     * @param userName user's user name
     * @param filterMask a mask defined by any combination of literal strings "privilege" and "role"
     * @param rolesFilterString get from SecurityUtil.getACSFilter(authConn.getRolesFilterList())
     * @param privilegesFilterString  get from SecurityUtil.getACSFilter(authConn.getPrivilegesFilterList())
     * @return string value
     */
    private static String getPostBody(String userName, String filterMask, String rolesFilterString, String privilegesFilterString) {
        // Only the user name is quoted and escaped here. The mask and filter strings are inserted
        // raw, so they must already be JSON-quoted lists such as getACSFilter builds. For example,
        // user u1, mask "role" and roles "r1" give {"userId":"u1", "filterMask":["role"],
        // "roleFilter":["r1"]}. Empty or null parts leave their key out.
        String quotedUserName = JSONObject.quote(userName);
        String bodyString =  
            "{\"userId\":" +
            quotedUserName +
            (Utility.isNotEmpty(filterMask) ? ", \"filterMask\":[" + filterMask + "]" : "") +
            (Utility.isNotEmpty(rolesFilterString) ? ", \"roleFilter\":[" + rolesFilterString + "]" : "") +
            (Utility.isNotEmpty(privilegesFilterString) ? ", \"privilegeFilter\":[" + privilegesFilterString + "]" : "") +

            "}";
        return bodyString;
    }

    /**
     * gets the appropriate type of information from the provided user object string.
     * @param key credential store key
     * @param isRole indicate to return the role arraylist
     * @return ArrayList with user object roles
     * @throws AdfException ADF Exception 
     */
    private static ArrayList getUserObjectForType(String key,
                                                          int isRole) throws AdfException {
        String uo = SecurityUtil.getUserObject(key, false);
        return extractUserObjectForType(isRole, uo);
    }

    /**
     * Repeats the password until it has at least 16 characters and
     * truncates it to 16 characters.
     */
    public static byte[] normalizePasswordLength(byte[] pwin) {

        // The length is counted in chars, not bytes, and both conversions use the platform default
        // charset. For example "abcde" doubles to 10 and then 20 chars and is cut to
        // "abcdeabcdeabcdea". Non-ASCII characters can therefore give more than 16 bytes. The
        // input must not be empty: a zero-length string stays zero length when doubled.
        String pw = new String(pwin);
        while (pw.length() < 16) {
            pw = pw + pw;
        }
        pw = pw.substring(0, 16);
        byte[] password = pw.getBytes();
        return password;
    }

    public static ArrayList getCredentialKeysForContainerLogIn() {
        return credentialKeysForContainerLogIn;
    }
    
    public static void addCredentialKeysForContainerLogIn(String key) {
        credentialKeysForContainerLogIn.add(key);
    }

    /**
     * For basic and OAMMS authentication, requires the AES crypto scheme,
     * adding it if no crypto scheme is given.
     *
     * @param configUrlParam the security configuration information in a query string.
     * @param key the credential store key, used in the exception message.
     * @return configUrlParam
     */
    private static String _setConfigUrlCryptoScheme(String configUrlParam, String key) {
        String authServerType = "AuthServerType::=";
        // These are substring checks on the raw query string. Basic and OAMMS configs without a
        // crypto scheme get "&CryptoScheme::=AES" appended. If they name any scheme other than
        // AES, ADF-MF-11196 is thrown. Other server types pass through unchanged.
        if (configUrlParam != null && configUrlParam.contains("AuthServerType::=")) {
            String basicAuth = "AuthServerType::=HTTPBasicAuthentication";
            String oamAuth = "AuthServerType::=OAMMSAuthentication";
            String cryptoScheme = "CryptoScheme::=";
            String cryptoSchemeAES = "CryptoScheme::=AES";
            if (configUrlParam.contains(basicAuth) ||
                configUrlParam.contains(oamAuth)) {
                if (configUrlParam.contains(cryptoScheme)) {
                    if (!configUrlParam.contains(cryptoSchemeAES)) {
                        throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                            "ADF-MF-11196", new Object[]{key});
                    }
                } else {
                    configUrlParam = configUrlParam + "&CryptoScheme::=AES";
                }
            }
        }
        return configUrlParam;
    }
    
    /**
     * This returns the access control value only when it is a referenceable connection name, and
     * null when it is a literal endpoint. It mirrors the lookup in getACSEndPoint.
     */
    private static String _getACSConnectionReference(String key) {
        String accessControlUrl = _getAccessControl(key);
        if (Utility.isNotEmpty(accessControlUrl)) {
            Map<String, String> map = _getConnectionNameAndUrls();
            if (map != null) {
                if (map.containsKey(accessControlUrl)) {
                    return accessControlUrl;
                }
            }
        }
        return null;
    }
    
    /**
     * @param key - the credential store key.
     * @return the access control value of the login connection, or null if
     * there is no login connection with matching credential store key.
     */
    private static String _getAccessControl(String key) {
        AdfmfAuthConnection authConn = getAdfmfAuthConnection(key);
        if (authConn != null) {
            return authConn.getAccessControl();
        }
        return null;
    }
    

    private static Map<String, String> _getConnectionNameAndUrls() {
        return ContainerMetaDataManager.getConnectionsDefinition().getReferenceableConnectionNameAndUrls();
    }
    
}
