package oracle.maf.impl.authentication.idm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.util.SecurityUtil;
import oracle.maf.api.authentication.AuthenticationException;
import oracle.maf.api.authentication.AuthenticationHandler;
import oracle.maf.impl.authentication.AuthenticationConnection;
import oracle.maf.impl.authentication.AuthenticationPlatformImpl;
import oracle.maf.impl.connection.Connection;
import oracle.maf.impl.connection.ConnectionCache;
import oracle.maf.impl.containerization.ContainerizationPlatform;

public class IdmAuthenticationPlatform extends AuthenticationPlatformImpl
{

    /**
     * Creates the IDM authentication platform for the given credential store key.
     *
     * @param containerizationPlatform the containerization platform.
     * @param credentialStoreKey the credential store key of the connection.
     */
    public IdmAuthenticationPlatform(ContainerizationPlatform containerizationPlatform,
                                     String                   credentialStoreKey)
    {
        super(containerizationPlatform, credentialStoreKey);
        setCredentialHandler(new IdmCredentialHandler(this));
    }


    @Override
    public long getAuthenticationTimerTimeout(String timer)
    {
        // Authentication timers are not supported for IDM, so the timeout is always 0 and the set
        // and realign methods do nothing.
        return 0;
    }


    @Override
    public Map<String, String> getLoginProperties()
    {
        // Built once and cached. Later changes to the connection's login properties are not
        // reflected. If the connection is not an AuthenticationConnection or has no properties, an
        // empty map is cached.
        if (_loginProperties == null)
        {
            _loginProperties = new HashMap<>();
            String key = getCredentialStoreKey();
            String connectionId = SecurityUtil.getConnectionId(key);
            Connection connection = ConnectionCache.get(connectionId);
            if (connection instanceof AuthenticationConnection)
            {
                Map<String, String> rawProperties =
                    ((AuthenticationConnection)connection).getLoginProperties();
                if (rawProperties != null)
                {
                    Map<String, String> platformToCanonical = getPlatformToCanonicalPropertyMapper();
                    for (String rkey : rawProperties.keySet()) // r-raw, c-canonical
                    {
                        // Raw to canonical, e.g. a raw key with a canonical mapping is stored
                        // under its canonical name with the raw value.
                        String ckey = platformToCanonical.get(rkey);
                        // raw properties without a canonical key are not returned for IDM
                        if (ckey == null)
                        {
                            continue;
                        }
                        _loginProperties.put(ckey, rawProperties.get(rkey));
                    }
                }
            }
        }
        // The map is returned as a read-only view, so callers cannot alter the cached map.
        return Collections.unmodifiableMap(_loginProperties);
    }

    @Override
    public void login(Map<String, String> loginProperties, AuthenticationHandler handler)
    {
        // Only one login may be pending at a time. A second call before loginFailed or
        // invokeLoginCompleteHandler clears the handler throws ADF-MF-11212.
        if (_handlerCallback != null)
        {
            throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle",
                                   "ADF-MF-11212", null);
        }
        else
        {
            _handlerCallback = handler;
        }
        // Canonical keys are translated back to platform keys before going to native. The caller's
        // map is only read.
        HashMap<String, String> rawProperties = new HashMap<>();
        Map<String, String> canonicalToPlatform = getCanonicalToPlatformPropertyMapper();
        for (String ckey : loginProperties.keySet()) // r-raw, c-canonical
        {
            String rkey = canonicalToPlatform.get(ckey);
            if (rkey == null) // canonical properties without a platform key
            {                 // are not passed on
                continue;     // for IDM.
            }
            rawProperties.put(rkey, loginProperties.get(ckey));
        }

        // invoke the IDM login.
        // the handler will be called by loginFailed/invokeLoginCompleteHandler (success)
        // based upon the native side calling those methods
        EmbeddedToNativeRequest.IdmSecurity.login(getCredentialStoreKey(), rawProperties);
    }

    @Override
    public void login(Map<String, String> loginProperties,
                      Map<String, String> additionalProperties,
                      AuthenticationHandler handler)
    {
        // note: the additionalProperties will be ignored for IDM
        login(loginProperties, handler);
    }

    @Override
    public void logout()
    {
        _performLogoutHandling(true);
    }

    @Override
    public void logoutComplete()
    {
        _performLogoutHandling(false);
    }


    @Override
    public void realignAuthenticationTimer(String timer, long delta)
    {
        // not supported
    }


    @Override
    public void setAuthenticationTimerTimeout(String timer, long duration)
    {
        // not supported
    }

    @Override
    protected Map<String, String> getPlatformPropertyNameMap()
    {
        // The name map is loaded from the canonical-to-platform map file each time and returned
        // read-only.
        return Collections.unmodifiableMap(loadCanonicalToPlatformMapFile());
    }

    @Override
    public String getAuthenticationMechanism()
    {
        return "IDM";
    }

    @Override
    public Connection createConnection(String connectionId)
    {
        return new IdmConnection(connectionId, getCredentialStoreKey());
    }


    @Override
    public void loginFailed(int errorCode, String errorMsg)
    {
        if (_handlerCallback != null)
        {
            // The handler is cleared before it is invoked, so the callback may start a new login
            // without hitting the pending-login error.
            AuthenticationHandler handler = _handlerCallback;
            _handlerCallback = null;
            handler.failed(this, new AuthenticationException(errorCode, 0, errorMsg));
        }
    }


    public boolean isValid()
        {return EmbeddedToNativeRequest.IdmSecurity.isValid(getCredentialStoreKey());}

    @Override
    protected void invokeLoginCompleteHandler(long mode)
    {
        if (_handlerCallback != null)
        {
            AuthenticationHandler handler = _handlerCallback;
            _handlerCallback = null;
            handler.success(this, mode);

            // do nothing after this, because the handler might do something in the callback
            // which might call methods on the AuthenticationPlatform again, and they would
            // override our actions
        }
    }

    /**
     * Java-initiated logout (logout) runs the base logout and then asks native to log out;
     * completion is left to native. Native-initiated logout (logoutComplete) runs the base logout
     * and completes at once. When no user is authenticated, a logout already in progress is only
     * completed, and otherwise nothing happens.
     */
    private void _performLogoutHandling(boolean shouldCallToNative)
    {
        boolean shouldInvokeLogoutComplete = false;
        if (isUserAuthenticated())
        {
            super.logout();
            // if this logout call originated in the java language, make native
            // call to logout
            if (shouldCallToNative)
            {
                EmbeddedToNativeRequest.IdmSecurity.logout(getCredentialStoreKey());
            }
            else // originated by native api- i.e. should perform logout complete
            {
                shouldInvokeLogoutComplete = true;
            }
        }
        else if (isLogoutInProgress())
        {
            shouldInvokeLogoutComplete = true;
        }

        if (shouldInvokeLogoutComplete)
        {
            super.logoutComplete();
        }
    }

    // contains the current status of our login values:
    private Map<String, String>     _loginProperties      ;
    // storage of the handler object supplied to the login() method:
    private AuthenticationHandler   _handlerCallback      ;

    private static final long serialVersionUID = 5328938452702054732L;


}
