package oracle.maf.impl.containerization;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import oracle.adfmf.framework.internal.InternalUtility;
import oracle.maf.impl.authentication.AuthenticationPlatformImpl;
import oracle.maf.impl.authentication.AuthenticationPlatformUtility;
import oracle.maf.impl.authentication.idm.IdmAuthenticationPlatform;
import oracle.maf.impl.authentication.idm.RawIdmAuthenticationPlatform;

/**
 * The platform the application is deployed on when no containerization (managed app wrapping)
 * is in place: sign-in goes through the container's identity manager, no resource type is
 * containerized, and the logouts in progress are tracked per credential store key.
 */
public class ContainerizationPlatform {

    ContainerizationPlatform() {
    }

    /**
     * @return a new authentication platform for the credential store key: when the key's login
     * feature is a raw login feature (the container draws the login page) one that only receives
     * the container's results, otherwise one that starts logins itself.
     */
    public AuthenticationPlatformImpl getAuthenticationPlatform(String credentialStoreKey) {
        String loginFid = AuthenticationPlatformUtility.getLoginFeature(credentialStoreKey);
        if (loginFid != null && (InternalUtility.getFeatureById(loginFid).getLoginFeatureType() & 2) != 0) {
            return new RawIdmAuthenticationPlatform(this, credentialStoreKey);
        }
        return new IdmAuthenticationPlatform(this, credentialStoreKey);
    }

    public boolean isContainerizationEnabled() {
        return false;
    }

    public boolean isResourceTypeContainerizationEnabled(String resourceType) {
        return false;
    }

    /**
     * @return the password the containerization keeps for the key and user; without
     * containerization the default given.
     */
    public byte[] getPassword(String key, String username, byte[] defaultPassword) {
        return defaultPassword;
    }

    public boolean isLogoutInProgress(String credentialStoreKey) {
        return _logoutsInProgress.contains(credentialStoreKey);
    }

    public void startLogoutProcess(String credentialStoreKey) {
        _logoutsInProgress.add(credentialStoreKey);
    }

    public void finishLogoutProcess(String credentialStoreKey) {
        _logoutsInProgress.remove(credentialStoreKey);
    }

    private final Set<String> _logoutsInProgress = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
}
