/*
 * Wraps an existing CredentialHandler and forwards every credential call to it unchanged. It also
 * exposes the properties of one outgoing request through getRequestProperty. The wrapper holds no
 * state beyond the two references it is given.
 */
package oracle.adfmf.framework.security;

import java.util.Map;

import oracle.adfmf.framework.internal.RequestPropertyHandler;
import oracle.maf.impl.authentication.CredentialHandler;

/**
 * Gives the web-service agent a platform's credential handler together with the properties of
 * the request being sent.
 */
public class CredentialHandlerWrapper extends CredentialHandler {
    /**
     * Reads the authentication platform from the wrapped handler, so the handler must not be null.
     */
    public CredentialHandlerWrapper(CredentialHandler handler, RequestPropertyHandler requestProperties) {
        super(handler.getAuthenticationPlatform());
        this.handler = handler;
        this.requestProperties = requestProperties;
    }

    @Override
    public Map<String, Object> getCredentialInformation(String[] keys) {
        return handler.getCredentialInformation(keys);
    }

    @Override
    public void setCredentialInformation(Map map) {
        handler.setCredentialInformation(map);
    }

    @Override
    public Map<String, Object> getRequestParams(String url, boolean resource) {
        return handler.getRequestParams(url, resource);
    }

    public Object getRequestProperty(String name) {
        return requestProperties.getRequestProperty(name);
    }

    private final CredentialHandler handler;
    private final RequestPropertyHandler requestProperties;
}
