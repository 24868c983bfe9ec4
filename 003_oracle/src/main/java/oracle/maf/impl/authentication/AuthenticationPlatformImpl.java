package oracle.maf.impl.authentication;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import oracle.adfmf.container.environment.User;
import oracle.adfmf.framework.api.AdfmfJavaUtilities;
import oracle.adfmf.framework.api.MafExecutorService;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.framework.internal.AnalyticsUtilitiesInternal;
import oracle.adfmf.framework.security.AuthenticationListener;
import oracle.adfmf.json.JSONArray;
import oracle.adfmf.json.JSONException;
import oracle.adfmf.json.JSONObject;
import oracle.adfmf.request.EmbeddedToNativeRequest;
import oracle.adfmf.share.security.SecurityContextImpl;
import oracle.adfmf.util.EmbeddedUtility;
import oracle.adfmf.util.SecurityUtil;
import oracle.adfmf.util.ThreadUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.logging.Trace;
import oracle.maf.api.authentication.AuthenticationPlatform;
import oracle.maf.api.authentication.AuthenticationTimerOverride;
import oracle.maf.api.authentication.LoginCallback;
import oracle.maf.api.authentication.LogoutCallback;
import oracle.maf.impl.connection.Connection;
import oracle.maf.impl.containerization.ContainerizationPlatform;

/**
 * This class provides the Framework-specific implementation of the {@code oracle.maf.api.authentication.AuthenticationPlatform}
 * class.
 */
abstract public class AuthenticationPlatformImpl extends AuthenticationPlatform {

    private static final long serialVersionUID = -8101858874364680434L;

    // keys used in the ACS result
    private static final String PRIVILEGES = "privileges";
    private static final String ROLES = "roles";
    private static final String USERID = "userId";
    private static final String AUTHORIZATION_TOKEN = "Authorization";

    private static final String COOKIES_KEY = "cookies";
    private static final String HEADERS_KEY = "headers";

    /**
     * getPlatformPropertyNameMap is called while this constructor runs, before any subclass field
     * initializers, so implementations must not depend on subclass fields. It must not return
     * null.
     */
    public AuthenticationPlatformImpl(ContainerizationPlatform containerizationPlatform, String credentialStoreKey) {
        super();

        // Set the credential store key to use for managing all authentication-specific activities
        _credentialStoreKey = credentialStoreKey;
        _containerizationPlatform = containerizationPlatform;

        // Set the property mapper in case the platform defines its own custom properties
        setPropertyMapper(getPlatformPropertyNameMap());
    }
    
    /* (non-Javadoc)
     * @see oracle.maf.api.authentication.AuthenticationPlatform#addLoginCallback(oracle.maf.api.authentication.LoginCallback)
     */
    @Override
    public void addLoginCallback(LoginCallback loginCallback) {
        _loginCallbacks.add(loginCallback);
    }

    /* (non-Javadoc)
     * @see oracle.maf.api.authentication.AuthenticationPlatform#addLogoutCallback(oracle.maf.api.authentication.LogoutCallback)
     */
    @Override
    public void addLogoutCallback(LogoutCallback logoutCallback) {
        _logoutCallbacks.add(logoutCallback);
    }

