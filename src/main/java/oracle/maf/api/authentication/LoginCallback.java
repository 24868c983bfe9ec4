package oracle.maf.api.authentication;

/**
 * Told of each successful login on an {@link AuthenticationPlatform}.
 */
public interface LoginCallback {

    void loginSuccessful(AuthenticationPlatform authPlatform, long authMode, int listenerIndex, int listenerCount);
}
