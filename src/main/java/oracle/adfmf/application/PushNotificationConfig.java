package oracle.adfmf.application;

/**
 * Implemented by the application lifecycle listener to configure push notifications.
 */
public interface PushNotificationConfig {
    long getNotificationStyle();

    String getSourceAuthorizationId();
}
