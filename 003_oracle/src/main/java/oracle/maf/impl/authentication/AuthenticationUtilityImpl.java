/*
 * Adapts the static lookups of AuthenticationPlatformUtility to the AuthenticationUtility API.
 * Both methods delegate directly, so empty keys and unregistered features resolve exactly as they
 * do there.
 */
package oracle.maf.impl.authentication;

import oracle.maf.api.authentication.AuthenticationPlatform;
import oracle.maf.api.authentication.AuthenticationUtility;

public class AuthenticationUtilityImpl extends AuthenticationUtility {
    public AuthenticationUtilityImpl() {
        super();
    }

    public AuthenticationPlatform lookupByCredentialStoreKey(String credentialStoreKey) {
        return AuthenticationPlatformUtility.lookupByCredentialStoreKey(credentialStoreKey);
    }

    public AuthenticationPlatform lookupByFeatureId(String featureId) {
        return AuthenticationPlatformUtility.lookupByFeatureId(featureId);
    }
}
