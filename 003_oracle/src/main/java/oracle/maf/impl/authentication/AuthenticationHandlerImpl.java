/*
 * Concrete AuthenticationHandler whose success and failed callbacks do nothing. Any request for
 * more login information is refused by throwing UnsupportedOperationException.
 */
package oracle.maf.impl.authentication;

import java.util.Map;

import oracle.maf.api.authentication.AuthenticationException;
import oracle.maf.api.authentication.AuthenticationHandler;
import oracle.maf.api.authentication.AuthenticationPlatform;

public class AuthenticationHandlerImpl extends AuthenticationHandler {
    public AuthenticationHandlerImpl() {
        super();
    }

    public void moreInformationRequested(AuthenticationPlatform authPlatform,
                                         Map<String, String> loginProperties,
                                         Map<String, String> additionalProperties) throws UnsupportedOperationException {
        // Every call throws, whatever maps are passed, so this handler never supplies extra login
        // properties to the platform.
        throw new UnsupportedOperationException();
    }

    public void success(AuthenticationPlatform authPlatform,
                        long actualAuthMode) {
    }

    public void failed(AuthenticationPlatform authPlatform,
                       AuthenticationException problem) {
    }
}
