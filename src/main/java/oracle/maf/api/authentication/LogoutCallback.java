package oracle.maf.api.authentication;

/**
 * Told of each logout on an {@link AuthenticationPlatform}.
 */
public interface LogoutCallback {

    void logout(AuthenticationPlatform authPlatform, int listenerIndex, int listenerCount);
}
