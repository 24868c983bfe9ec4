/*
 * Holds default values for identity-management connection properties, each tagged with a bitmask
 * of the authentication types it applies to, and fills them into connection property maps. The
 * static block registers each default into one of two maps, then wraps both as unmodifiable. The
 * first map holds general defaults, and the second holds defaults used only for connections read
 * from connections.xml. Callers first get a single-bit type from getAuthType (which reads
 * AuthServerType) or from determineAuthType (which checks which endpoint property is set). They
 * pass that type to addRequiredDefaults or getConnectionsXmlDefault, where it is ANDed against
 * each entry's mask.
 */
package oracle.maf.impl.authentication.idm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.adfmf.util.Utility;

public class IdmConnectionDefaults {
    
    /**
     * Single-bit flags, so one default can target several types through a bitwise OR; AUTH_UNKNOWN
     * is zero and therefore matches no mask in DefaultValueInfo.getDefaultValue.
     */
    static final int AUTH_UNKNOWN         = 0x00000000;
    static final int AUTH_HTTPBASIC       = 0x00000001;
    static final int AUTH_FEDERATED       = 0x00000002;
    static final int AUTH_OAUTH           = 0x00000004;
    static final int AUTH_OAMMS           = 0x00000008;
    static final int AUTH_OPENIDCONNECT   = 0x00000010;
    /**
     * The OR of all five type bits (0x1 | 0x2 | 0x4 | 0x8 | 0x10 = 0x1F), so a default registered
     * with it applies to every known type.
     */
    static final int AUTH_ALL             = 0x0000001F;
    
    public static final String DEFAULT_SESSION_TIMEOUT_VALUE = "28800";
    public static final String DEFAULT_IDLE_TIMEOUT_VALUE = "600";
    public static final String DEFAULT_APPLICATION_AND_SYSTEM = "applicationAndSystem";
    
    /**
     * Keyed by property name, so registering the same key twice in one map keeps only the later
     * entry; both maps are replaced by unmodifiable views at the end of the static block.
     */
    private static Map<String, DefaultValueInfo> _sDefaults = new HashMap<String, DefaultValueInfo>();
    /**
     * Consulted in addition to _sDefaults only when the connection comes from connections.xml.
     */
    private static Map<String, DefaultValueInfo> _sConnectionsXmlDefaults = new HashMap<String, DefaultValueInfo>();
    
    static {
        _addDefault(AUTH_ALL,          
            "CollectIdentityDomain",
            "false");
        _addDefault(AUTH_ALL,          
            "IsAcsCalledAutomatically",
            "true");
        _addDefault(AUTH_ALL,          
            "PresentClientCertificate",
            "true");
        // This default is registered only when Utility.getOSFamily() returns 1; for any other
        // value no CredentialStoragePreferenceForCBA default exists at all.
        if (Utility.getOSFamily() == 1) { 
            _addDefault(AUTH_ALL,
            "CredentialStoragePreferenceForCBA",
            DEFAULT_APPLICATION_AND_SYSTEM);
        }
        _addDefault(AUTH_HTTPBASIC,   
            "InjectBasicAuthHeader",
            "true");
        final int AUTH_OAUTH_AND_OIC = (AUTH_OAUTH | AUTH_OPENIDCONNECT);
        _addDefault(AUTH_OAUTH_AND_OIC,
            "EmbeddedBrowser",
            "false");  
        _addDefault(AUTH_OAUTH_AND_OIC,
                "OAuthEnablePKCE",
                "false");
        final int AUTH_HTTPBASIC_AND_FEDERATED = (AUTH_HTTPBASIC | AUTH_FEDERATED);
        _addDefault(AUTH_HTTPBASIC_AND_FEDERATED, 
            "SessionTimeOutValue",
            DEFAULT_SESSION_TIMEOUT_VALUE);
        _addDefault(AUTH_HTTPBASIC,
            "IdleTimeOutValue",
            DEFAULT_IDLE_TIMEOUT_VALUE);
        final int AUTH_HTTPBASIC_AND_OAUTH = (AUTH_HTTPBASIC | AUTH_OAUTH);
        _addDefault(AUTH_HTTPBASIC_AND_OAUTH, 
            "MultiTenantScheme", 
            "custom_header");
        _addDefault(AUTH_HTTPBASIC_AND_OAUTH, 
            "IdentityDomainHeaderName", 
            "X-ID-TENANT-NAME");
        _addDefault(AUTH_HTTPBASIC_AND_OAUTH,
            "SendCustomAuthHeadersInLogout",
            "true");
        _addDefault(AUTH_HTTPBASIC_AND_OAUTH,
            "SendAuthorizationHeaderInLogout",
            "true");
        final int AUTH_HTTPBASIC_AND_OAMMS = (AUTH_HTTPBASIC | AUTH_OAMMS);
        _addDefault(AUTH_HTTPBASIC_AND_OAMMS, 
            "MaxLoginAttempts", 
            "3");
        _addDefault(AUTH_HTTPBASIC_AND_OAMMS, 
            "AutoLoginAllowed", 
            "false");
        _addDefault(AUTH_HTTPBASIC_AND_OAMMS, 
            "AutoLoginDefault", 
            "false");
        _addDefault(AUTH_HTTPBASIC_AND_OAMMS, 
            "RememberUsernameAllowed", 
            "false");
        _addDefault(AUTH_HTTPBASIC_AND_OAMMS, 
            "RememberUsernameDefault", 
            "false");
        _addDefault(AUTH_HTTPBASIC_AND_OAMMS, 
            "RememberCredentialsAllowed", 
            "false");
        _addDefault(AUTH_HTTPBASIC_AND_OAMMS, 
            "RememberCredentialDefault", 
            "false");
        _addDefault(AUTH_HTTPBASIC_AND_OAMMS,
            "CryptoScheme",
            "AES");
        // MaxLoginAttempts is also in _sDefaults, but only for HTTP Basic and OAMMS; this AUTH_ALL
        // copy lets connections.xml connections of the other types still receive "3", because the
        // general map is applied first and a key it filled is then skipped.
        _addConnectionsXmlDefault(AUTH_ALL,
            "MaxLoginAttempts",
            "3");
        _addConnectionsXmlDefault(AUTH_HTTPBASIC_AND_OAMMS,
            "OfflineAuthAllowed", 
            "true");
        _addDefault(AUTH_ALL, 
            "RemoveAllSessionCookies",
            "true");  
        _addDefault(AUTH_ALL, 
            "ServerCertificateIssueAction",
            "ALWAYS_REJECT");
        _addDefault(AUTH_ALL, 
            "HostnameVerification",
            "STRICT");
        // Must stay the last step of the block: a registration after it would fail, since put on
        // the unmodifiable views throws UnsupportedOperationException.
        _makeDefaultsImmutable();
    }

