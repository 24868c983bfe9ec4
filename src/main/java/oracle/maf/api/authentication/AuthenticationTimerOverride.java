package oracle.maf.api.authentication;

/**
 * Asked when an authentication timer expires; a positive result extends the timer by that delta.
 */
public abstract class AuthenticationTimerOverride {

    public abstract long timerExpired(AuthenticationPlatform authPlatform, String timer);
}
