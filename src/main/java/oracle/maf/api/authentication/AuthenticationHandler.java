/*
 * Abstract callback for a login started through AuthenticationPlatform, told one of three
 * outcomes: more information is needed, success with the mode actually used, or failure with its
 * exception.
 */
package oracle.maf.api.authentication;

import java.util.Map;

/**
 * Receives the outcome of {@link AuthenticationPlatform#login}.
 */
public abstract class AuthenticationHandler {

    public abstract void moreInformationRequested(AuthenticationPlatform authPlatform,
                                                  Map<String, String> loginProperties,
                                                  Map<String, String> additionalProperties);

    public abstract void success(AuthenticationPlatform authPlatform, long actualAuthMode);

    public abstract void failed(AuthenticationPlatform authPlatform, AuthenticationException problem);
}
