package oracle.maf.impl.authentication.idm;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import oracle.adfmf.util.Utility;

/**
 * Rewrites connection property values into the single canonical form the rest of the code expects.
 */
class IdmConnectionNormalizer {
    private static final String _FORMAT_HTML = "format=html";

    /**
     * Normalize the connection property values (esp. for the ConnectivityMode 
     * and BrowserMode parameters, which accept older value names).
     */
    static void normalizeConnectionValues(boolean isFromConnectionsXml,
                                          int authType,
                                          Map<String, String> props) {
        // Browser mode is normalized before the connections.xml steps, and the URL and certificate
        // rules after them.
        _normalizeConnectivity(props);
        _normalizeBrowserMode(authType, props);
        _normalizeGrantType(authType, props);
        if (isFromConnectionsXml) { 
            _configureMultiTenantAndCustomHeaders(authType, props);
            _unobfuscateOAuth(props);
        }
        _normalizeParseTokenRelayResponse(authType, props);
        _normalizeServerCertificateIssueAction(props);
        _normalizeTimeoutValues(props);
        _normalizeHostnameVerification(props);
    }

    /**
     * Unobfuscate the OAuth client secret.
     */
    private static void _unobfuscateOAuth(Map<String, String> props) {
        String value = props.get("OAuthClientSecret");
        if (Utility.isNotEmpty(value)) {
            props.put("OAuthClientSecret", new String(Utility.unobfuscate(value.toCharArray())));
        }
    }

    /**
     * If idle timeout and session timeout values are the same,
     * just remove idle timeout value property.
     */
    private static void _normalizeTimeoutValues(Map<String, String> props) {
        String idleTimeoutValue = props.get("IdleTimeOutValue");
        String sessionTimeoutValue = props.get("SessionTimeOutValue");
        // Equal values, or both absent, drop IdleTimeOutValue; removing an absent key changes
        // nothing.
        if (idleTimeoutValue == null ? sessionTimeoutValue == null : idleTimeoutValue.equals(sessionTimeoutValue)) { 
            props.remove("IdleTimeOutValue");
        }
    }
    
    /**
     * If the connectivity mode is empty, the default is "Online".
     * For older values (local="Offline", hybrid="Auto"),
     * normalize the value (so we don't have to deal with it).
     */
    private static void _normalizeConnectivity(Map<String, String> props) { 
        String key = "ConnectivityMode";
        String value = props.get(key);
        String authModeValue = "Online";
        // Matching is case-insensitive; an empty or unrecognized value always ends up as "Online".
        if (Utility.isNotEmpty(value)) { 
            value = value.toLowerCase();
            if (value.equals("local") || 
                value.equals("offline")) { 
                authModeValue = "Offline";
            } else if (value.equals("hybrid") ||
                       value.equals("auto")) { 
                authModeValue = "Auto";
            }
        }
        props.put(key, authModeValue);
    }

    /**
     * Normalize the grantType value.
     */
    private static void _normalizeGrantType(int authType, 
                                            Map<String, String> props) { 
        String key = "OAuthAuthorizationGrantType";
        String value = props.get(key);
        // Skipped only when the value is empty and the type lacks the OAuth bit; a non-OAuth
        // connection with a value is still rewritten.
        if (Utility.isEmpty(value) &&
            ((authType & IdmConnectionDefaults.AUTH_OAUTH) == 0)) {
            return;
        }
        // Matching is case-sensitive; any unrecognized or empty value becomes
        // OAuthAuthorizationCode.
        String grantTypeValue = "OAuthAuthorizationCode";
        if ("resourceOwner".equals(value) ||
            "OAuthResourceOwner".equals(value)) {
            grantTypeValue = "OAuthResourceOwner";
        } else if ("implicit".equals(value) ||
                   "OAuthImplicit".equals(value)) {
            grantTypeValue = "OAuthImplicit";
        } else if ("clientCredentials".equals(value) ||
                   "OAuthClientCredentials".equals(value)) {
            grantTypeValue = "OAuthClientCredentials";
        }
        props.put(key, grantTypeValue);
    }
    
    /**
     * Normalize the browser mode value.
     */
    private static void _normalizeBrowserMode(int authType, 
                                              Map<String, String> props) { 
        String browserMode = props.get("BrowserMode");
        String isEmbeddedBrowser = props.get("EmbeddedBrowser");
        boolean browserModeSet = Utility.isNotEmpty(browserMode);
        boolean isEmbeddedBrowserSet = Utility.isNotEmpty(isEmbeddedBrowser);
        // Non-OAuth connections with neither key set keep both keys absent.
        if (!browserModeSet && !isEmbeddedBrowserSet) { 
            if ((authType & IdmConnectionDefaults.AUTH_OAUTH) != 0) {
                // OAuth connections without a browser setting default to the external browser
                props.put("BrowserMode", "External");
                props.put("EmbeddedBrowser", Boolean.toString(false));
            } else {
                return;
            }
        } 
        // BrowserMode wins over EmbeddedBrowser; only the exact string "Embedded" selects
        // embedded, and both keys are always rewritten to agree.
        if (browserModeSet) {  
            _setBrowserModeProperties(props, "Embedded".equals(browserMode));
        } else {  
            // Derive BrowserMode from the EmbeddedBrowser value
            _setBrowserModeProperties(props, Boolean.valueOf(isEmbeddedBrowser));
        }
    } 
    
