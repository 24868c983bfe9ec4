/*
 * Holds only a connection id, so every getter looks the connection up again in ConnectionCache and
 * nothing is cached. A missing connection or property gives null from the string getters, false
 * from the boolean getters and an empty list from the filter getters. Boolean values go through
 * Boolean.parseBoolean, which is true only for "true" in any letter case.
 */
package oracle.adfmf.framework.security;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.util.Utility;
import oracle.maf.impl.connection.Connection;
import oracle.maf.impl.connection.ConnectionCache;

/**
 * The settings of one login connection, read at each call from the connection's current properties
 * under their native names (LoginURL, IsAcsCalledAutomatically, RoleFilter, ...): the values
 * IdmConnectionsXml makes from connections.xml, or those a security configuration update replaced.
 */
public class AdfmfAuthConnection {
    public AdfmfAuthConnection(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getLoginURL() {
        return _value("LoginURL");
    }

    public String getLogoutURL() {
        return _value("LogoutURL");
    }

    public String getLoginSuccessUrl() {
        return _value("LoginSuccessURL");
    }

    public String getLoginFailureUrl() {
        return _value("LoginFailureURL");
    }

    public String getAccessControl() {
        return _value("AccessControl");
    }

    public String getOammsUrl() {
        return _value("OAMMSURL");
    }

    public String getOauthAuthorizationEndpoint() {
        return _value("OAuthAuthorizationEndpoint");
    }

    public String getOauthRedirectEndpoint() {
        return _value("OAuthRedirectEndpoint");
    }

    public String getOauthTokenEndpoint() {
        return _value("OAuthTokenEndpoint");
    }

    public String getAuthServerType() {
        return _value("AuthServerType");
    }

    public String getMultiTenantScheme() {
        return _value("MultiTenantScheme");
    }

    /**
     * Multi-tenant awareness is read from the CollectIdentityDomain property.
     */
    public boolean isMultiTenantAware() {
        return Boolean.parseBoolean(_value("CollectIdentityDomain"));
    }

    public boolean injectBasicAuthHeader() {
        return Boolean.parseBoolean(_value("InjectBasicAuthHeader"));
    }

    public boolean isAcsCalledAutomatically() {
        return Boolean.parseBoolean(_value("IsAcsCalledAutomatically"));
    }

    public boolean isCookieInjectionRequested() {
        return Boolean.parseBoolean(_value("InjectCookiesToRestHttpHeader"));
    }

    public List<String> getRolesFilterList() {
        return _list("RoleFilter");
    }

    public List<String> getPrivilegesFilterList() {
        return _list("PrivilegeFilter");
    }

    public String getStsEndpoint() {
        return _value("StsEndpoint");
    }

    public String getStsModule() {
        return _value("StsModule");
    }

    public String getStsAppliesTo() {
        return _value("StsAppliesTo");
    }

    private String _value(String name) {
        // Looking the connection up on every call lets a replaced property set take effect at the
        // next call.
        Connection connection = ConnectionCache.get(connectionId);
        Object value = connection == null ? null : connection.getProperty(name);
        // Non-string property values are turned into text with toString.
        return value == null ? null : value.toString();
    }

    /** A user object filter: the names joined with commas, each URL encoded. */
    private List<String> _list(String name) {
        List<String> result = new ArrayList<String>();
        String value = _value(name);
        if (Utility.isNotEmpty(value)) {
            // For "sales,field%2Cstaff, " the parts are "sales", "field%2Cstaff" and " "; the
            // blank part is skipped and the second one decodes to "field,staff", so an encoded
            // comma survives the split.
            for (String s : value.split(",")) {
                if (!s.trim().isEmpty())
                    result.add(URLDecoder.decode(s.trim(), StandardCharsets.UTF_8));
            }
        }
        // The list is always new and mutable, and empty when the property is absent or blank.
        return result;
    }

    private final String connectionId;
}
