package oracle.adfmf.framework.security;

/**
 * The application listener that hears successful logins and logouts.
 */
public interface AuthenticationListener {
    void loginSuccessful(String credentialStoreKey);

    void logout(String credentialStoreKey);
}
