package oracle.wsm.enforcer.security.tokenstorage;

/**
 * Stand-in for the web-service security agent's token store kept in memory (another product's
 * API); the stand-in agent issues no tokens, so it holds nothing.
 */
public class InMemoryTokenStorageProvider {

    public InMemoryTokenStorageProvider() {
    }
}