    /* (non-Javadoc)
     * @see oracle.maf.api.authentication.AuthenticationPlatform#loginComplete(java.lang.String, long)
     */
    @Override
    public void loginComplete(final String username, long actualAuthMode) {
        int count = _loginCallbacks.size();
        int index = 0;
        // The status is stored before the check, so a mode without bit 1 or bit 2 (for example 4
        // alone, or 0) returns here with no callbacks. If the previous status was non-zero, 0 also
        // runs the logout sequence in setStatus.
        setStatus(actualAuthMode);
        // If we are not logged in, there is nothing to do.
        if (!isUserAuthenticated()) {
            return;
        }

        // Perform all logged login actions.
        _logAnalyticalEvents(Level.INFO, "Login", "Started", true);
        final String credentialStoreKey = getCredentialStoreKey();

        // Whether the same user logged in again; null when there was no previous user.
        Boolean isUserSame = null;
        // Computed before _performLegacyLoginComplete replaces _userName. Null means there was no
        // previous user, true means the same user and false means a different one.
        if (Utility.isNotEmpty(_userName)) {
            isUserSame = _userName.equals(username);
        }

        // A failure here, including an AdfException from ACS validation, is only logged. The
        // authentication listener is then not told of the login, but the login callbacks and
        // post-login actions below still run.
        try {
            boolean needsLoginSuccessful =
                _performLegacyLoginComplete(credentialStoreKey, username, isUserSame, actualAuthMode);
            if (needsLoginSuccessful) {
                AuthenticationListener al = AuthenticationPlatformUtility.getAuthenticationListener();
                if (al != null) {
                    al.loginSuccessful(getCredentialStoreKey());
                }
            }
        } catch (Throwable t) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, AuthenticationPlatformImpl.class, "loginComplete",
                                t.getClass().getName());
                Trace.log(Utility.FrameworkLogger, Level.FINE, AuthenticationPlatformImpl.class, "loginComplete",
                          t.getLocalizedMessage());
            }
        }

        // loop the callbacks notifying them of successful login.
        for (LoginCallback callback : _loginCallbacks) {
            // Analytics for each callback are sent only when the analytics logger is at Level.ALL.
            if (Utility.AnalyticsLogger.isLoggable(Level.ALL)) {
                Map<String, String> event = new HashMap<String, String>();
                event.put("FeatureId", AuthenticationPlatformUtility.getLoginFeature(_credentialStoreKey));
                event.put("LoginCallbackId", callback.toString());
                AnalyticsUtilitiesInternal.fireAnalytics(Level.FINER, event, "LoginCallback");
            }

            // A throwing callback is logged and skipped so that the remaining callbacks are still
            // notified.
            try {
                callback.loginSuccessful(this, actualAuthMode, index++, count);
            } catch (Throwable t) {
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(Utility.FrameworkLogger, AuthenticationPlatformImpl.class, "loginComplete",
                                    t.getClass().getName());
                    Trace.log(Utility.FrameworkLogger, Level.FINE, AuthenticationPlatformImpl.class, "loginComplete",
                              t.getLocalizedMessage());
                }
            }
        }

        final Boolean finalIsUserSame = isUserSame;
        // A user change event is reported only when a previous user existed and differs. A first
        // login (null) and a repeat login by the same user both pass false.
        _invokeGlobalLockChanges(new Runnable() {
            @Override
            public void run() {
                boolean isUserChangeEvent = (finalIsUserSame != null && !finalIsUserSame);
                AuthenticationPlatformUtility.performPostLoginActions(credentialStoreKey, isUserChangeEvent);
            }
        });
        _logAnalyticalEvents(Level.INFO, "Login", "Completed", true);
        invokeLoginCompleteHandler(actualAuthMode);
    }
    
    /**
     * Gets the current authentication status.
     * 
     * @return The current authentication status of {@code LOCAL}, {@code REMOTE},
     * {@code LOCAL & REMOTE}, or {@code NOT AUTHENTICATED}.
     */
    public String getAuthenticationStatus() {
        boolean isLocal = isUserAuthenticatedLocally();
        boolean isRemote = isUserAuthenticatedRemotely();

        if (isLocal && isRemote) {
            return "LOCAL & REMOTE";
        } else if (isLocal) {
            return "LOCAL";
        } else if (isRemote) {
            return "REMOTE";
        }

        return "NOT AUTHENTICATED";
    }

    /**
     * Gets the credential handler for this authentication platform.
     * 
     * @return The authentication platform's credential handler.
     */
    public CredentialHandler getCredentialHandler() {
        return _credentialHandler;
    }

    /**
     * Sets the credential handler for this authentication platform.
     * 
     * @param credentialHandler The credential handler to set for this authentication platform.
     */
    protected void setCredentialHandler(CredentialHandler credentialHandler) {
        _credentialHandler = credentialHandler;
    }

    /**
     * Returns the map of canonical property names to Platform Property names.
     * <p>
     *  The Platform Property name map allows each Platform implementation to define its own
     *  security property terminology.
     *  
     * @return The map of canonical property names to Platform Property names.
     */
    abstract protected Map <String, String> getPlatformPropertyNameMap();

    /* (non-Javadoc)
     * @see oracle.maf.api.authentication.AuthenticationPlatform#getCredentialStoreKey()
     */
    @Override
    public String getCredentialStoreKey() {
        return _credentialStoreKey;
    }

    /* (non-Javadoc)
     * @see oracle.maf.api.authentication.AuthenticationPlatform#isLogoutInProgress()
     */
    @Override
    public boolean isLogoutInProgress() {
        return _containerizationPlatform.isLogoutInProgress(_credentialStoreKey);
    }

    
    /* (non-Javadoc)
     * @see oracle.maf.api.authentication.AuthenticationPlatform#isUserAuthenticated()
     */
    @Override
    public boolean isUserAuthenticated() {
        return isUserAuthenticatedLocally() || isUserAuthenticatedRemotely();
    }

    /**
     * Determines whether the current user is authenticated locally.
     * 
     * @return {@code true} if the current user is authenticated locally; {@code false} otherwise.
     */
    public boolean isUserAuthenticatedLocally() {
        // Status bits: 1 is local, 2 is remote and 4 is idle-timeout authentication. They combine,
        // so 3 means local and remote.
        return (_status & 1L) != 0;
    }

    /**
     * Determines whether the current user is authenticated remotely.
     * 
     * @return {@code true} if the current user is authenticated remotely; {@code false} otherwise.
     */
    public boolean isUserAuthenticatedRemotely() {
        return (_status & 2L) != 0;
    }

    /* (non-Javadoc)
     * @see oracle.maf.api.authentication.AuthenticationPlatform#logout()
     */
    @Override
    public void logout() {
        _logAnalyticalEvents(Level.INFO, "Logout", "Started", true);

        // Set the authentication status to NOT AUTHENTICATED.
        setStatus(0);
    }

    /* (non-Javadoc)
     * @see oracle.maf.api.authentication.AuthenticationPlatform#logoutComplete()
     */
    @Override
    public void logoutComplete() {
        // Perform all logout actions.
        AuthenticationPlatformUtility.performPostLogoutActions(_credentialStoreKey, true);
        _containerizationPlatform.finishLogoutProcess(_credentialStoreKey);

        _logAnalyticalEvents(Level.INFO, "Logout", "Completed", true);
    }

    /* (non-Javadoc)
     * @see oracle.maf.api.authentication.AuthenticationPlatform#removeLoginCallback(oracle.maf.api.authentication.LoginCallback)
     */
    @Override
    public void removeLoginCallback(LoginCallback loginCallback) {
        _loginCallbacks.remove(loginCallback);
    }

    /* (non-Javadoc)
     * @see oracle.maf.api.authentication.AuthenticationPlatform#removeLogoutCallback(oracle.maf.api.authentication.LogoutCallback)
     */
    @Override
    public void removeLogoutCallback(LogoutCallback logoutCallback) {
        _logoutCallbacks.remove(logoutCallback);
    }

    /**
     * Resumes the specified timeout timer and counts it again.
     * 
     * @param timer The name of the timer.
     */
    public void resumeTimeout(String timer) {
        // Resume acts only when the value saved by suspendTimeout is not -1. If suspendTimeout was
        // called twice, the second call saved -1 (the disabled value), and resume then leaves the
        // idle timer disabled.
        if (_idleTimeoutValue != -1) {
            // if a session timer was paused, count it again
            _logTimerEvents(Level.INFO, timer, "Resume");
            setAuthenticationTimerTimeout("IdleTimer", _idleTimeoutValue);
            // A delta of 0 realigns the named timer without extending it.
            realignAuthenticationTimer(timer, 0);
        }
    }

    /**
     * Sets the {@code AuthenticationTimerOverride} that should be used when an embedded adapter timer expires.
     * 
     * @param overrideHandler The new authentication timer override.
     */
    public void setAuthenticationTimerOverride(AuthenticationTimerOverride overrideHandler) {
        _authenticationTimerOverride = overrideHandler;
    }

    /**
     * Instantiates a connection object with the specified connection key as the key.
     *
     * @param connectionKey The connection key that can be used to reference this connection in the framework.
     *
     * @return The {@code Connection} object represented by the connection key that uses
     * the authentication service via the connection object methods.
     */
    public abstract Connection createConnection(String connectionKey);

    /**
     * Logs timer events in analytics.
     * 
     * @param level The severity level.
     * @param name The name of the timer.
     * @param operation The operation that we are logging.
     */
    private void _logTimerEvents(Level level, String name, String operation) {
        if (Utility.AnalyticsLogger.isLoggable(Level.ALL)) {
            Map<String, String> event = new HashMap<String, String>();
            event.put("Name", name);
            event.put("Operation", operation);
            AnalyticsUtilitiesInternal.fireAnalytics (level, event, "Timer");
        }
    }

    /**
     * Logs authentication-related events in analytics.
     * 
     * @param level The severity level.
     * @param eventName The name of the event to log.
     * @param state The login state of the current user.
     * @param logoutWarning {@code true} to include the authentication mechanism; {@code false} otherwise.
     */
    private void _logAnalyticalEvents(Level level, String eventName, String state, boolean logoutWarning) {
        if(Utility.AnalyticsLogger.isLoggable(Level.ALL)) {
            Map<String, String> events = new HashMap<String, String>();
            events.put("AuthenticationStatus", _getAuthenticationStatusForAnalytics(_authStatusForAnalytics));
            events.put("AuthenticationKey", getCredentialStoreKey());
            events.put("State", state);
            if (logoutWarning) {
                events.put("AuthenticationMechanism", getAuthenticationMechanism());
            }

            AnalyticsUtilitiesInternal.fireAnalytics (level, events, eventName);
        }
    }

    /**
     * Determines the authentication status value for analytics.
     * 
     * @param status An authentication status value.
     * 
     * @return The authentication status value of {@code LOCAL}, {@code REMOTE},
     * {@code LOCAL & REMOTE}, or {@code NOT AUTHENTICATED}.
     */
    private static String _getAuthenticationStatusForAnalytics(long status) {
        boolean isLocal = _isUserAuthenticatedLocallyForAnalytics(status);
        boolean isRemote = _isUserAuthenticatedRemotelyForAnalytics(status);

        if (isLocal && isRemote) {
            return "LOCAL & REMOTE";
        } else if(isLocal) {
            return "LOCAL";
        } else if(isRemote) {
            return "REMOTE";
        }

        return "NOT AUTHENTICATED";
    }

    /**
     * Determines whether the given status marks the user as authenticated locally.
     * 
     * @param status An authentication status value.
     * 
     * @return {@code true} if the user is authenticated locally; {@code false} otherwise.
     */
    private static boolean _isUserAuthenticatedLocallyForAnalytics(long status) {
        return (status & 1L) != 0;
    }

    /**
     * Determines whether the given status marks the user as authenticated remotely.
     * 
     * @param status An authentication status value.
     * 
     * @return {@code true} if the user is authenticated remotely; {@code false} otherwise.
     */
    private static boolean _isUserAuthenticatedRemotelyForAnalytics(long status) {
        return (status & 2L) != 0;
    }

    /**
     * Suspends a timeout for a particular timer.
     * 
     * @param timer The name of the timer to be suspended.
     */
    public void suspendTimeout(String timer) {
        _logTimerEvents(Level.INFO, timer, "Suspend");

        // remember the idle timeout so it can be restored, then disable the idle timer
        _idleTimeoutValue = getAuthenticationTimerTimeout("IdleTimer");
        // -1 disables the idle timer. The previous value is kept in _idleTimeoutValue for
        // resumeTimeout.
        setAuthenticationTimerTimeout("IdleTimer", -1L);
    }

    /* (non-Javadoc)
     * @see oracle.maf.api.authentication.AuthenticationPlatform#timerExpirationNotification(java.lang.String)
     */
    @Override
    public void timerExpirationNotification(String timer) {
        _logTimerEvents(Level.INFO, timer, "Warning");

        if ("SessionTimer".equalsIgnoreCase(timer)) {
            _logTimerEvents(Level.INFO, "SessionTimer", "Expired");
            // A session timer expiry only clears the status through logout(). Post-logout actions
            // and finishLogoutProcess still happen only when logoutComplete() is called.
            logout();
        } else if ("IdleTimer".equalsIgnoreCase(timer)) {
            // An override handler may extend the idle timer. Without one, local authentication
            // is dropped when the idle timer expires.
            long delta = 0;
            // The override is consulted before local authentication is dropped, so an extended
            // timer keeps the user authenticated locally without running the logout sequence.
            if (_authenticationTimerOverride != null) {
                delta = _authenticationTimerOverride.timerExpired(this, timer);
            }
            // A positive delta from the override moves the idle timer forward and keeps local
            // authentication. Zero, a negative value or no override drops local authentication
            // and calls gotoFeature with null.
            if (delta > 0) {
                _logTimerEvents(Level.FINE, "IdleTimer", "Adjust");
                realignAuthenticationTimer(timer, delta);
                setStatus(_status | 1L);
            } else {
                setStatus(_status & ~1L);
                _logTimerEvents(Level.INFO, timer, "Expired");
                EmbeddedToNativeRequest.gotoFeature(null);
            }
        }
    }

    /**
     * Gets a token from the credential handler.
     * 
     * @param tokenName The name of the token.
     * 
     * @return The token value, the credential information map for non-authorization tokens,
     * or {@code null} if nothing was found.
     */
    public Object getToken(String tokenName) {
        // An Authorization lookup also asks the handler for "credentials", so a basic header can
        // be built when no stored token exists.
        boolean isAuthorizationToken = AUTHORIZATION_TOKEN.equals(tokenName);

        String[] tokens;
        if (isAuthorizationToken) {
            tokens = new String[] { tokenName, "credentials" };
        } else {
            tokens = new String[] { tokenName };
        }

        // A credential handler must have been set before this is called.
        Map<String, Object> m = _credentialHandler.getCredentialInformation(tokens);

        // Lookup order: the token by name, then the same name in the headers map, then the whole
        // map for non-authorization tokens, and finally a basic header for Authorization. A null
        // or empty map always gives null.
        if (m != null && !m.isEmpty()) {
            Object value = m.get(tokenName);

            if (value != null) {
                return value;
            }
            // Look for the token among the headers
            value = m.get(HEADERS_KEY);
            // The headers entry is used only when it is a Map. Any other type is ignored.
            if (value instanceof Map) {
                @SuppressWarnings("unchecked")
                Map<String, String> headers = (Map<String,String>) value;
                value = headers.get(tokenName);
                if (value != null) {
                    return value;
                }
            }
            // Return the entire map if the token was not authorization
            if (!isAuthorizationToken) {
                return m;
            }

            // Fall back to a basic authorization header built from the stored credentials.
            String username =
                (String)m.get("javax.xml.ws.security.auth.username");
            String password =
                (String)m.get("javax.xml.ws.security.auth.password");

            // Both username and password must be non-empty, otherwise Authorization yields null.
            if (Utility.isNotEmpty(username) && Utility.isNotEmpty(password)) {
                return EmbeddedUtility.getBasicAuthHeader(username, password);
            }
        }

        return null;
    }
    
    /**
     * Gets the value of a cookie from the request parameters for a URL.
     * 
     * @param url The URL whose request parameters are searched.
     * @param cookieName The name of the cookie.
     * 
     * @return The cookie value, or {@code null} if it was not found.
     */
    public String getCookie(String url, String cookieName) {
        if (Utility.isEmpty(cookieName)) {
            return null;
        }
        // A missing request-parameter map or a non-String cookies entry gives null rather than an
        // exception.
        Map<String, Object> m = _credentialHandler.getRequestParams(url, false);
        if (m == null) {
            return null;
        }

        Object o = m.get(COOKIES_KEY);
        if (!(o instanceof String)) {
            return null;
        }

        String cookiestring = (String)o;
        if (Utility.isNotEmpty(cookiestring)) {
            // A cookie name absent from the parsed header also gives null.
            Map<String, String> cookieMap = SecurityUtil.parseCookieHeader(cookiestring);
            return cookieMap.get(cookieName);
        }

        return null;
    }
    
    /**
     * Gets the name of the current user.
     * 
     * @return The current user name.
     */
    public String getUserName() {
        return _userName;
    }
    
    /**
     * Gets an authentication-related value by key.
     * 
     * @param key The key of the value.
     * 
     * @return The value for the key, or {@code null} for an unknown key.
     */
    public Object get(String key) {
        // The key must not be null, because a switch on a null String throws NullPointerException.
        switch (key) {
            case "authenticated":
                return (isUserAuthenticated() ? "true" : "false");
            case "userName":
                return getUserName();
            case "userGrantedPrivilege":
                // Privileges and roles come back with each name mapped to "true". Without a stored
                // ACS result the map is empty.
                return _collectPrivilegesFromAcsResult();
            case "userInRole":
                return _collectRolesFromAcsResult();
            default:
                return null;
        }
    }


    /**
     * Gets the actual authentication mode.
     * 
     * @return {@code LOCAL}, {@code REMOTE}, or {@code NOT AUTHENTICATED}.
     */
    public String getActualAuthMode() {
        // The idle-timeout bit is checked first, so LOCAL is returned even when the remote bit is
        // also set. For example, status 6 gives LOCAL and status 2 gives REMOTE.
        if (_isUserAuthenticatedByIdleTimeout()) {
            return "LOCAL";
        }

        if (isUserAuthenticatedRemotely()) {
            return "REMOTE";
        }

        if (isUserAuthenticatedLocally()) {
            return "LOCAL";
        }

        return "NOT AUTHENTICATED";
    }


    /**
     * Adds the given authentication mode to the current status.
     * 
     * @param authMode {@code LOCAL} or {@code REMOTE}; other values are ignored.
     */
    public void setActualAuthMode(String authMode) {
        // Only adds a bit and never clears one. The mode must not be null, and values other than
        // LOCAL and REMOTE are ignored.
        switch (authMode) {
            case "LOCAL":
                setStatus(_status | 1L);
                break;
            case "REMOTE":
                setStatus(_status | 2L);
                break;
        }
    }

    /**
     * Validates and stores the ACS results for the user, then caches the user objects.
     * 
     * @param userName The name of the user.
     * @param acsResults The ACS results as a JSON string.
     * 
     * @return The cached user object.
     */
    public User cacheUserObjects(String userName, String acsResults) {

        // perform some validation of JSON received back

        _validateAndStoreAcsResults(acsResults, userName);
        // Validation failures surface as AdfException before anything is cached. The user name is
        // updated even when validation fails.
        return SecurityContextImpl.cacheUserObjects(getCredentialStoreKey(), this);
    }

    /**
     * Sets the authentication status from the {@code AuthenticationPlatform} status constants.
     * 
     * @param authStatus The new value for the status of the authentication.
     */
    protected synchronized void setStatus(long authStatus) {
        final String authKey = getCredentialStoreKey();
        
        // The analytics status is written before the "Started" event, so both events report the
        // new status. The field is static, so it holds the last status set by any instance.
        _authStatusForAnalytics = authStatus;
        
        // Analytics events are skipped only when the key is exactly "NoCredentialStoreKey". An
        // empty or null key still logs.
        if (Utility.isEmpty(authKey) || !authKey.equals("NoCredentialStoreKey")) {
            _logAnalyticalEvents(Level.FINE, "UpdateAuthenticationStatus", "Started", false);
        }
        // On logout, notify the logout callbacks and the authentication listener.
        if (_status != 0 && authStatus == 0) {
            // The logout sequence runs only on a change from a non-zero status to 0. A second
            // setStatus(0) while already at 0 notifies no one.
            int count = _logoutCallbacks.size();
            int index = 0;
            // The containerization platform is told that logout has started before any callback
            // runs. logoutComplete() calls finishLogoutProcess for the same key.
            _containerizationPlatform.startLogoutProcess(_credentialStoreKey);

            // loop the callbacks notifying them of logout.
            for (LogoutCallback callback : _logoutCallbacks) {
                if (Utility.AnalyticsLogger.isLoggable(Level.ALL)) {
                    Map<String, String> event = new HashMap<String, String>();
                    event.put("FeatureId", AuthenticationPlatformUtility.getLoginFeature(_credentialStoreKey));
                    event.put("LogoutCallbackId", callback.toString());
                    AnalyticsUtilitiesInternal.fireAnalytics(Level.FINER, event, "LogoutCallback");
                }

                // Each callback gets its position and the total, and a throwing callback is logged
                // and skipped so the others are still notified.
                try {
                    callback.logout(this, index++, count);
                } catch (Throwable t) {
                    if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                        Trace.logSevere(Utility.FrameworkLogger, AuthenticationPlatformImpl.class, "setStatus",
                                        t.getClass().getName());
                        Trace.log(Utility.FrameworkLogger, Level.FINE, AuthenticationPlatformImpl.class, "setStatus",
                                  t.getLocalizedMessage());
                    }
                }
            }

            // The listener and the legacy cleanup share one try block, so a throwing listener
            // skips _performLegacyLogoutComplete and the cached user state is not cleared.
            try {
                AuthenticationListener al = AuthenticationPlatformUtility.getAuthenticationListener();
                if (al != null) {
                    al.logout(_credentialStoreKey);
                }
                _performLegacyLogoutComplete();
            } catch (Throwable t) {
                if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                    Trace.logSevere(Utility.FrameworkLogger, AuthenticationPlatformImpl.class, "setStatus",
                                    t.getClass().getName());
                    Trace.log(Utility.FrameworkLogger, Level.FINE, AuthenticationPlatformImpl.class, "setStatus",
                              t.getLocalizedMessage());
                }
            }
        }
        
        if (Utility.isEmpty(authKey) || !authKey.equals("NoCredentialStoreKey")) {
            _logAnalyticalEvents(Level.FINE, "UpdateAuthenticationStatus", "Completed", false);
        }

        // The new status is stored last, so code run by the logout callbacks and the listener
        // still sees the old status, for example isUserAuthenticated() returning true.
        _status = authStatus;
    }
    
    /**
     * Returns whether credentials are managed by this authentication platform.
     *
     * @return {@code false}
     */
    public boolean getManagesCredentials() {
        // Always false here. Subclasses that manage credentials return true.
        return false; // platforms may choose to override this
    }

    /**
     * Sets the current user name of the current user.
     * 
     * @param userName The current user name.
     */
    protected void setUserName(String userName) {
        _userName = userName;
    }

    /**
     * Gets the platform-property name map.
     * 
     * @return A map that takes a platform-specific property name as the key and returns the canonical property name
     * as the value.
     */
    protected Map<String,String> getPlatformToCanonicalPropertyMapper() {
        return _platformToCanonicalPropertyMapper;
    }
            
    /**
     * Gets the canonical-property name map.
     * 
     * @return A map that takes a canonical property name as the key and returns the platform-specific property name
     * as the value.
     */
    protected Map<String,String> getCanonicalToPlatformPropertyMapper() {
        return _canonicalToPlatformPropertyMapper;
    }
    
    /**
     * Loads the entire contents of the map file into a {@code java.util.Map} object.
     *
     * @return The {@code java.util.Map} object for the contents of the map file,
     * or an empty map object if no map file was found.
     */
    protected Map<String,String> loadCanonicalToPlatformMapFile() {
        // by convention, the platform package should contain the property map file
        String directory = getClass().getPackage().getName().replaceAll("\\.", "/");
        // The file name comes from the concrete subclass's package. For example, package a.b.c
        // gives "a/b/c/propertyMapper.properties".
        String filename = new StringBuilder(directory).append("/").append("propertyMapper.properties").toString();
        InputStream is = null;
        Map<String,String> canonicalToPlatform = new HashMap<String,String>();
        
        try {
            is = Utility.getResourceAsStream(filename);
            // A missing file is not an error: the method logs at FINE and returns an empty map.
            if (is == null) {
                if (Utility.FrameworkLogger.isLoggable(Level.FINE)) {
                    Trace.log(Utility.FrameworkLogger,
                          Level.FINE,  this.getClass(),
                          "loadCanonicalToPlatformMapFile",
                          "No mapping file for {0}",
                          new Object[] { filename });
                }
            } else {
                Properties props = new Properties();
                props.load(is);
                
                // Every property becomes one canonical-to-platform entry. If reading fails
                // partway, the entries read so far are discarded, because props is copied only
                // after load succeeds.
                for (String key : props.stringPropertyNames()) {
                    canonicalToPlatform.put(key, props.getProperty(key));
                }
            }
        } catch (IOException e) {
            if (Utility.FrameworkLogger.isLoggable(Level.SEVERE)) {
                Trace.logSevere(Utility.FrameworkLogger, AuthenticationPlatformImpl.class,
                        "loadCanonicalToPlatformMapFile", e.getClass().getName());
                Trace.log(Utility.FrameworkLogger, Level.FINE, AuthenticationPlatformImpl.class,
                        "loadCanonicalToPlatformMapFile", e.getLocalizedMessage());
            }
        } finally {
            Utility.closeSilently(is);
        }
        
        return canonicalToPlatform;
    }

    /**
     * Sets the property map.
     * <p>
     * This will only set the property mapper if one hasn't been set already.
     * <p>
     * <b>NOTE:</b> If the Canonical Properties are not required to be mapped into platform-specific
     * properties, pass an empty map.
     * 
     * @param canonicalToPlatformPropertyMapper The map that will be used to map canonical property names to platform-specific property names.
     */
    protected void setPropertyMapper(Map<String,String> canonicalToPlatformPropertyMapper) {
        // set up the property name maps only if they haven't been initialized yet
        if (_canonicalToPlatformPropertyMapper == null || _platformToCanonicalPropertyMapper == null) {
            // Both maps are built only once. Later calls are ignored while both exist.
            _platformToCanonicalPropertyMapper = new HashMap<String,String>();
            _canonicalToPlatformPropertyMapper = new HashMap<String,String>();
            for (String ckey : canonicalToPlatformPropertyMapper.keySet()) {
                String rkey = canonicalToPlatformPropertyMapper.get(ckey);
                _canonicalToPlatformPropertyMapper.put(ckey, rkey);
                // If two canonical names map to the same platform name, the reverse map keeps
                // whichever key the iteration reaches last.
                _platformToCanonicalPropertyMapper.put(rkey, ckey);
            }
        }
    }

    /**
     * Gets a canonical property from the set of properties using its name.
     * <p>
     * <b>NOTE:</b> If your extension is not going to use the property map, your override of this
     * method can return the default parameter.
     * 
     * @param canonicalProperties The collection of properties
     * @param name Canonical name of property to lookup
     * @param defaultValue Value to use if the name-value pair do not exist
     * 
     * @return The value of the canonical property name in the properties map.
     */
    protected String getCanonicalProperty(Map<String,String> canonicalProperties, String name, String defaultValue) {
        // Uses containsKey, so a key present with a null value returns null rather than the
        // default.
        if (!canonicalProperties.containsKey(name)) {
            return defaultValue;
        }

        return canonicalProperties.get(name);
    }
    
    /**
     * Gets a platform-specific property from the set of properties using its platform-specific name.
     * <p>
     * <b>NOTE:</b> If your extension is not going to use the property map, your override of this
     * method can return the default parameter.
     * 
     * @param canonicalProperties The collection of properties
     * @param platformPropertyName Platform-specific name of property to lookup
     * @param defaultValue Value to use if the name-value pair do not exist
     * 
     * @return The value of the platform-specific property name in the properties map
     */
    protected String getPlatformProperty(Map<String,String> canonicalProperties, String platformPropertyName, String defaultValue) {
        // The platform name is translated through the reverse map first. A name with no mapping is
        // looked up as null.
        String name = _platformToCanonicalPropertyMapper.get(platformPropertyName);
        if (!canonicalProperties.containsKey(name)) {
            return defaultValue;
        }

        return canonicalProperties.get(name);
    }

    /**
     * Sets a canonical property with the value specified in the named properties map.
     * <p>
     * <b>NOTE:</b> If your extension is not going to use the property map, your override of this
     * method should do nothing.
     * 
     * @param canonicalProperties The collection of properties
     * @param name Canonical name of property to be set
     * @param value Value to assign to the property
     */
    protected void setCanonicalProperty(Map<String,String> canonicalProperties, String name, String value) {
        canonicalProperties.put(name, value);
    }
    
    /**
     * Sets a platform-specific property with the value specified in the named properties map.
     * <p>
     * <b>NOTE:</b> If your extension is not going to use the property map, your override of this
     * method should do nothing.
     * 
     * @param canonicalProperties The collection of properties
     * @param platformPropertyName Platform-specific name of property to be set
     * @param value Value to assign to the property
     */
    protected void setPlatformProperty(Map<String,String> canonicalProperties, String platformPropertyName, String value) {
        // A platform name with no mapping stores the value under a null key.
        String name = _platformToCanonicalPropertyMapper.get(platformPropertyName);
        canonicalProperties.put(name, value);
    }

    /**
     * A method that can be called when the {@code loginComplete} method is invoked.
     * 
     * @param actualAuthMode The authentication mode of the current user session.
     */
    abstract protected void invokeLoginCompleteHandler(long actualAuthMode);

    /**
     * Executes the login bookkeeping: clears state of a previous different user, resets the cached
     * user data and publishes the new user object.
     * 
     * @param credentialStoreKey The key by which credentials are to be identified.
     * @param username The user name we are logging in with.
     * @param isUserSame Whether the user is the same as the one previously logged in, or null when
     * there was no previous user.
     * @param authMode The actual authentication mode.
     * 
     * @return {@code true} if the authentication listener should be notified of the login; {@code false} otherwise.
     */
    private boolean _performLegacyLoginComplete(final String credentialStoreKey, final String username, final Boolean isUserSame, final long authMode) {
        final boolean isLoggableFine = Utility.FrameworkLogger.isLoggable(Level.FINE);
        if (isLoggableFine) {
            Trace.log(Utility.FrameworkLogger, Level.FINE,  this.getClass(),
                    "_performLegacyLoginComplete",
                    "Called with key: {0}; user: {1}",
                    new Object[] { credentialStoreKey, username });
        }

        // Bit 2 marks a server session and bit 4 marks an idle-timeout login.
        final boolean hasServerSession = (authMode & 2L) != 0;
        final boolean isIdleTimeout = (authMode & 4L) != 0;

        // During idle timeout no server-side communication can occur, so the connectivity is LOCAL.
        final String actualConnectivityMode
            = isIdleTimeout ? "LOCAL" : 
                                        (hasServerSession ? "REMOTE" :  "LOCAL");

        // Idle timeout takes priority. For example, mode 6 (2|4) gives LOCAL, mode 2 gives REMOTE
        // and mode 1 gives LOCAL.
        if (isLoggableFine) {
            Trace.log(Utility.FrameworkLogger, Level.FINE, this.getClass(),
                    "_performLegacyLoginComplete",
                    "hasServerSession: ''{0}'', isIdleTimeout: ''{1}'', actualConnectivityMode: ''{2}''",
                    new Object[] {hasServerSession, isIdleTimeout, actualConnectivityMode});
        }

        // The listener is skipped only when the same user logs in again through an idle timeout. A
        // new user or a different user always notifies it.
        boolean needsLoginSuccessful = true;

        if (isUserSame != null) {
            if (isUserSame) {
                if (isIdleTimeout) {
                    needsLoginSuccessful = false;
                }
            }
            else {
                // the user changed, clear any object cached against the previous user
                SecurityContextImpl.clearUserObjects(credentialStoreKey);
                
                // When the user changes, the previous user's cached objects are cleared and the
                // listener receives a logout for the old user before the new login. Post-logout
                // actions run with false here, while logoutComplete passes true.
                AuthenticationListener al = AuthenticationPlatformUtility.getAuthenticationListener();
                if (al != null) {
                    al.logout(credentialStoreKey);
                }
                AuthenticationPlatformUtility.performPostLogoutActions(credentialStoreKey, false);
            }
        }

        // Reset the cached credentials and the ACS result.
        SecurityUtil.getCredentialStoreCache().remove(credentialStoreKey);
        // The credential cache entry and ACS result are cleared before the user objects are cached
        // again, so nothing from the previous login is carried over.
        _acsResult = null;

        _userName = username;
        
        User user = SecurityContextImpl.cacheUserObjects(credentialStoreKey, this);
        // When ACS is called automatically, the user object is requested from the server only in
        // REMOTE connectivity. cacheUserObjects then validates the result against the new user
        // name and may throw.
        if (SecurityUtil.isAcsCalledAutomatically(credentialStoreKey)) {
            String acsResults =
                SecurityUtil.getUserObject(credentialStoreKey, 
                        actualConnectivityMode.equals("REMOTE"));
            user = cacheUserObjects(username, acsResults);
        }
        
        final User finalUser = user;

        // The EL user and the framework's user record are updated asynchronously on the serial
        // executor. They may not be set yet when this method returns.
        _invokeGlobalLockChanges( new Runnable() {
            public void run() {
                AdfmfJavaUtilities.setELValue("#{environmentScope.user}", finalUser);
                AdfmfJavaUtilitiesInternal.updateUser(credentialStoreKey, username);
            }
        });

        return needsLoginSuccessful;
    }
    
    /**
     * Clears the cached user state after logout and publishes the updated user object.
     */
    private void _performLegacyLogoutComplete() {
        // The user name and ACS result are cleared before the user object is cached again, so the
        // cached object reflects no user.
        final String key = getCredentialStoreKey();
        SecurityUtil.getCredentialStoreCache().remove(key);
        _userName = null;
        _acsResult = null;
        final User user = SecurityContextImpl.cacheUserObjects(key, this);
        // Runs on the same serial executor as the login updates, so a logout queued after a login
        // is applied after it.
        _invokeGlobalLockChanges( new Runnable() {
            public void run() {
                AdfmfJavaUtilities.setELValue("#{environmentScope.user}", user); 

                // clear the user for this credential store key
                AdfmfJavaUtilitiesInternal.updateUser(key, null);
            }
        });
    }

    /**
     * Returns <tt>Map</tt> containing privileges.
     * @return The privileges mapped to {@code "true"}.
     */
    private Map<String, String> _collectPrivilegesFromAcsResult() {
        return _extractFromAcsResult(PRIVILEGES, "true");
    }

    /**
     * Returns <tt>Map</tt> containing Roles.
     * @return The roles mapped to {@code "true"}.
     */
    private Map<String, String> _collectRolesFromAcsResult() {
        return _extractFromAcsResult(ROLES, "true");
    }
    
    private Map<String, String> _extractFromAcsResult(String key, String value) {
        final boolean isLoggableFine = Utility.FrameworkLogger.isLoggable(Level.FINE);

        // A missing ACS result, a JSON error or a null value all give an immutable empty map.
        if (_acsResult == null) {
            if (isLoggableFine) {
                Trace.log(Utility.FrameworkLogger, Level.FINE,  this.getClass(),
                        "_extractFromAcsResult",
                        "ACS results was a null. Returning empty map.");
            }
            return Collections.emptyMap();
        }
        
        // Check for a null object for the key in the ACS result.
        Object param;
        try {
            param = _acsResult.get(key);
        } catch (JSONException e) {
            if (isLoggableFine) {
                        Trace.log(Utility.FrameworkLogger, Level.FINE,  this.getClass(),
                                "_extractFromAcsResult",
                                "JSONException while retrieving value for key ''{0}'' from ACS results ''{1}''. Returning empty map.",
                                new Object[] {key, _acsResult});
                    }
            return Collections.emptyMap();
        }
        if (param == null) {
            if (isLoggableFine) {
                Trace.log(Utility.FrameworkLogger, Level.FINE,  this.getClass(),
                        "_extractFromAcsResult",
                        "Value for key ''{0}'' from ACS results ''{1}'' was null. Returning empty map.",
                        new Object[] {key, _acsResult});
            }
            return Collections.emptyMap();
        }
        Map<String, String> map = null;

        if (param instanceof JSONArray) {
            // Add key/value pairs for all elements in the JSONArray to the map.
            if (isLoggableFine) {
                Trace.log(Utility.FrameworkLogger, Level.FINE,  this.getClass(),
                        "_extractFromAcsResult",
                        "Value for key ''{0}'' from ACS results ''{1}'' was a JSONArray. Returning all array elements in the map.",
                        new Object[] {key, param});
            }
            map = new HashMap<>();
            JSONArray array = (JSONArray) param;
            int length = array.length();
            for (int i = 0; i < length; i++) {
                try {
                    // An element that cannot be read as a string is logged and skipped. The rest
                    // of the array is still used.
                    map.put(array.getString(i), value);
                } catch (JSONException e) {
                    if(isLoggableFine) {
                        Trace.log(Utility.FrameworkLogger, Level.FINE,  this.getClass(),
                                "_extractFromAcsResult",
                                "JSONException while retrieving string value at index ''{0}'' from JSONArray ''{1}''. Ignoring this entry.",
                                new Object[] {i, array});
                    }
                }
            }
        } else if (param instanceof String) {
            if (isLoggableFine) {
                Trace.log(Utility.FrameworkLogger, Level.FINE,  this.getClass(),
                        "_extractFromAcsResult",
                        "Value for key ''{0}'' from ACS results was a string ''{1}''. Returning singleton map.",
                        new Object[] {key, param});
            }
            // A single string value becomes an immutable one-entry map.
            map = Collections.singletonMap((String) param, value);
        }

        // A value that is neither an array nor a string leaves map null, so callers of get() can
        // receive null here instead of an empty map.
        return map;
    }

    /**
     * Validates the JSON passed back from ACS and stores it. An empty ACS result is ignored. Otherwise
     * the result must be a JSON object whose user ID matches the given user name; if it does not pass
     * validation, an exception is raised.
     *
     * @param acsResults The ACS results to parse and associate with the username.
     * @param userName The name of the user we're validating the JSON with.
     *
     */
    private void _validateAndStoreAcsResults(String acsResults, String userName) throws AdfException {
        final boolean isLoggableFine = Utility.FrameworkLogger.isLoggable(Level.FINE);

        if (isLoggableFine) {
            Trace.log(Utility.FrameworkLogger, Level.FINE,  this.getClass(),
                      "_validateAndStoreAcsResult",
                      "");
        }
        
        // The user name is set and the old ACS result dropped before validation, so a rejected
        // result leaves _acsResult null rather than the previous value.
        _userName = userName;

        _acsResult = null;

        // An empty ACS result leaves the stored result as null.
        if (Utility.isEmpty(acsResults)) {
            // An empty or null result is accepted and leaves no ACS data, so role and privilege
            // lookups return empty maps.
            if (isLoggableFine) {
                Trace.log(Utility.FrameworkLogger, Level.FINE,  this.getClass(),
                        "_validateAndStoreAcsResult",
                        "ACS result was null or empty. Retaining acsResults as null.");
            }

        } else {
            // The ACS result must be a JSON object containing the user ID.

            JSONObject acsResult;
            try {
                acsResult = new JSONObject(acsResults);

                String userIdFromAcsResult = null;
                // Verify that we have a valid userId
                try {
                    // A missing or non-string userId is rejected with ADF-MF-11198.
                    userIdFromAcsResult = acsResult.getString(USERID);
                } catch (JSONException ex) {
                    if (isLoggableFine) {
                            Trace.log(Utility.FrameworkLogger, Level.FINE,  this.getClass(),
                                    "_performLegacyLoginComplete",
                                    "ACS returned JSON object that does not contain user ID.");
                    }
                    throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11198", null);
                }

                // The user ID that ACS returns must match the given user name
                if ((Utility.isEmpty(userName) && Utility.isNotEmpty(userIdFromAcsResult)) ||
                    (Utility.isNotEmpty(userName) && !userName.equals(userIdFromAcsResult))) {
                    // The match is exact. An empty user name requires an empty userId, and a
                    // non-empty one must equal the userId character for character.
                    if (isLoggableFine) {
                            Trace.log(Utility.FrameworkLogger, Level.FINE,  this.getClass(),
                                    "_performLegacyLoginComplete",
                                    "ACS returned wrong user ID.");
                    }
                    throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11198", null);
                }

                // Stored only after both checks pass.
                _acsResult = acsResult;
            } catch (JSONException ex) {
                if (isLoggableFine) {
                    Trace.log(Utility.FrameworkLogger, Level.FINE,  this.getClass(),
                            "_performLegacyLoginComplete",
                            "ACS returned string that is not parsed to a JSON object.");
                }
                // The AdfException thrown for a user ID problem is not a JSONException, so it
                // passes this catch unchanged. Only unparseable JSON reaches ADF-MF-11222.
                throw new AdfException("ERROR", "oracle.adfmf.resource.CDCErrorBundle", "ADF-MF-11222",
                                       new Object[] { acsResults, ex.getClass(), ex.getMessage() });
            }
        }

    }
    
    /**
     * Determines whether the current user is authorized by idle timeout.
     * 
     * @return {@code true} if the current user is authorized by idle timeout; {@code false} otherwise.
     */
    private boolean _isUserAuthenticatedByIdleTimeout() {
        return (_status & 4L) != 0;
    }
    /**
     * Paths that change the global state (objects in the EL expression registry, etc.) are executed serially
     * on a single thread, each waiting for the submitted change to finish.
     */
    private void _invokeGlobalLockChanges(Runnable r) {
        // All changes to global state go through one named single-thread executor, so they apply
        // in submission order. The caller does not wait. Each queued task blocks until its work on
        // MafExecutorService finishes before the next one starts.
        ThreadUtil.getInstance().getSingleThreadExecutor("AUTH_PLATFORM_EL_CHANGES").execute(new Runnable() {
                public void run() {
                    try {
                        MafExecutorService.submit(r).get();
                    } catch (InterruptedException | ExecutionException e) {
                        // An interrupt or a failure in the submitted work is only logged, and the
                        // next queued change still runs.
                        Trace.log(Utility.FrameworkLogger, Level.SEVERE, this.getClass(), "_invokeGlobalLockChanges", e); 
                    }
                }
            });
        
    }
    
    // The credential store key for managing all authentication-specific credentials.
    private String _credentialStoreKey = null;
    private String _userName = null;
    private JSONObject _acsResult = null;
    // A bitmask field that indicates the current state of authentication.
    private long _status = 0L;
    // An override that handles the expiration of embedded adapter timers.
    private AuthenticationTimerOverride _authenticationTimerOverride = null;
    // The timeout value of the idle timer.
    private long _idleTimeoutValue = 0L;
    /**
     * Copy-on-write lists let callbacks add or remove callbacks while a notification loop runs.
     * The loop keeps iterating the snapshot taken when it started.
     */
    private List<LoginCallback> _loginCallbacks = new CopyOnWriteArrayList<LoginCallback>();
    private List<LogoutCallback> _logoutCallbacks = new CopyOnWriteArrayList<LogoutCallback>();
    private CredentialHandler _credentialHandler = null;
    private Map<String,String> _platformToCanonicalPropertyMapper = null;
    private Map<String,String> _canonicalToPlatformPropertyMapper = null;
    private ContainerizationPlatform _containerizationPlatform = null;
    /**
     * Static, so it is shared by all authentication platforms and reports the last status set by
     * any of them.
     */
    private static long _authStatusForAnalytics = 0L;
}