    /**
     * Get the default value from the defaults maps.
     */
    static String getConnectionsXmlDefault(int authType, 
                                           String key) {
        
        // A zero type would match no mask and always yield null, so an unknown type is widened to
        // match every registered default.
        if (authType == AUTH_UNKNOWN) { 
            authType = AUTH_ALL;
        }
        DefaultValueInfo info;
        // A key present in _sDefaults is answered from there when its mask matches authType;
        // otherwise the connections.xml defaults are consulted.
        info = _sDefaults.get(key);
        // Example: key MaxLoginAttempts with authType AUTH_OAUTH (0x4); the general entry's mask
        // 0x9 gives 0x4 & 0x9 = 0, hence null, so the lookup falls through to the connections.xml
        // map, whose AUTH_ALL mask yields "3".
        if (info != null && info.getDefaultValue(authType) != null) { 
            return info.getDefaultValue(authType);
        }
        info = _sConnectionsXmlDefaults.get(key);
        if (info == null) { 
            return null;
        }
        return info.getDefaultValue(authType);
    }
    
    /**
     * Get the authentication type from the connection properties Map.
     */
    static int getAuthType(Map<String, String> props) { 
        // Matching is exact and case-sensitive, and a missing or unrecognized value yields
        // AUTH_UNKNOWN; the accepted strings are the same ones getAuthTypeAsString returns.
        String value = props.get("AuthServerType");
        if ("HTTPBasicAuthentication".equals(value)) { 
            return AUTH_HTTPBASIC;
        }
        if ("FederatedAuthentication".equals(value)) { 
            return AUTH_FEDERATED;
        }
        if ("OAuthAuthentication".equals(value)) { 
            return AUTH_OAUTH;
        }
        if ("OAMMSAuthentication".equals(value)) { 
            return AUTH_OAMMS;
        }
        if ("OpenIDConnect10".equals(value)) { 
            return AUTH_OPENIDCONNECT;
        }
        
        // no known authentication type is specified in the connection properties
        return AUTH_UNKNOWN;
    }
    
    /**
     * Get the authentication type as a String.
     */
    static String getAuthTypeAsString(int type) { 
        // Only the five single-bit values map to a name; combined masks, AUTH_UNKNOWN and AUTH_ALL
        // all return null.
        switch (type) { 
        case AUTH_HTTPBASIC:
            return "HTTPBasicAuthentication";
        case AUTH_FEDERATED:
            return "FederatedAuthentication";
        case AUTH_OAUTH:
            return "OAuthAuthentication";
        case AUTH_OAMMS:
            return "OAMMSAuthentication";
        case AUTH_OPENIDCONNECT:
            return "OpenIDConnect10";
        default:
            return null;
        }
    }

