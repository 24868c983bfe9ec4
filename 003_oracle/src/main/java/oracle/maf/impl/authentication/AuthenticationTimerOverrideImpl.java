/*
 * AuthenticationTimerOverride whose timerExpired ignores both the platform and the timer name and
 * returns 0L for every timer.
 */
package oracle.maf.impl.authentication;

import oracle.maf.api.authentication.AuthenticationPlatform;
import oracle.maf.api.authentication.AuthenticationTimerOverride;

public class AuthenticationTimerOverrideImpl extends AuthenticationTimerOverride {
    public AuthenticationTimerOverrideImpl() {
        super();
    }

    public long timerExpired(AuthenticationPlatform authPlatform,
                             String timer) {
        return 0L;
    }
}