    /**
     * Normalize the embedded browser properties.
     */
    private static void _setBrowserModeProperties(Map<String, String> props, 
                                                  boolean isEmbedded) { 
        if (isEmbedded) { 
            props.put("BrowserMode", "Embedded");
            props.put("EmbeddedBrowser", Boolean.toString(true));
        } else { 
            props.put("BrowserMode", "External");
            props.put("EmbeddedBrowser", Boolean.toString(false));
        }
    }
    
    /**
     * Normalize the multi-tenant value 
     * (configure the name("custom_header") as 
     * the appropriate multi-tenant & custom 
     * header boolean values).
     */
    private static void _configureMultiTenantAndCustomHeaders(int authType, 
                                                              Map<String, String> props) {  
        // Only applies to HTTP Basic or OAuth connections
        if (((authType & IdmConnectionDefaults.AUTH_HTTPBASIC) == 0) && 
            ((authType & IdmConnectionDefaults.AUTH_OAUTH) == 0)) {
            return;
        }        
        // Boolean.valueOf treats null or anything but a case-insensitive "true" as false, so the
        // key is always rewritten to "true" or "false".
        boolean isMultiTenantAware = Boolean.valueOf(props.get("CollectIdentityDomain"));
        if (isMultiTenantAware) {
            props.put("CollectIdentityDomain", Boolean.toString(true));
            // Only the exact scheme "custom_header" turns on the two header flags; any other
            // scheme sets both to false.
            if ("custom_header".equals(props.get("MultiTenantScheme"))) {
                props.put("IdentityDomainNameInHeader", Boolean.toString(true));
                props.put("IdentityDomainHeaderToMobileAgent", Boolean.toString(true));
            } else {
                props.put("IdentityDomainNameInHeader", Boolean.toString(false));
                props.put("IdentityDomainHeaderToMobileAgent", Boolean.toString(false));
            }
        } else {
            props.put("CollectIdentityDomain", Boolean.toString(false));
        }
    }
    
    /**
     * For a Federated authentication type, append "format=html"
     * to the LoginURL and LoginSuccessURL values when
     * ParseTokenRelayResponse is set to true.
     */
    private static void _normalizeParseTokenRelayResponse(int authType, 
                                                          Map<String, String> props) { 
        // Make sure this is a Federated authentication type:
        if (authType == IdmConnectionDefaults.AUTH_FEDERATED) { 
            // Applies only when authType equals AUTH_FEDERATED exactly, not when the bit is merely
            // set in a mask.
            boolean isParseTokenRelayResponse = Boolean.valueOf(props.get("ParseTokenRelayResponse"));
            if (isParseTokenRelayResponse) {
                String loginUrl = props.get("LoginURL");
                // Each call appends again; running this step twice on the same props adds the
                // parameter twice.
                props.put("LoginURL", _appendQueryParameter(loginUrl, _FORMAT_HTML));
                String loginSuccessUrl = props.get("LoginSuccessURL");
                props.put("LoginSuccessURL", _appendQueryParameter(loginSuccessUrl, _FORMAT_HTML));
            }
        }
    }

    private static void _normalizeServerCertificateIssueAction(Map<String, String> props) {
        String key = "ServerCertificateIssueAction";
        String value = props.get(key);
        // Null or any unrecognized value is replaced by the stricter ALWAYS_REJECT.
        if ("ALWAYS_REJECT".equals(value) ||
            "SHOW_WARNING".equals(value)) {
            return;
        }
        props.put(key, "ALWAYS_REJECT");
    }

    private static void _normalizeHostnameVerification(Map<String, String> props) {
        String key = "HostnameVerification";
        String value = props.get(key);
        // Null or any unrecognized value is replaced by STRICT.
        if ("STRICT".equals(value) ||
            "ALLOW_ALL".equals(value)) {
            return;
        }
        props.put(key, "STRICT");
    }

    /**
     * Append the query parameter to the end of the
     * (query portion of the) URL string.
     */
    private static String _appendQueryParameter(String urlString,
                                                String parameter) {
        try { 
            URL url = new URL(urlString);
            String queryString = url.getQuery();
            // Check if the query is null 
            // and if it is, append the
            // query parameter to the (query 
            // portion of the specified) URL
            // (we'll assume the parameter & 
            // value is properly specified):
            if (queryString == null) { 
                // A URL with no '?' gains "?format=html"; one ending in a bare '?' has an empty
                // query and gains just "format=html"; otherwise "&format=html" is appended.
                return urlString + "?" + parameter;
            }
            // If not, append the query parameter
            // to the end of the specified query
            // (if the specified query is empty, 
            // we'll just assume the value is 
            // properly specified as well):
            if (queryString.length() == 0) { 
                return urlString + parameter;
            }
            return (urlString + "&" + parameter);
        } catch (MalformedURLException e) {
            // A string that cannot be parsed as a URL, including null, still gets "&" plus the
            // parameter appended.
            return (urlString + "&" + parameter);
         }
    }
}
