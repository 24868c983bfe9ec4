/*
 * An IDM authentication platform variant that never starts a login itself: both login overloads
 * and getLoginProperties throw UnsupportedOperationException. It still reports outcomes by
 * forwarding failure and completion callbacks to a handler instance it creates for itself. It
 * identifies its mechanism as IDM-Raw.
 */
package oracle.maf.impl.authentication.idm;

import java.util.Map;

import oracle.maf.api.authentication.AuthenticationException;
import oracle.maf.api.authentication.AuthenticationHandler;
import oracle.maf.impl.authentication.AuthenticationHandlerImpl;
import oracle.maf.impl.containerization.ContainerizationPlatform;

public class RawIdmAuthenticationPlatform extends IdmAuthenticationPlatform {

    private static final long serialVersionUID = -3369650179336357815L;

    public RawIdmAuthenticationPlatform(ContainerizationPlatform containerizationPlatform, String credentialStoreKey) {
        super(containerizationPlatform, credentialStoreKey);
    }

    @Override
    public Map<String, String> getLoginProperties() {
        throw new oracle.adfmf.framework.exception.UnsupportedOperationException();
    }

    @Override
    public void login(Map<String, String> loginProperties, AuthenticationHandler handler) {
      throw new oracle.adfmf.framework.exception.UnsupportedOperationException();
    }

    @Override
    public void login(Map<String, String> loginProperties, Map<String, String> additionalProperties, AuthenticationHandler handler) {
        throw new oracle.adfmf.framework.exception.UnsupportedOperationException();
    }
    
    @Override
    public String getAuthenticationMechanism() {
        return "IDM-Raw"; //NOTRANS
    }
    
    @Override
    public void loginFailed(int errorCode, String errorMsg) {
        // Wraps the code and message in an AuthenticationException, passing 0 as its second
        // argument, before handing it to the handler.
        _handler.failed(this, new AuthenticationException(errorCode, 0, errorMsg));
    }

    @Override
    protected void invokeLoginCompleteHandler(long mode) {
        // Passes the completion mode through unchanged to the handler's success callback.
        _handler.success(this, mode);
    }
    
    //Delegate handler for the login failure and completion callbacks,
    //since this platform does not perform the login itself.
    private AuthenticationHandler _handler = new AuthenticationHandlerImpl();

}
