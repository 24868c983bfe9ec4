package oracle.maf.impl.authentication;

import java.util.HashMap;
import java.util.Map;

import oracle.adfmf.amx.event.ActionEvent;
import oracle.adfmf.feature.LifeCycleListener;
import oracle.adfmf.framework.EmbeddedFeatureContext;
import oracle.maf.api.authentication.AuthenticationException;
import oracle.maf.api.authentication.AuthenticationPlatform;
import oracle.maf.api.authentication.LoginCallback;
import oracle.maf.api.authentication.LoginFeature;
import oracle.maf.api.authentication.LogoutCallback;

/**
 * Listener for the login feature.  This listener is invoked when the feature is
 * activated and deactivated.  The listener serves to:
 *
 *   1. On the first activation of the login feature, look up the AuthenticationPlatform of the feature and
 *      register itself on it as the LoginCallback and LogoutCallback.
 *
 *   2. Provide the action handlers invoked by user interactions with the login page; they invoke the matching
 *      login operation on the AuthenticationPlatform, passing this object as the AuthenticationHandler.
 *
 *   3. Receive the AuthenticationPlatform events through the registered callbacks.
 */
@LoginFeature // make sure the @LoginFeature annotation is on this listener class
public class LoginFeatureListener extends AuthenticationHandlerImpl
    implements LifeCycleListener,
               LoginCallback,
               LogoutCallback
{

    public static final String CLI_LOGIN_FEATURE = "CLI_LOGIN_FEATURE";

    public LoginFeatureListener()
    {
        EmbeddedFeatureContext efc = EmbeddedFeatureContext.getInstance();
        // The feature id is captured once at construction; every later platform lookup in this
        // listener goes through it.
        _fid = efc.getId();
    }


    //
    // LifeCycleListener methods.
    //


    public void activate()
    {
        // add ourselves as the login and logout callback on the AuthenticationPlatform
        if (_timesActivated++ == 0)
        {
            // Registration happens only on the first activation, so the callbacks are added once
            // however often the feature is reactivated. If no platform is found then, the counter
            // has already advanced and registration is never retried.
            AuthenticationPlatform authPlatform = AuthenticationPlatformUtility.lookupByFeatureId(_fid);
            if (authPlatform != null)
            {
                authPlatform.addLoginCallback(this);
                authPlatform.addLogoutCallback(this);
            }
        }
        // Runs on every activation, so reactivating the feature reloads the login properties and
        // drops any pending additional properties.
        refreshUserInterface();
    }

    public void deactivate()
    {
    }

    public void refreshUserInterface()
    {
        AuthenticationPlatform authPlatform = AuthenticationPlatformUtility.lookupByFeatureId(_fid);
        _loginProperties = authPlatform != null ? authPlatform.getLoginProperties() : null;
        // Additional properties start empty on each refresh; moreInformationActionHandler sends
        // whatever has been put into this map since then.
        _additionalProperties = new HashMap<String, String>();
    }


    //
    // Action handler methods - to perform login on login button click and 
    // retrieve additional data on more information click.
    //
    // This implementation will send over all login properties as a whole for performing login.
    // However, individual login properties can be changed and passed over for login.
    //


    public void loginActionHandler(ActionEvent actionEvent)
    {
        AuthenticationPlatform authPlatform = AuthenticationPlatformUtility.lookupByFeatureId(_fid);
        // The result arrives through success or failed on this object, which hand off to
        // AuthenticationHandlerImpl.
        authPlatform.login(_loginProperties, this);  // "this" is an AuthenticationHandler
    }

    public void moreInformationActionHandler(ActionEvent actionEvent)
    {
        AuthenticationPlatform authPlatform = AuthenticationPlatformUtility.lookupByFeatureId(_fid);
        authPlatform.login(_loginProperties, _additionalProperties, this);  // "this" is an AuthenticationHandler
    }


    public void cancelActionHandler(ActionEvent actionEvent)
    {
        // Cancelling discards any edits by reloading the properties from the platform.
        refreshUserInterface();
    }


    //
    // Logout, LoginCallback and LogoutCallback methods.
    //


    public void logout()
    {
        AuthenticationPlatform authPlatform = AuthenticationPlatformUtility.lookupByFeatureId(_fid);
        authPlatform.logout();
    }


    /**
     * Deliberately empty; the login outcome is handled through the AuthenticationHandler methods.
     */
    @Override
    public void loginSuccessful(AuthenticationPlatform authPlatform, long authMode, int listenerIndex, int listenerCount)
    {
        // currently nothing to do here. the login handling is already done in
        // the AuthenticationHandlerImpl
    }


    @Override
    public void logout(AuthenticationPlatform authPlatform, int listenerIndex, int listenerCount)
    {
        // currently nothing to do here. the logout handling is already done in
        // the AuthenticationHandlerImpl
    }


    //
    // AuthenticationHandler methods.
    //


    @Override
    public void moreInformationRequested(AuthenticationPlatform   authPlatform,
                                         Map<String, String> loginProperties,
                                         Map<String, String> additionalProperties)
        throws UnsupportedOperationException
    {
        super.moreInformationRequested(authPlatform, loginProperties, additionalProperties);
    }


    @Override
    public void success(AuthenticationPlatform authPlatform, long actualAuthMode)
    {
        super.success(authPlatform, actualAuthMode);
    }


    @Override
    public void failed(AuthenticationPlatform authPlatform, AuthenticationException problem)
    {
        super.failed(authPlatform, problem);
    }


    //
    // Member instance data.
    //

    private long                _timesActivated          = 0;
    /**
     * Final, so the listener stays bound to the feature that created it.
     */
    private final String        _fid                     ;
    private Map<String, String> _loginProperties         = null;
    private Map<String, String> _additionalProperties    = null;
}
