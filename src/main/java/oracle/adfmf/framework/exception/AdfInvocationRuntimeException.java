package oracle.adfmf.framework.exception;

/**
 * Unchecked failure of an invocation of a bean method ("BEAN") or a web service ("WEBSERVICE"),
 * the message telling the status.
 */
public class AdfInvocationRuntimeException
  extends AdfException
{
  public AdfInvocationRuntimeException(String message, String severity, String type, int status)
  {
    super(message, severity);
  }

  public AdfInvocationRuntimeException(Throwable t, String severity, String type, int status)
  {
    super(t, severity);
  }
}