    /**
     * Determine the authentication type from the connection 
     * properties Map, based on which required property is set.
     */
    static int determineAuthType(Map<String, String> props) {
        // Checks run in a fixed precedence, so a map holding both OAuthTokenEndpoint and LoginURL
        // is classified as OAuth; a key whose value is empty counts as unset.
        String value = props.get("OpenIDConnectDiscoveryURL");
        if (Utility.isNotEmpty(value)) { 
            return AUTH_OPENIDCONNECT;
        }
        value = props.get("OpenIDConnectConfiguration");
        if (Utility.isNotEmpty(value)) { 
            return AUTH_OPENIDCONNECT;
        }
        value = props.get("OAuthTokenEndpoint");
        if (Utility.isNotEmpty(value)) { 
            return AUTH_OAUTH;
        }
        value = props.get("OAMMSURL");
        if (Utility.isNotEmpty(value)) { 
            return AUTH_OAMMS;
        }
        value = props.get("LoginSuccessURL");
        if (Utility.isNotEmpty(value)) { 
            return AUTH_FEDERATED;
        }
        value = props.get("LoginURL");
        if (Utility.isNotEmpty(value)) { 
            return AUTH_HTTPBASIC;
        }
        return AUTH_UNKNOWN;
    }
    
    /**
     * Add the appropriate default values to the connection
     * properties map (if they are not already set).
     */
    static void addRequiredDefaults(boolean isFromConnectionsXml,
                                    int authType, 
                                    Map<String, String> props) { 
        // The general defaults go in first, so for a key present in both maps the general value
        // wins whenever its mask matches; the connections.xml map only fills keys that are still
        // absent.
        _addRequiredDefaults(_sDefaults, authType, props);
        if (isFromConnectionsXml) { 
            _addRequiredDefaults(_sConnectionsXmlDefaults, authType, props);
            
            // Map the custom headers as CustomHeadersForMobileAgent
            props.put("CustomHeadersForMobileAgent", props.get("CustomAuthHeaders"));
        }
    }

    /**
     * Add a default value for connections.xml.
     */
    private static void _addConnectionsXmlDefault(int authTypeMask, 
                                                  String key, 
                                                  String defaultValue) {
        _addDefault(_sConnectionsXmlDefaults, authTypeMask, key, defaultValue);
    }
    
    /**
     * Add a default value.
     */
    private static void _addDefault(int authTypeMask, 
                                    String key, 
                                    String defaultValue) { 
        _addDefault(_sDefaults, authTypeMask, key, defaultValue);
    }
    
    /**
     * Add a default value.
     */
    private static void _addDefault(Map<String, DefaultValueInfo> defaults,
                                    int authTypeMask, 
                                    String key, 
                                    String defaultValue) {
        // Replaces any earlier entry for the same key in the chosen map.
        defaults.put(key, new DefaultValueInfo(authTypeMask, key, defaultValue));
    }
    
    /**
     * Add defaults to the specified properties.
     */
    private static void _addRequiredDefaults(Map<String, DefaultValueInfo> defaults,
                                             int authType, 
                                             Map<String, String> props) { 
        String key;
        String value;
        for (Map.Entry<String, DefaultValueInfo> entry : defaults.entrySet()) { 
            key = entry.getKey();
            // Because this uses containsKey rather than a null check, a key the caller already
            // mapped, even to null, is never overwritten.
            if (props.containsKey(key)) { 
                continue;
            }
            // Null means the entry's mask excludes authType, so the key is left absent rather than
            // set.
            value = entry.getValue().getDefaultValue(authType);
            if (value == null) { 
                continue;
            } 
            props.put(key, value);
        }
    }
    
    /**
     * Make the defaults maps immutable.
     */
    private static void _makeDefaultsImmutable() {
        _sDefaults = Collections.unmodifiableMap(_sDefaults);
        _sConnectionsXmlDefaults = Collections.unmodifiableMap(_sConnectionsXmlDefaults);
    }
    
    // (Inner) class that represents the required authentication 
    // type, property key, and default value for that key.
    private static class DefaultValueInfo { 

        /**
         * Bitmask of the AUTH_ types this default applies to, compared by bitwise AND in
         * getDefaultValue.
         */
        int mask;
        String key;
        String defaultValue;
    
        DefaultValueInfo(int mask, 
                         String key, 
                         String defaultValue) { 
            this.mask = mask;
            this.key = key;
            this.defaultValue = defaultValue;
        }
        
        /*
         * Get the default value based on the specified mask.
         */
        String getDefaultValue(int authType) { 
            // Example: authType AUTH_HTTPBASIC (0x1) against mask 0x9 gives 0x1, so the value is
            // returned; against mask 0x14 it gives 0, so null is returned.
            if ((authType & mask) == 0) { 
                return null;
            }
            return defaultValue;
        }
    }    
}
