/*
 * Finds the AuthenticationPlatform for a credential store key or a feature id through one shared
 * instance. Its implementation is loaded by class name through the current thread's context class
 * loader the first time getInstance is called.
 */
package oracle.maf.api.authentication;

/**
 * Utility class for features to determine their authentication related needs and requirements for a given platform.
 */
public abstract class AuthenticationUtility {

    private static volatile AuthenticationUtility _sInstance;
    private static final String IMPL_CLASS = "oracle.maf.impl.authentication.AuthenticationUtilityImpl";

    public abstract AuthenticationPlatform lookupByCredentialStoreKey(String credentialStoreKey);

    public abstract AuthenticationPlatform lookupByFeatureId(String featureId);

    public static AuthenticationUtility getInstance() {
        // Double-checked locking: the volatile field lets this unlocked check see a fully built
        // instance, and the second check under the lock stops racing threads from creating two.
        if (_sInstance == null) {
            synchronized (AuthenticationUtility.class) {
                if (_sInstance == null) {
                    try {
                        Class<?> clazz = Thread.currentThread().getContextClassLoader().loadClass(IMPL_CLASS);
                        Class<? extends AuthenticationUtility> implClass = clazz.asSubclass(AuthenticationUtility.class);
                        _sInstance = implClass.newInstance();
                    } catch (IllegalAccessException | InstantiationException | ClassNotFoundException e) {
                        // Load failures become unchecked and leave _sInstance null, so a later
                        // call tries again.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        return _sInstance;
    }
}
