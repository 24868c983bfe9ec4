package oracle.wsm.enforcer.security;

/**
 * Stand-in for the web-service security agent's exception (another product's API) raised when
 * a secured call has no credentials to send.
 */
public class CredentialNotFoundException extends RuntimeException {

    private static final long serialVersionUID = 1L;
}
