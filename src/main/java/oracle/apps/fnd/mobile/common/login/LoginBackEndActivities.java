package oracle.apps.fnd.mobile.common.login;

import oracle.apps.fnd.mobile.common.state.AppStateTracker;
import oracle.apps.fnd.mobile.common.utils.AppLogger;

/**
 * Work that runs once per session after sign-in.
 */
public class LoginBackEndActivities {

    /**
     * Marks the post-login work as started, so the responsibility flow does not start it again.
     */
    public static void startThreadsAfterLogin() {
        if (AppStateTracker.isMetricsInvoked()) {
            return;
        }
        AppStateTracker.setMetricsInvoked(true);
        AppLogger.logInfo(LoginBackEndActivities.class, "startThreadsAfterLogin", "post-login activities started");
    }
}
