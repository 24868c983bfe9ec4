package oracle.adfmf.framework.security;

import java.util.ArrayList;
import java.util.List;

import oracle.adfmf.container.metadata.ContainerMetaDataManager;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;

/**
 * The settings of one login connection of connections.xml: the children of
 * Reference[@name]/RefAddresses/XmlRefAddr[@addrType="adfmfLogin"]/Contents, each read from its
 * url attribute (end points) or value attribute (other settings).
 */
public class AdfmfAuthConnection {
    public AdfmfAuthConnection(String connectionId) {
        XmlAnyDefinition contents = null;
        List<XmlAnyDefinition> refs =
            ContainerMetaDataManager.getConnectionsDefinition().getChildDefinitions("Reference", "name", connectionId);
        if (refs != null && !refs.isEmpty()) {
            XmlAnyDefinition addresses = refs.get(0).getChildDefinition("RefAddresses");
            XmlAnyDefinition login = addresses == null ? null :
                                     addresses.getChildDefinition("XmlRefAddr", "addrType", "adfmfLogin");
            contents = login == null ? null : login.getChildDefinition("Contents");
        }
        this.contents = contents;
    }

    public String getLoginURL() {
        return _value("login");
    }

    public String getLogoutURL() {
        return _value("logout");
    }

    public String getLoginSuccessUrl() {
        return _value("loginSuccessUrl");
    }

    public String getLoginFailureUrl() {
        return _value("loginFailureUrl");
    }

    public String getAccessControl() {
        return _value("accessControl");
    }

    public String getOammsUrl() {
        return _value("oammsUrl");
    }

    public String getOauthAuthorizationEndpoint() {
        return _value("oauthAuthorizationEndpoint");
    }

    public String getOauthRedirectEndpoint() {
        return _value("oauthRedirectEndpoint");
    }

    public String getOauthTokenEndpoint() {
        return _value("oauthTokenEndpoint");
    }

    public String getAuthServerType() {
        return _value("authServerType");
    }

    public String getMultiTenantScheme() {
        return _value("multiTenantScheme");
    }

    public boolean isMultiTenantAware() {
        return Boolean.parseBoolean(_value("multiTenantAware"));
    }

    public boolean injectBasicAuthHeader() {
        return Boolean.parseBoolean(_value("injectBasicAuthHeader"));
    }

    public boolean isAcsCalledAutomatically() {
        return Boolean.parseBoolean(_value("acsCalledAutomatically"));
    }

    public boolean isCookieInjectionRequested() {
        return Boolean.parseBoolean(_value("injectCookiesToRequestHeader"));
    }

    public List<String> getRolesFilterList() {
        return _list("rolesFilter");
    }

    public List<String> getPrivilegesFilterList() {
        return _list("privilegesFilter");
    }

    public String getStsEndpoint() {
        return _value("stsEndpoint");
    }

    public String getStsModule() {
        return _value("stsModule");
    }

    public String getStsAppliesTo() {
        return _value("stsAppliesTo");
    }

    private String _value(String name) {
        XmlAnyDefinition node = contents == null ? null : contents.getChildDefinition(name);
        if (node == null)
            return null;
        String url = node.getAttributeStringValue("url");
        return Utility.isNotEmpty(url) ? url.trim() : node.getAttributeStringValue("value");
    }

    private List<String> _list(String name) {
        List<String> result = new ArrayList<String>();
        String value = _value(name);
        if (Utility.isNotEmpty(value)) {
            for (String s : value.split(",")) {
                if (!s.trim().isEmpty())
                    result.add(s.trim());
            }
        }
        return result;
    }

    private final XmlAnyDefinition contents;
}
