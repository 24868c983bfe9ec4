/*
 * Keeps process-wide static flags of the session. Only metricsInvoked can be read back;
 * LoginBackEndActivities uses it so its post-login step runs once.
 */
package oracle.apps.fnd.mobile.common.state;

/**
 * Flags of the signed-in session, reset by the login hook.
 */
public class AppStateTracker {
    private static boolean logoutInvoked;
    private static boolean contextInitialized;
    private static boolean metricsInvoked;

    public static void setLogooutInvoked(boolean invoked) {
        logoutInvoked = invoked;
    }

    public static void setContextIntialized(boolean initialized) {
        contextInitialized = initialized;
    }

    /**
     * Setting this to false lets the post-login step run again.
     */
    public static void setMetricsInvoked(boolean invoked) {
        metricsInvoked = invoked;
    }

    public static boolean isMetricsInvoked() {
        return metricsInvoked;
    }
}
