package oracle.adfmf.share.security;

import oracle.adfmf.framework.exception.AdfException;

/**
 * The security state the application reads as #{securityContext...}.
 */
public interface SecurityContext
{
  /** "true" when the current user has logged in, else "false". */
  String isAuthenticated()
    throws AdfException;
}
