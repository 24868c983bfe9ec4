package oracle.maf.api.authentication;

import java.io.Serializable;
import java.util.Map;

/**
 * An authentication platform signs a user in and out for one credential store key and tells its
 * callbacks about it.
 */
public abstract class AuthenticationPlatform implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract void addLoginCallback(LoginCallback loginCallback);

    public abstract void addLogoutCallback(LogoutCallback logoutCallback);

    public abstract void removeLoginCallback(LoginCallback loginCallback);

    public abstract void removeLogoutCallback(LogoutCallback logoutCallback);

    /** @return the credential store key this platform authenticates for. */
    public abstract String getCredentialStoreKey();

    /** @return the login properties, keyed by canonical names. */
    public abstract Map<String, String> getLoginProperties();

    public abstract boolean isUserAuthenticated();

    public abstract boolean isLogoutInProgress();

    /**
     * Starts a login; the handler is told of the result.
     */
    public abstract void login(Map<String, String> loginProperties, AuthenticationHandler handler);

    public abstract void login(Map<String, String> loginProperties, Map<String, String> additionalProperties,
                               AuthenticationHandler handler);

    /** Called when a login finished for the user with the given mode bits. */
    public abstract void loginComplete(String username, long actualAuthMode);

    /** Called when a login failed. */
    public abstract void loginFailed(int errorCode, String errorMsg);

    public abstract void logout();

    /** Called when a logout finished. */
    public abstract void logoutComplete();

    /** Called when the named timer ("SessionTimer" or "IdleTimer") expired. */
    public abstract void timerExpirationNotification(String timer);

    public abstract long getAuthenticationTimerTimeout(String timer);

    public abstract void setAuthenticationTimerTimeout(String timer, long duration);

    public abstract void realignAuthenticationTimer(String timer, long delta);

    /** @return the name of the mechanism, e.g. "IDM". */
    public abstract String getAuthenticationMechanism();
}
