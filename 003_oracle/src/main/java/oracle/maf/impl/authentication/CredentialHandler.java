/*
 * Base class that binds an AuthenticationPlatform to the oracle.wsm.agent.CredentialHandler
 * interface. The platform is fixed at construction. The credential and request-parameter methods
 * return a new empty HashMap on every call, and setCredentialInformation ignores its argument, so
 * any real values must come from subclass overrides.
 */
package oracle.maf.impl.authentication;

import java.util.HashMap;
import java.util.Map;

import oracle.maf.api.authentication.AuthenticationPlatform;

public abstract class CredentialHandler implements oracle.wsm.agent.CredentialHandler {

    protected CredentialHandler(AuthenticationPlatform authenticationPlatform) {
        _authenticationPlatform = authenticationPlatform;
    }

    public AuthenticationPlatform getAuthenticationPlatform() {
        return _authenticationPlatform;
    }

    public Map<String, Object> getCredentialInformation(String[] strings) {

        Map<String, Object> info = new HashMap<String, Object>();

        return info;
    }

    public void setCredentialInformation(Map map) {

    }

    public Map<String, Object> getRequestParams(String url,
                                                boolean resource) {
        Map<String, Object> params = new HashMap<String, Object>();

        return params;
    }

    private AuthenticationPlatform _authenticationPlatform;
}
